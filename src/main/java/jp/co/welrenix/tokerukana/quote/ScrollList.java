/*
 * Keeps a vertical list of quote cards and scrolls it. init must run before any other call,
 * because it creates the card vector. add places each card 110 px below the one before it,
 * starting at the list origin. Drag motion goes through shiftAll. snapToTop and clampBottom
 * compute a pending correction in scrollLimitY, which scroll applies by a fraction. setVelocity
 * and settle move the list by inertia until it is stopped.
 */
package jp.co.welrenix.tokerukana.quote;

import java.util.Vector;

public class ScrollList {
    Vector<QuoteCard> cards = null;
    float listX = 0;
    float listTopY = 0;
    float visibleTop = 0;
    float visibleBottom = 0;
    int visibleCount = 8;
    float scrollLimitY = 0;
    float scrollSpeed = 0;
    boolean snapping = false;


    public QuoteCard get(int index) {
        return cards.elementAt(index);
    }

    /**
     * A nonzero velocity marks the list as moving; zero leaves the flag as it was, so only scroll
     * or settle clears it.
     */
    public void setVelocity(float velocity) {
        scrollSpeed = velocity;
        if (scrollSpeed != 0) {
            snapping = true;
        }
    }

    public void draw(float drawX, float drawY) {
        // Each card gets drawY scaled by its index, which the card adds to its own offset: index 2
        // and drawY 10 give 3.5 x 10 = 35.
        for (int i = 0; i < cards.size(); ++i) {
            get(i).draw(drawX, (i + 1 + i * 0.25f) * drawY);
        }
    }

    public void init(float left, float top, float visibleTop, float visibleBottom) {
        if (cards != null) {
            clear();
        }
        listX = left;
        listTopY = top;
        this.visibleTop = visibleTop;
        this.visibleBottom = visibleBottom;
        cards = new Vector<QuoteCard>();
        // Overflow threshold used by snapToTop and clampBottom; init sets it to 6.
        visibleCount = 6;
    }

    public void add(QuoteCard card) {
        cards.add(card);

        int index = cards.size() - 1;
        if (index >= 0) {
            card.setOffsetX(listX);
            // Index 0 sits at listTopY, and index 3 at listTopY + 330.
            card.setOffsetY(listTopY + (110 * index));
        }
    }

    public boolean isMoving() {
        return snapping;
    }

    /**
     * Returns the first visible card whose marker reports a tap, or -1; because of the && order,
     * the markers of cards outside the band are never polled.
     */
    public int findTappedIndex() {
        for (int i = 0; i < cards.size(); ++i) {
            QuoteCard next = cards.elementAt(i);

            // Only cards within the visible band, allowing 70/80/50 px of slack, are tested.
            // isMarkerTapped() takes the release.
            if (next.getOffsetY() + 70 >= visibleTop &&
                next.getOffsetY() + 80 <= visibleBottom + 50 &&
                next.isMarkerTapped())
            {
                return i;
            }
        }

        return -1;
    }

    public void shiftAll(float distance) {
        for (int i = 0; i < cards.size(); ++i) {
            get(i).shiftY(distance);
        }
    }

    public void snapToTop() {
        if (!cards.isEmpty()) {
            if (cards.firstElement().getOffsetY() > visibleTop) {
                // A first card below visibleTop yields a negative correction: visibleTop 100 and a
                // first card at 130 give -30. When all cards fit, the list is pulled to the top
                // even if it already sits above it.
                scrollLimitY = visibleTop - cards.firstElement().getOffsetY();
            }

            if (cards.size() <= visibleCount) {
                scrollLimitY = visibleTop - cards.firstElement().getOffsetY();
            }
        }
    }

    public void scroll(float value) {
        if (cards.isEmpty() || scrollLimitY == 0) {
            return;
        }

        // Any inertial motion is cancelled before the correction is applied.
        if (isMoving()) {
            scrollSpeed = 0;
            snapping = false;
        }

        // Applies value times the correction, then recomputes the correction from the new
        // positions: a correction of -30 with value 0.5 shifts by -15 and leaves -15 pending.
        shiftAll(scrollLimitY * value);

        // A value of 1.0 applies the whole correction, then drops it so the limits are recomputed.
        if (value == 1.0f) {
            scrollLimitY = 0;
        }

        snapToTop();
        clampBottom();
    }

    public void clampBottom() {
        if (!cards.isEmpty()) {
            if (cards.size() > visibleCount) {
                // A long list whose last card bottom (offset + 80) sits above visibleBottom gets a
                // positive correction: visibleBottom 900 and a last card at 780 give 40.
                if (cards.lastElement().getOffsetY() + 80 < visibleBottom) {
                    scrollLimitY = visibleBottom - (cards.lastElement().getOffsetY() + 80);
                }
            } else {
                snapToTop();
            }
        }
    }

    public void settle(float value) {
        if (cards.isEmpty() || scrollSpeed == 0) {
            return;
        }

        // Inertia stops as soon as a correction is pending or value is 1.0; otherwise the list
        // moves by scrollSpeed x value.
        if (scrollLimitY != 0) {
            scrollLimitY = 0;
            scrollSpeed = 0;
            snapping = false;
        } else if (value == 1.0f) {
            scrollLimitY = 0;
            scrollSpeed = 0;
            snapping = false;
        } else {
            shiftAll(scrollSpeed * value);
        }
    }

    /**
     * Releases each card's textures before emptying the vector; init calls this only when a vector
     * exists.
     */
    public void clear() {
        for (int i = 0; i < cards.size(); ++i) {
            get(i).release();
        }

        if (cards != null) {
            cards.clear();
        }
    }
}
