/*
 * Draws a switch whose bar and knob can each carry a pair of mirrored end-cap icons, with a
 * highlight that flashes on press or hold and then fades out. The inherited Switch supplies
 * geometry, images and press state. draw() renders the background, caps, highlight, labels and
 * knob in that order, and pendingTicks and tickValue carry the fade from one draw() call to the
 * next. The icon setters compare against width and knobWidth and set height or knobHeight, so
 * width and knobWidth need to be set before they are called.
 */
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
     * Each icon is drawn twice, the second copy mirrored with setFlip(1), and null means no caps.
     * The index fields hold the glyph frame, or -1 when unset.
     */
    protected Texture leftIcon = null, rightIcon = null, topIcon = null, bottomIcon = null;
    protected int leftIconIndex = -1, rightIconIndex = -1, topIconIndex = -1;
    protected float leftIconPad = 0, topIconPad = 0;
    /**
     * pendingTicks counts the draw calls left in the fade and tickValue is the highlight alpha.
     * pendingTicks starts at -1 and becomes 0 on the first idle draw.
     */
    protected int pendingTicks = -1, tickValue = 0;

    /**
     * Width and height start at 0, so the setters drop any icon set before width is given.
     */
    public TimedIconBar(int index, float left, float top) {
        super(index, left, top, 0, 0);
    }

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

            // Left icon
            if (leftIcon != null) {
                // Caps sit at both ends of the bar; if scaleX returns its input, the mirrored copy
                // starts at left + width - leftIconPad.
                g.drawFrame(leftIcon, scaleX(left), scaleX(top), leftIconIndex);
                g.setFlip(1);
                g.drawFrame(leftIcon,
                        scaleX(left + width - leftIconPad * 2 + leftIcon.getGlyphHeight(leftIconIndex)),
                        scaleX(top), leftIconIndex);
                g.setFlip(0);
            }

            // Main background
            g.drawRegion(background, scaleX(left + leftIconPad), scaleX(top), scaleX(width - leftIconPad * 2), scaleX(height), imageId);
            g.setColor(255, 255, 255);

            // Press highlight and fade-out
            if (!disabled) {
                // isHeld() is only checked when tryPress() returns false.
                if (tryPress() || isHeld()) {
                    // A press or hold restarts the fade at frameRate / 12 ticks, rounded; 60
                    // frames gives 5.
                    pendingTicks = Math.round((float) AppConfig.getInstance().frameRate / 12);
                    // Flash!
                    tickValue = 255;
                    g.setAlpha(tickValue);

                    if (rightIcon != null) {
                        g.drawFrame(rightIcon, scaleX(left), scaleX(top), rightIconIndex);
                        g.setFlip(1);
                        g.drawFrame(rightIcon,
                                scaleX(left + width - leftIconPad * 2 + rightIcon.getGlyphHeight(rightIconIndex)),
                                scaleX(top), rightIconIndex);
                        g.setFlip(0);
                    }

                    g.drawRegion(onImage, scaleX(left + leftIconPad), scaleX(top), scaleX(width - leftIconPad * 2), scaleX(height), onImageId);
                } else if (pendingTicks > 0) {
                    // Decrements by exactly one: the post-decrement yields the old value, which is
                    // never 0 here, so the new value is assigned back, and 5 becomes 4.
                    pendingTicks = pendingTicks-- == 0 ? 0 : pendingTicks;
                    // At 60 frames, 4 ticks left gives 4 / 5 = 0.8, which is passed to
                    // Easing.quadOut and scaled to 0–255.
                    tickValue = Math.round(Easing.quadOut(pendingTicks / (AppConfig.getInstance().frameRate / 12.0f)) * 255.0f);
                    g.setAlpha(tickValue);

                    if (rightIcon != null) {
                        g.drawFrame(rightIcon, scaleX(left), scaleX(top), rightIconIndex);
                        g.setFlip(1);
                        g.drawFrame(rightIcon,
                                scaleX(left + width - leftIconPad * 2 + rightIcon.getGlyphHeight(rightIconIndex)),
                                scaleX(top), rightIconIndex);
                        g.setFlip(0);
                    }

                    g.drawRegion(onImage, scaleX(left + leftIconPad), scaleX(top), scaleX(width - leftIconPad * 2), scaleX(height), onImageId);
                } else
                    pendingTicks = 0;
            }

            // Label
            g.setColor(255, 255, 255, 255);

            // With labelsShown, offImage and pressedImage must be non-null. The off label is
            // centred right of the knob slot and the pressed label left of it.
            if (labelsShown) {
                g.setTint(0, 0, 0);
                g.drawImage(offImage, left + knobOffset + knobWidth +
                        (width - knobWidth - knobOffset) / 2.0f - offImage.getWidth() / 2,
                        top + ((height - offImage.getHeight()) / 2.0f), offImageId);
                g.drawImage(pressedImage, left + (width - knobWidth - knobOffset) / 2.0f - pressedImage.getWidth() / 2,
                        (top + (height - pressedImage.getHeight()) / 2.0f), pressedImageId);
            } else {
                // Black tint for the glyph, then white again for later draws.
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

            // Icon
            float knobTop = top + (height - knobHeight) / 2.0f;
            float knobLeft;
            g.setColor(255, 255, 255, 255);

            // An on switch puts the knob at the left and an off one at the right: left 0, width
            // 200, knobWidth 60 and knobOffset 4 give 4 and 136.
            if (on)
                knobLeft = left + knobOffset;
            else
                knobLeft = left + width - knobWidth - knobOffset;

            if (topIcon != null) {
                g.drawFrame(topIcon, knobLeft, knobTop, topIconIndex);
                g.setFlip(1);
                g.drawFrame(topIcon,
                        knobLeft + knobWidth - topIconPad * 2 + topIcon.getGlyphHeight(topIconIndex), knobTop, topIconIndex);
                g.setFlip(0);
            }

            g.drawRegion(iconImage, knobLeft + topIconPad, knobTop, knobWidth - topIconPad * 2, knobHeight, iconId);
        }
    }

    /**
     * Precondition: image is non-null. Sets the pad and height from the glyph, then drops the icon
     * when width is not more than twice its glyph height, for example while width is 0. The pad
     * and height stay set.
     */
    public void setLeftIcon(Texture image, int index) {
        leftIcon = image;
        leftIconIndex = index;
        leftIconPad = scaleX(leftIcon.getGlyphHeight(leftIconIndex));
        height = scaleX(image.getGlyphWidth(index));
        if (width > leftIcon.getGlyphHeight(leftIconIndex) * 2 + 0) {
        } else {
            leftIcon = null;
            leftIconIndex = -1;
        }
    }

    /**
     * Image must be non-null. The icon is kept only when width exceeds twice its glyph height. No
     * pad is set here, and draw() places the icon using leftIconPad.
     */
    public void setRightIcon(Texture image, int index) {
        rightIcon = image;
        rightIconIndex = index;
        if (width > rightIcon.getGlyphHeight(rightIconIndex) * 2 + 0) {
        } else {
            rightIcon = null;
            rightIconIndex = -1;
        }
    }

    /**
     * Image must be non-null. Sets knobHeight and topIconPad, then drops the icon unless knobWidth
     * exceeds twice its glyph height: 41 against a 20 glyph keeps it, 40 does not.
     */
    public void setTopIcon(Texture image, int index) {
        topIcon = image;
        topIconIndex = index;
        knobHeight = scaleX(topIcon.getGlyphWidth(topIconIndex));
        topIconPad = scaleX(topIcon.getGlyphHeight(topIconIndex));
        if (knobWidth > topIcon.getGlyphHeight(topIconIndex) * 2 + 0) {
        } else {
            topIcon = null;
            topIconIndex = -1;
        }
    }
}
