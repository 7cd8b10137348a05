/*
 * Draws a button in layers each frame: a tinted body between two side pieces, then a highlight in
 * the flash color, then an optional centred overlay image. The side pieces are either separate
 * left and right caps or one left segment that is drawn again flipped at the right end. Any cap or
 * end setter switches to end-cap mode. setBody must come first, because it fixes the width that
 * the cap and segment setters test before keeping their texture. Pressing or holding shows the
 * highlight at full strength, and releasing fades it out over frameRate/6 frames.
 */
package jp.co.welrenix.tokerukana.board;

import jp.co.welrenix.core.Graphics;
import jp.co.welrenix.core.Texture;
import jp.co.welrenix.tokerukana.AppConfig;
import jp.co.welrenix.tokerukana.easing.Easing;
import jp.co.welrenix.tokerukana.quote.Button;

/**
 * A pressable bar made of a body frame stretched between either end caps or two mirrored side
 * segments. bodyImage holds the body texture, leftCapImage holds the left cap, and repeatImage holds
 * the pressed-state body. Horizontal sizes come from getGlyphHeight and vertical ones from
 * getGlyphWidth.
 */
public class SegmentedBar extends Button {
    Texture bodyImage = null;
    Texture repeatImage = null;
    Texture leftSegment = null;
    Texture rightSegment = null;
    Texture rightCap = null;
    Texture rightEnd = null;
    Texture leftCapImage = null;
    Texture leftEnd = null;
    /**
     * -1 means the frame was never set. draw skips everything while bodyFrame or repeatFrame is
     * below 0, so both setBody and setRepeat are needed.
     */
    int rightEndFrame = -1;
    int rightCapFrame = -1;
    int leftEndFrame = -1;
    int leftCapFrame = -1;
    int bodyFrame = -1;
    int repeatFrame = -1;
    int overlayFrame = -1;
    int leftSegmentFrame = -1;
    int rightSegmentFrame = -1;
    /**
     * Width of one side segment, set by setLeftSegment; the body is inset by it on both sides.
     */
    float sideWidth = 0.0f;
    /**
     * Frames left in the highlight fade. It is set to frameRate/6, rounded, on every pressed frame
     * and counted down after release.
     */
    int flashTimer = -1;
    int flashAlpha = 0;
    boolean mirrored = false;
    boolean useEndCaps = false;
    int overlayR = 255;
    int overlayG = 255;
    int overlayB = 255;
    int alpha = 255;
    int flashR = 255;
    int flashG = 255;
    int flashB = 255;
    int tintR = 255;
    int tintG = 255;
    int tintB = 255;

    public SegmentedBar(int id, float x, float y) {
        super(id, x, y, 0.0f, 0.0f);
    }

    @Override
    public void onAction() {
        // Zeroing the timer cuts any running fade short, so the next unpressed frame draws no
        // highlight.
        flashTimer = 0;
    }

    @Override
    public void draw(float offsetX, float offsetY) {
        Graphics g = Graphics.getInstance();
        if (bodyFrame < 0 || repeatFrame < 0) {
            return;
        }
        // The body tint applies to the side pieces and the body only; it is reset to white before
        // the highlight.
        g.setTint(tintR, tintG, tintB);
        if (useEndCaps) {
            if (leftCapImage != null) {
                g.drawFrame(leftCapImage, scaleX((this.x + offsetX)),
                        scaleY((this.y + offsetY)), scaleX(leftCapImage.getGlyphHeight(leftCapFrame)),
                        scaleY(height), leftCapFrame);
            }
            if (rightCap != null) {
                g.drawFrame(rightCap, scaleX((this.x + offsetX + width) - rightCap.getGlyphHeight(rightCapFrame)),
                        scaleY((this.y + offsetY)), scaleX(rightCap.getGlyphHeight(rightCapFrame)),
                        scaleY(height), rightCapFrame);
            }
        } else if (leftSegment != null) {
            g.drawFrame(leftSegment, scaleX((this.x + offsetX)), scaleY((this.y + offsetY)),
                    scaleX(leftSegment.getGlyphHeight(leftSegmentFrame)), scaleY(height), leftSegmentFrame);
            // The same left segment is drawn flipped at the right end. Its x is the right edge
            // minus twice sideWidth plus the segment width.
            g.setFlip(1);
            g.drawFrame(leftSegment,
                    scaleX((((this.x + offsetX + width) - (sideWidth * 2.0f))
                            + leftSegment.getGlyphHeight(leftSegmentFrame))), scaleY((this.y + offsetY)),
                    scaleX(leftSegment.getGlyphHeight(leftSegmentFrame)), scaleY(height), leftSegmentFrame);
            g.setFlip(0);
        }
        Texture baseTexture = bodyImage;
        float baseX = this.x + offsetX;
        // The body spans the gap between the side pieces. Example in end-cap mode with width 200
        // and caps 20 and 30 wide: it starts at x+20 and is 150 wide, both before scaleX. This
        // reads both cap textures, so end-cap mode expects setLeftCap and setRightCap to have kept
        // them.
        float drawX = scaleX(baseX + (useEndCaps ? leftCapImage.getGlyphHeight(leftCapFrame) : sideWidth));
        float drawY = scaleY(this.y + offsetY);
        float drawWidth = scaleX((width - (useEndCaps
                ? leftCapImage.getGlyphHeight(leftCapFrame) + rightCap.getGlyphHeight(rightCapFrame)
                : (sideWidth * 2.0f))));
        float drawHeight = scaleY(height);
        g.drawFrame(baseTexture, drawX, drawY, drawWidth, drawHeight, bodyFrame);
        g.setTint(255, 255, 255);
        // The highlight shows at full strength while the bar is enabled and pressed or held;
        // otherwise any remaining fade plays out.
        if (disabled || !(tryPress() || isHeldAt())) {
            // Not pressed: fade the highlight out over the remaining frames.
            if (flashTimer > 0) {
                // The old value is above 0, so the post-decrement lowers flashTimer by exactly one
                // and that value is kept.
                flashTimer = flashTimer-- == 0 ? 0 : flashTimer;
                // Alpha follows quadOut of the remaining fraction. Example at frameRate 60: the
                // timer starts at 10, and the first released frame drops it to 9, giving
                // quadOut(0.9) = 0.99 and alpha 252. At timer 1, quadOut(0.1) = 0.19 gives alpha
                // 48.
                flashAlpha = Math.round(
                        Easing.quadOut(flashTimer / (AppConfig.getInstance().frameRate / 6.0f)) * 255.0f);
                g.setTint(flashR, flashG, flashB, flashAlpha);
                if (useEndCaps) {
                    if (leftEnd != null) {
                        g.drawFrame(leftEnd, scaleX(this.x + offsetX), scaleY(this.y + offsetY),
                                scaleX(leftEnd.getGlyphHeight(leftEndFrame)), scaleY(height), leftEndFrame);
                    }
                    if (rightEnd != null) {
                        g.drawFrame(rightEnd, scaleX((this.x + offsetX + width) - rightCap.getGlyphHeight(rightCapFrame)),
                                scaleY(this.y + offsetY), scaleX(rightEnd.getGlyphHeight(rightEndFrame)),
                                scaleY(height), rightEndFrame);
                    }
                } else if (rightSegment != null) {
                    g.drawFrame(rightSegment, scaleX(this.x + offsetX), scaleY(this.y + offsetY),
                            scaleX(rightSegment.getGlyphHeight(rightSegmentFrame)), scaleY(height),
                            rightSegmentFrame);
                    g.setFlip(1);
                    g.drawFrame(rightSegment,
                            scaleX((((this.x + offsetX + width) - (sideWidth * 2.0f))
                                    + leftSegment.getGlyphHeight(leftSegmentFrame))), scaleY(this.y + offsetY),
                            scaleX(rightSegment.getGlyphHeight(rightSegmentFrame)), scaleY(height),
                            rightSegmentFrame);
                    g.setFlip(0);
                }
                // The pressed-state body uses the same position and width as the normal body.
                Texture fadeBaseTexture = repeatImage;
                float fadeBaseX = this.x + offsetX;
                g.drawFrame(fadeBaseTexture,
                        scaleX(fadeBaseX + (useEndCaps ? leftCapImage.getGlyphHeight(leftCapFrame) : sideWidth)),
                        scaleY(this.y + offsetY),
                        scaleX((width - (useEndCaps
                                ? leftCapImage.getGlyphHeight(leftCapFrame) + rightCap.getGlyphHeight(rightCapFrame)
                                : (sideWidth * 2.0f)))), scaleY(height), repeatFrame);
                g.setTint(255, 255, 255, 255);
            } else {
                // Once the fade has finished or onAction has cut it short, the timer is held at 0
                // so no highlight is drawn.
                flashTimer = 0;
            }
        } else {
            // Re-armed on every pressed frame, so the fade only starts counting once the press
            // ends.
            flashTimer = Math.round(AppConfig.getInstance().frameRate / 6.0f);
            flashAlpha = 255;
            g.setAlpha(flashAlpha);
            g.setTint(flashR, flashG, flashB);
            if (useEndCaps) {
                if (leftEnd != null) {
                    g.drawFrame(leftEnd, scaleX(this.x + offsetX), scaleY(this.y + offsetY),
                            scaleX(leftEnd.getGlyphHeight(leftEndFrame)), scaleY(height), leftEndFrame);
                }
                if (rightEnd != null) {
                    g.drawFrame(rightEnd, scaleX((this.x + offsetX + width) - rightCap.getGlyphHeight(rightCapFrame)),
                            scaleY(this.y + offsetY), scaleX(rightEnd.getGlyphHeight(rightEndFrame)),
                            scaleY(height), rightEndFrame);
                }
            } else if (rightSegment != null) {
                g.drawFrame(rightSegment, scaleX(this.x + offsetX), scaleY(this.y + offsetY),
                        scaleX(rightSegment.getGlyphHeight(rightSegmentFrame)), scaleY(height), rightSegmentFrame);
                g.setFlip(1);
                g.drawFrame(rightSegment,
                        scaleX((((this.x + offsetX + width) - (sideWidth * 2.0f))
                                + leftSegment.getGlyphHeight(leftSegmentFrame))), scaleY(this.y + offsetY),
                        scaleX(rightSegment.getGlyphHeight(rightSegmentFrame)), scaleY(height), rightSegmentFrame);
                g.setFlip(0);
            }
            Texture heldBaseTexture = repeatImage;
            float heldBaseX = this.x + offsetX;
            g.drawFrame(heldBaseTexture,
                    scaleX(heldBaseX + (useEndCaps ? leftCapImage.getGlyphHeight(leftCapFrame) : sideWidth)),
                    scaleY(this.y + offsetY),
                    scaleX((width - (useEndCaps
                            ? leftCapImage.getGlyphHeight(leftCapFrame) + rightCap.getGlyphHeight(rightCapFrame)
                            : (sideWidth * 2.0f)))), scaleY(height), repeatFrame);
            g.setTint(255, 255, 255, 255);
        }
        // The overlay is centred in the bar. With a frame it is tinted with the overlay color and
        // sized from that frame; otherwise the whole texture is drawn at its own size.
        if (image != null) {
            if (mirrored) {
                g.setFlip(1);
            }
            if (overlayFrame >= 0) {
                g.setTint(overlayR, overlayG, overlayB);
                g.drawFrame(image,
                        scaleX(((this.x + offsetX) + (width / 2.0f)) - (image.getGlyphHeight(overlayFrame) / 2.0f)),
                        scaleY(((this.y + offsetY) + (height / 2.0f)) - (image.getGlyphWidth(overlayFrame) / 2.0f)),
                        scaleX(image.getGlyphHeight(overlayFrame)),
                        scaleY(image.getGlyphWidth(overlayFrame)), overlayFrame);
            } else {
                g.setRgb(overlayR, overlayG, overlayB);
                g.setBlendMode(g.blendMode);
                g.drawTexture(image,
                        scaleX(((this.x + offsetX) + (width / 2.0f)) - (image.getWidth() / 2)),
                        scaleY(((this.y + offsetY) + (height / 2.0f)) - (image.getHeight() / 2)), 0);
            }
            if (mirrored) {
                g.setFlip(0);
            }
        }
        // Leaves the graphics tint at opaque white for whatever draws next.
        g.setTint(255, 255, 255, 255);
    }

    public void setSound(int soundId) {
        this.soundId = soundId;
    }

    public void setOverlayColor(int r, int g, int b) {
        this.overlayB = b;
        this.overlayG = g;
        this.overlayR = r;
    }

    void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void drawAtOrigin() {
        draw(0.0f, 0.0f);
    }

    public void setTintColor(int r, int g, int b) {
        this.tintB = b;
        this.tintG = g;
        this.tintR = r;
    }

    public void setRightCap(Texture image, int frame) {
        rightCap = image;
        rightCapFrame = frame;
        useEndCaps = true;
        // The cap is kept only when the bar is wider than it; otherwise it is cleared, but end-cap
        // mode stays on.
        float h = rightCap.getGlyphHeight(rightCapFrame);
        if (width > h) {
            return;
        }
        rightCap = null;
        rightCapFrame = -1;
    }

    @Override
    public void release() {
        // Only a whole-texture overlay, one with no frame, is deleted here; a frame overlay's
        // texture is left loaded.
        if (overlayFrame >= 0) {
            return;
        }
        if (image != null && image.isLoaded()) {
            image.deleteTexture();
        }
        image = null;
    }

    public void setFlashColor(int r, int g, int b) {
        this.flashB = b;
        this.flashG = g;
        this.flashR = r;
    }

    public void setLeftEnd(Texture image, int frame) {
        leftEnd = image;
        leftEndFrame = frame;
        // After this switch to end-cap mode, the segment setters return without effect.
        useEndCaps = true;
    }

    public void setRightEnd(Texture image, int frame) {
        rightEnd = image;
        rightEndFrame = frame;
        useEndCaps = true;
    }

    public void setOverlay(Texture image, int frame) {
        this.image = image;
        overlayFrame = frame;
    }

    public void setBody(Texture image, int frame) {
        bodyImage = image;
        bodyFrame = frame;
        // Width comes from the body only when none is set yet; height is always replaced by the
        // body's.
        if (width <= 0.0f) {
            width = scaleX(bodyImage.getGlyphHeight(bodyFrame));
        }
        height = scaleY(bodyImage.getGlyphWidth(bodyFrame));
    }

    public void setRepeat(Texture image, int frame) {
        repeatImage = image;
        repeatFrame = frame;
    }

    public void setLeftSegment(Texture image, int frame) {
        if (useEndCaps) {
            return;
        }
        leftSegment = image;
        leftSegmentFrame = frame;
        // The segment is drawn at both ends, so it is kept only when the bar is wider than two
        // segments. sideWidth then becomes one segment width.
        float h = leftSegment.getGlyphHeight(leftSegmentFrame) * 2.0f;
        if (width > h) {
            sideWidth = scaleX(h / 2.0f);
            return;
        }
        leftSegment = null;
        leftSegmentFrame = -1;
    }

    public void setRightSegment(Texture image, int frame) {
        if (useEndCaps) {
            return;
        }
        rightSegment = image;
        rightSegmentFrame = frame;
        // Same width test as setLeftSegment, but sideWidth is left as setLeftSegment set it.
        float h = rightSegment.getGlyphHeight(rightSegmentFrame) * 2.0f;
        if (width > h) {
            return;
        }
        rightSegment = null;
        rightSegmentFrame = -1;
    }

    public void setLeftCap(Texture image, int frame) {
        leftCapImage = image;
        leftCapFrame = frame;
        useEndCaps = true;
        // Same rule as setRightCap: the cap is kept only when the bar is wider than it.
        float h = leftCapImage.getGlyphHeight(leftCapFrame);
        if (width > h) {
            return;
        }
        leftCapImage = null;
        leftCapFrame = -1;
    }
}
