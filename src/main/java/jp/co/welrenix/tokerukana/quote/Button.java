/*
 * Models a rectangular touch target that polls GameHub's touch state each frame. tryPress records
 * a hold when a touch begins inside the bounds widened by the margins. isHeldAt reports whether
 * that touch is still inside. tryRelease ends the hold on release, returning true and playing a
 * sound only when the finger lifts inside. Press checks use GameHub's fixed coordinates, while
 * hold and release checks use its plain ones, and tryPress must register a press before tryRelease
 * can report a tap.
 */
package jp.co.welrenix.tokerukana.quote;

import jp.co.welrenix.core.Graphics;
import jp.co.welrenix.core.SoundManager;
import jp.co.welrenix.core.Texture;
import jp.co.welrenix.tokerukana.GameHub;

public class Button {
    protected Texture image;
    protected boolean disabled = false;
    /**
     * Margins widen the hit area on each side: with x 100, width 80 and marginX 10, touches from
     * 90 to 190 count.
     */
    protected float marginX = 10;
    protected float marginY = 0;
    /**
     * Sound played on a successful release; -1 turns it off.
     */
    protected int soundId = 4;

    protected int id;
    public float x, y;
    protected float height, width;
    protected boolean held;


    /**
     * Empty hooks that subclasses may override; the scale hooks return their input unchanged.
     */
    protected void onAction() {}
    protected float scaleX(float val) { return val; }
    protected float scaleY(float val) { return val; }

    public Button(int id, float x, float y, float height, float width) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.height = height;
        this.width = width;
        this.image = null;
        this.held = false;
        disabled = false;
    }

    public void setImage(Texture image) { this.image = image;  }
    public void setMarginX(float margin) { this.marginX = margin; }
    public void setMarginY(float margin) { this.marginY = margin; }
    public Texture getImage() { return image; }

    public int getId() {  return id; }
    public boolean isHeld() { return held; }
    public float getHeight() { return height; }

    public void disable() { disabled = true;  }
    public void enable() { disabled = false; }
    public boolean isDisabled() { return disabled; }
    public void setWidth(float width) { this.width = width; }

    /**
     * Builds a frame from the fields x, y, width and height with the image centred; image must
     * have been set, since its size is read without a null check.
     */
    public void draw(float x, float y) {
        Graphics g = Graphics.getInstance();

        // Border is red while a press is held inside, white when tryRelease reports a tap, and
        // green otherwise; calling tryRelease here clears held and plays the sound if the release
        // lands this frame.
        if (isHeldAt()) {
            g.setColor(255, 0, 0);
        } else if (tryRelease()) {
            g.setColor(255, 255, 255);
        } else {
            g.setColor(0, 255, 0);
        }

        g.fillRect(this.x, this.y,
            this.width, this.height);

        g.setColor(0, 0, 0);
        // Black fill inset by 4 px on every side leaves a 4 px coloured border, so a 100 x 60
        // button gets a 92 x 52 interior.
        g.fillRect(this.x + 4, this.y + 4,
            this.width - 8, this.height - 8);

        g.setColor(255, 255, 255);
        // Centres the image: with x 0, width 100 and an image 40 wide, it is drawn at x 30.
        g.drawTexture(image,
            this.x + this.width / 2 - image.getWidth() / 2,
            this.y + this.height / 2 - image.getHeight() / 2,
            0);
    }

    /**
     * Deletes the texture only when it is loaded, then drops the reference so repeated calls do
     * nothing.
     */
    public void release() {
        if (image != null) {
            if (image.isLoaded()) {
                image.deleteTexture();
            }
            image = null;
        }
    }

    /**
     * Succeeds only on the frame a touch begins, while enabled and not already held; disable()
     * does not clear held, so a button disabled mid-press stays held.
     */
    public boolean tryPress() {
        if (!disabled && GameHub.getInstance().isTouchBegan() && !held &&
            GameHub.getInstance().getFixedX() >= x - marginX &&
            GameHub.getInstance().getFixedY() >= y - marginY &&
            GameHub.getInstance().getFixedX() <= x + width + marginX &&
            GameHub.getInstance().getFixedY() <= y + height + marginY)
        {
            held = true;
            return true;
        }

        return false;
    }

    public boolean isHeldAt() {
        if (!disabled && GameHub.getInstance().isTouching() && held &&
            GameHub.getInstance().getX() >= x - marginX &&
            GameHub.getInstance().getY() >= y - marginY &&
            GameHub.getInstance().getX() <= x + marginX + width &&
            GameHub.getInstance().getY() <= y + marginY + height)
        {
            return true;
        }

        return false;
    }

    public boolean tryRelease() {
        // A release anywhere ends the hold; only one inside the margins counts as a tap.
        if (!disabled && GameHub.getInstance().isReleased() && held) {
            if (GameHub.getInstance().getX() >= x - marginX &&
                GameHub.getInstance().getY() >= y - marginY &&
                GameHub.getInstance().getX() <= x + marginX + width &&
                GameHub.getInstance().getY() <= y + marginY + height)
            {
                held = false;
                if (soundId != -1) {
                    SoundManager.getInstance().play(soundId);
                }
                return true;
            }

            held = false;
        }

        return false;
    }
}
