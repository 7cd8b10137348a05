/*
 * Draws an on/off switch as a filled rectangle with a knob at one end or the other, and turns
 * touches into toggles. draw polls tryPress and isHeld each frame, so presses register only while
 * draw runs. tryToggle flips the state when a press ends inside the bounds. Unlike Button there
 * are no margins, so the hit area is exactly left, top, width and height. Size values pass through
 * scaleX, which returns them unchanged.
 */
package jp.co.welrenix.tokerukana.quote;

import jp.co.welrenix.core.Graphics;
import jp.co.welrenix.core.Texture;
import jp.co.welrenix.tokerukana.GameHub;

public class Switch {
    protected Texture background = null;
    protected Texture onImage = null;
    protected Texture offImage = null;
    protected Texture pressedImage = null;
    protected Texture iconImage = null;
    protected int imageId = -1;
    protected int onImageId = -1;
    protected int offImageId = -1;
    protected int pressedImageId = -1;
    protected int iconId = -1;
    protected float left = 0, top = 0, width = 0, height = 0;
    protected float knobWidth = 0, knobHeight = 0, knobOffset = 0;
    protected boolean on = true;
    protected boolean disabled = false;
    protected boolean pressed = false;
    protected boolean labelsShown = false;
    protected int id = -1;


    protected static float scaleX(float val) { return val; }

    /**
     * Arguments come in height-before-width order; the knob has no size until setKnob is called,
     * or setIcon for its height.
     */
    public Switch(int id, float left, float top, float height, float width) {
        this.id = id;
        this.left = left;
        this.top = top;
        this.height = height;
        this.width = width;
        this.knobHeight = this.knobWidth = 0;
        this.knobOffset = scaleX(10);
    }

    public void setImage(Texture image, int id) {
        background = image;
        imageId = id;
        // Replaces height with the background glyph's getGlyphWidth measure.
        this.height = scaleX(background.getGlyphWidth(imageId));
    }

    public void setKnob(float height, float width, float offset) {
        knobHeight = scaleX(height);
        knobWidth = scaleX(width);
        knobOffset = scaleX(offset);
    }

    public void setIcon(Texture image, int id) {
        iconImage = image;
        iconId = id;
        // Sets the knob height from the icon glyph and leaves its width to setKnob.
        this.knobHeight = scaleX(iconImage.getGlyphWidth(iconId));
    }

    public void setOnImage(Texture image, int id) {
        onImage = image;
        onImageId = id;
    }

    public void setOffImage(Texture image, int id) {
        offImage = image;
        offImageId = id;
        labelsShown = false;
    }

    public void setPressedImage(Texture image, int id) {
        pressedImage = image;
        pressedImageId = id;
        labelsShown = false;
    }

    public void setWidth(float width) { this.width = scaleX(width); }
    public void setOn(boolean isOn) { on = isOn; }
    void toggle() { on = !on; }
    public void enable() { disabled = false; }
    public void disable() { disabled = true; }

    /**
     * Accepts a press only on the frame a touch begins inside the bounds, while enabled and not
     * already pressed; draw calls this every frame.
     */
    protected boolean tryPress() {
        if (!disabled && GameHub.getInstance().isTouchBegan() && !pressed &&
            GameHub.getInstance().getFixedX() >= left &&
            GameHub.getInstance().getFixedY() >= top &&
            GameHub.getInstance().getFixedX() <= left + width &&
            GameHub.getInstance().getFixedY() <= top + height)
        {
            pressed = true;
            return true;
        }

        return false;
    }

    protected boolean isHeld() {
        if (!disabled) {
            if (GameHub.getInstance().isTouching() && pressed) {
                if (GameHub.getInstance().getX() >= left &&
                    GameHub.getInstance().getY() >= top &&
                    GameHub.getInstance().getX() <= left + width &&
                    GameHub.getInstance().getY() <= top + height)
                {
                    return true;
                }

                return false;
            }

            // pressed is cleared whenever isTouching() is false while enabled. If it is already
            // false on the release frame, tryToggle must run before draw, or the press is lost.
            pressed = false;
        }

        return false;
    }

    protected boolean tryRelease() {
        // A release anywhere ends the press; only one inside the bounds returns true.
        if (!disabled && GameHub.getInstance().isReleased() && pressed) {
            if (GameHub.getInstance().getX() >= left &&
                GameHub.getInstance().getY() >= top &&
                GameHub.getInstance().getX() <= left + width &&
                GameHub.getInstance().getY() <= top + height)
            {
                pressed = false;
                return true;
            }

            pressed = false;
            return false;
        }

        return false;
    }

    /**
     * Flips on only when tryRelease reports a release inside the bounds.
     */
    public boolean tryToggle() {
        if (tryRelease()) {
            toggle();
            return true;
        }

        return false;
    }

    public void draw() {
        Graphics g = Graphics.getInstance();

        // Fill is white when on and grey when off, and red overrides both while a press is new or
        // held inside.
        if (on) {
            g.setColor(255, 255, 255);
        } else {
            g.setColor(128, 128, 128);
        }

        // tryPress here is what registers a new press; when it succeeds, isHeld is skipped for
        // that frame.
        if (!disabled && (tryPress() || isHeld())) {
            g.setColor(255, 0, 0);
        }

        g.fillRect(left, top, width, height);

        g.setColor(0, 0, 0);
        if (labelsShown) {
            // The labels are drawn only when labelsShown is true, and setting either label image
            // resets it to false. With left 0, width 120, knobWidth 40 and knobOffset 10, the off
            // label centres at 85 in the space right of the knob, and the pressed label centres at
            // 35 in the space to its left.
            g.drawTexture(offImage,
                    left + knobOffset + knobWidth + (width - knobWidth - knobOffset) / 2 - offImage.getWidth() / 2,
                    top + (height - offImage.getHeight()) / 2,
                    0);
            g.drawTexture(pressedImage,
                    left + (width - knobWidth - knobOffset) / 2 - pressedImage.getWidth() / 2,
                    top + (height - pressedImage.getHeight()) / 2,
                    0);
        }

        // knob sits on the left when on, on the right when off
        g.setColor(0, 0, 0);
        if (on) {
            // With the same sizes, the knob's left edge is at 10 when on and at 120 - 40 - 10 = 70
            // when off, and it is centred vertically in both cases.
            g.fillRect(left + knobOffset, top + (height - knobHeight) / 2, knobWidth, knobHeight);
        } else {
            g.fillRect(left + width - knobWidth - knobOffset, top + (height - knobHeight) / 2, knobWidth, knobHeight);
        }
    }
}
