/*
 * Holds up to ten buttons in a fixed array and lays them out as a vertical stack under startY,
 * each shifted right by offsetX. reset sets the layout values and empties the panel, and add
 * places each new button below those already present. The find methods poll each button's touch
 * state every frame and report the id of a held or tapped one, or -1 if there is none. Only the
 * first count slots are in use.
 */
package jp.co.welrenix.tokerukana.quote;

public class ButtonPanel {
    private static final int MAX_BUTTONS = 10;

    protected Button[] buttons = new Button[MAX_BUTTONS];
    protected boolean[] keepsPosition = new boolean[MAX_BUTTONS];
    protected int count = 0;
    protected float offsetX = 0;
    protected float startY = 0;
    protected float gapScale = 1.0f;


    /**
     * Returns the first held button in add order, so when several are held the earliest one wins.
     */
    public int findPressedId() {
        for (int i = 0; i < count; ++i) {
            if (buttons[i].isHeld()) {
                return buttons[i].getId();
            }
        }

        return -1;
    }

    /**
     * Passes each button a y computed from its slot: i 3 and drawY 10 give (3 + 0.75 + 1) x 10 =
     * 47.5, while a button whose id is 13 or 14 uses i - 1 and gets 35 in the same slot.
     */
    public void draw(float drawX, float drawY) {
        for (int i = 0; i < count; ++i) {
            if (buttons[i].getId() != 13 &&
                buttons[i].getId() != 14)
            {
                buttons[i].draw(drawX, (i + i * 0.25f + 1.0f) * drawY);
            } else {
                buttons[i].draw(drawX, ((i - 1) + (i - 1) * 0.25f + 1.0f) * drawY);
            }
        }
    }

    public void reset(float offsetX, float startY, float gapScale) {
        // count is zeroed first, but clear() still walks all ten slots, so every stored button has
        // its texture released.
        count = 0;
        clear();

        this.offsetX = offsetX;
        this.startY = startY;
        this.gapScale = gapScale;
    }

    public void add(Button b) {
        add(b, false);
    }

    public void add(Button b, boolean keepPosition) {
        // A full panel silently ignores further buttons.
        if (count == MAX_BUTTONS) return;

        int y;
        // Buttons added with keepPosition keep their own x and y; no stacking or offset is applied.
        if (!keepPosition) {
            y = 0;
            // Stacks by summing the heights of every earlier button, including those kept in
            // place, plus a gap of 15 x gapScale after each, truncating to int at every step:
            // heights 50 and 40 with gapScale 1 give 65, then 120; gapScale 1.5 turns the first
            // step into (int)72.5 = 72.
            for (int i = 0; i < count; ++i) {
                y = (int)((int)(y + buttons[i].getHeight()) + 15 * gapScale);
            }

            // button 91 is placed with extra spacing below the others
            if (b.getId() == 91) {
                b.y = startY + y + 60;
            } else {
                b.y = startY + y;
            }

            // offsetX is added to the button's existing x rather than replacing it.
            b.x = b.x + offsetX;
        }

        buttons[count++] = b;
        keepsPosition[count - 1] = keepPosition;
    }

    public int findTappedId() {
        for (int i = 0; i < count; ++i) {
            // Calls tryRelease in add order and stops at the first tap; buttons after it are not
            // polled on this call, and earlier held ones lose their hold if the release missed
            // them.
            if (buttons[i].tryRelease()) {
                return buttons[i].getId();
            }
        }

        return -1;
    }

    public void clear() {
        for (int i = 0; i < MAX_BUTTONS; ++i) {
            if (buttons[i] != null) {
                buttons[i].release();
                buttons[i] = null;
            }
        }
        count = 0;
    }

    /**
     * Only buttons in use are affected.
     */
    public void disableAll() {
        for (int i = 0; i < count; ++i) {
            buttons[i].disable();
        }
    }

    public void enableAll() {
        for (int i = 0; i < count; ++i) {
            buttons[i].enable();
        }
    }
}
