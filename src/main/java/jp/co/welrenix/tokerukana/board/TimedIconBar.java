package jp.co.welrenix.tokerukana.board;

import jp.co.welrenix.core.Graphics;
import jp.co.welrenix.core.Texture;
import jp.co.welrenix.tokerukana.AppConfig;
import jp.co.welrenix.tokerukana.easing.Easing;
import jp.co.welrenix.tokerukana.quote.Switch;

/**
 * A switch with animations and icons
 */
public class TimedIconBar extends Switch {
    /**
     * Each cap is drawn twice: as is at the near end and mirrored at the far end, with the
     * stretched body between them.
     */
    protected Texture sideCap = null, pressedSideCap = null, knobCap = null, bottomIcon = null;
    protected int sideCapFrame = -1, pressedSideCapFrame = -1, knobCapFrame = -1;
    protected float sideCapWidth = 0, knobCapWidth = 0;
    /**
     * pendingTicks counts down the press fade. It is -1 before the first draw and set to 0 once
     * idle. flashAlpha holds the alpha last passed to setAlpha.
     */
    protected int pendingTicks = -1, flashAlpha = 0;

    public TimedIconBar(int id, float left, float top) {
        super(id, left, top, 0, 0);
    }

    /**
     * Draws nothing unless the image ids are non-negative. Flip is reset to 0 after every mirrored
     * cap so that later draws are not mirrored.
     */
    @Override
    public void draw() {
        Graphics g = Graphics.getInstance();

        // Only draw when the images are set
        if (imageId >= 0 && onImageId >= 0 && iconId >= 0
                && onImageId >= 0) {

            // Draw the background.
            if (on)
                g.setColor(255, 255, 255);
            else
                g.setColor(128, 128, 128);

            // Side caps
            if (sideCap != null) {
                g.drawFrame(sideCap, scaleX(left), scaleX(top), sideCapFrame);
                g.setFlip(1);
                g.drawFrame(sideCap,
                        scaleX(left + width - sideCapWidth * 2 + sideCap.getGlyphHeight(sideCapFrame)),
                        scaleX(top), sideCapFrame);
                g.setFlip(0);
            }

            // Main background
            g.drawRegion(background, scaleX(left + sideCapWidth), scaleX(top), scaleX(width - sideCapWidth * 2), scaleX(height), imageId);
            g.setColor(255, 255, 255);

            // Press highlight and fade-out
            if (!disabled) {
                if (tryPress() || isHeld()) {
                    // A press or hold restarts the fade at versionCode / 12 ticks, rounded; 30
                    // gives 3.
                    pendingTicks = Math.round((float) AppConfig.getInstance().versionCode / 12);
                    // Flash!
                    flashAlpha = 255;
                    g.setAlpha(flashAlpha);

                    // The pressed caps reuse sideCapWidth for their positions, so they overlay the
                    // side caps.
                    if (pressedSideCap != null) {
                        g.drawFrame(pressedSideCap, scaleX(left), scaleX(top), pressedSideCapFrame);
                        g.setFlip(1);
                        g.drawFrame(pressedSideCap,
                                scaleX(left + width - sideCapWidth * 2 + pressedSideCap.getGlyphHeight(pressedSideCapFrame)),
                                scaleX(top), pressedSideCapFrame);
                        g.setFlip(0);
                    }

                    g.drawRegion(onImage, scaleX(left + sideCapWidth), scaleX(top), scaleX(width - sideCapWidth * 2), scaleX(height), onImageId);
                } else if (pendingTicks > 0) {
                    // The stored value ends one lower, since this branch only runs while it is
                    // above 0.
                    pendingTicks = pendingTicks-- == 0 ? 0 : pendingTicks;
                    // Alpha is derived from quadOut of the remaining fraction of the fade.
                    flashAlpha = Math.round(Easing.quadOut(pendingTicks / (AppConfig.getInstance().versionCode / 12.0f)) * 255.0f);
                    g.setAlpha(flashAlpha);

                    if (pressedSideCap != null) {
                        g.drawFrame(pressedSideCap, scaleX(left), scaleX(top), pressedSideCapFrame);
                        g.setFlip(1);
                        g.drawFrame(pressedSideCap,
                                scaleX(left + width - sideCapWidth * 2 + pressedSideCap.getGlyphHeight(pressedSideCapFrame)),
                                scaleX(top), pressedSideCapFrame);
                        g.setFlip(0);
                    }

                    g.drawRegion(onImage, scaleX(left + sideCapWidth), scaleX(top), scaleX(width - sideCapWidth * 2), scaleX(height), onImageId);
                } else
                    pendingTicks = 0;
            }

            // Label
            g.setColor(255, 255, 255, 255);

            if (labelsShown) {
                g.setTint(0, 0, 0);
                // The off label is centred right of the knob slot; the pressed label below is
                // centred left of it.
                g.drawImage(offImage, left + knobOffset + knobWidth +
                        (width - knobWidth - knobOffset) / 2.0f - offImage.getWidth() / 2,
                        top + ((height - offImage.getHeight()) / 2.0f), offImageId);
                g.drawImage(pressedImage, left + (width - knobWidth - knobOffset) / 2.0f - pressedImage.getWidth() / 2,
                        (top + (height - pressedImage.getHeight()) / 2.0f), pressedImageId);
            } else {
                if (offImage != null) {
                    g.setColor(0, 0, 0);
                    g.drawFrame(offImage, left + knobOffset + knobWidth +
                                    (width - knobWidth - knobOffset) / 2.0f - offImage.getGlyphHeight(offImageId) / 2.0f,
                            (top + ((height - offImage.getGlyphWidth(offImageId)) / 2.0f)), offImageId);
                    g.setColor(255, 255, 255);
                }

                if (pressedImage != null) {
                    g.setColor(0, 0, 0);
                    g.drawFrame(pressedImage, left + (width - knobWidth - knobOffset) / 2.0f - pressedImage.getGlyphHeight(pressedImageId) / 2.0f,
                            (top + ((height - pressedImage.getGlyphWidth(pressedImageId)) / 2.0f)), pressedImageId);
                    g.setColor(255, 255, 255);
                }
            }

            // Knob
            float knobTop = top + (height - knobHeight) / 2.0f;
            float knobLeft;
            g.setColor(255, 255, 255, 255);

            // The knob sits at the left when on and at the right when off.
            if (on)
                knobLeft = left + knobOffset;
            else
                knobLeft = left + width - knobWidth - knobOffset;

            if (knobCap != null) {
                g.drawFrame(knobCap, knobLeft, knobTop, knobCapFrame);
                g.setFlip(1);
                g.drawFrame(knobCap,
                        knobLeft + knobWidth - knobCapWidth * 2 + knobCap.getGlyphHeight(knobCapFrame), knobTop, knobCapFrame);
                g.setFlip(0);
            }

            // The knob body is inset by knobCapWidth on each side so the knob caps frame it.
            g.drawRegion(iconImage, knobLeft + knobCapWidth, knobTop, knobWidth - knobCapWidth * 2, knobHeight, iconId);
        }
    }

    /**
     * Precondition: image is non-null. Sets the cap width and height from the glyph, then drops
     * the cap when width is not more than twice its glyph height, for example while width is 0.
     * The cap width and height stay set.
     */
    public void setLeftIcon(Texture image, int frame) {
        sideCap = image;
        sideCapFrame = frame;
        sideCapWidth = scaleX(sideCap.getGlyphHeight(sideCapFrame));
        height = scaleX(image.getGlyphWidth(frame));
        if (width > sideCap.getGlyphHeight(sideCapFrame) * 2) {
        } else {
            sideCap = null;
            sideCapFrame = -1;
        }
    }

    /**
     * Only the cap is stored. It is dropped under the same width rule as the side cap.
     */
    public void setRightIcon(Texture image, int frame) {
        pressedSideCap = image;
        pressedSideCapFrame = frame;
        if (width > pressedSideCap.getGlyphHeight(pressedSideCapFrame) * 2) {
        } else {
            pressedSideCap = null;
            pressedSideCapFrame = -1;
        }
    }

    /**
     * Sets the knob height and cap width from the glyph. Drops the cap if knobWidth is not more
     * than twice the glyph height, but keeps those values.
     */
    public void setTopIcon(Texture image, int frame) {
        knobCap = image;
        knobCapFrame = frame;
        knobHeight = scaleX(knobCap.getGlyphWidth(knobCapFrame));
        knobCapWidth = scaleX(knobCap.getGlyphHeight(knobCapFrame));
        if (knobWidth > knobCap.getGlyphHeight(knobCapFrame) * 2) {
        } else {
            knobCap = null;
            knobCapFrame = -1;
        }
    }
}
