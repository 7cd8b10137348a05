/*
 * Draws the game's in-game graphics from one interface texture, fetched by each method through the
 * inherited getImage(getIndex()). It draws an 8×8 board, a fading chain of cells, a countdown
 * gauge with an HH:MM:SS clock, a framed border and centred numbers. Digits are frames 20 to 29
 * via digitSprite, and getGlyphHeight supplies horizontal sizes while getGlyphWidth supplies
 * vertical ones throughout. drawTimeGauge also reads and may reset the GameHub save state and push
 * a scene. Colour, alpha and flip are shared Graphics state, so methods set them before drawing
 * and several restore alpha or flip afterwards.
 */
package jp.co.welrenix.tokerukana.board;

import java.math.BigInteger;

import jp.co.welrenix.core.Graphics;
import jp.co.welrenix.core.Texture;
import jp.co.welrenix.tokerukana.GameHub;
import jp.co.welrenix.tokerukana.core.ImageSet;
import jp.co.welrenix.tokerukana.core.Layout;
import jp.co.welrenix.tokerukana.easing.Easing;

public class BoardRenderer extends ImageSet {

    /**
     * Returns its argument unchanged, so every coordinate passed through it is drawn exactly as
     * computed.
     */
    float toScreen(float defaultPixels) {
        return defaultPixels;
    }

    // Returns number of digits in a number
    int digitCount(BigInteger n) {
        // Starts at one digit and divides by ten until the quotient is zero: 1234 gives 123, 12,
        // 1, 0, so 4. Zero counts as 1 digit, and BigInteger division truncates toward zero, so
        // -45 also gives 2.
        int digits = 1;
        BigInteger digCheck;

        digCheck = n.divide(BigInteger.TEN);
        while (!digCheck.equals(BigInteger.ZERO)) {
            digCheck = digCheck.divide(BigInteger.TEN);
            digits++;
        }

        return digits;
    }

    /**
     * Maps a square to a frame of the interface texture: empty 0, filled 1, target 2 (6 when
     * moveDirection > 0), player 3 (4 for moveDirection 1, 5 for 2). Unknown types give -1.
     */
    int cellSpriteIndex(SquareType type, int moveDirection) {
        int index = 1;
        switch (type) {
            case SQ_EMPTY:
                index = 0;
                break;
            case SQ_PLAYER:
                index = moveDirection == 1 ? 4 : (moveDirection == 2 ? 5 : 3);
                break;
            case SQ_FILLED:
                index = 1;
                break;
            case SQ_TARGET:
                index = moveDirection > 0 ? 6 : 2;
                break;
            default:
                index = -1;
                break;
        }

        return index;
    }

    /**
     * Draws the timer gauge
     *
     * @return -1 if time's up, 1 otherwise.
     */
    public int drawTimeGauge(Graphics g, Texture imageGauge, Texture imageClockIcon, float y) {
        int return_code = 1;
        long seconds_left;
        // Length of the countdown in seconds: 172800 when dayOffset is 1, otherwise 86400.
        float total_time = GameHub.getInstance().saveState.dayOffset == 1 ? 60 * 60 * 48 : 60 * 60 * 24;

        // The deadline is compared in whole epoch seconds; integer division truncates the
        // millisecond clock.
        seconds_left = GameHub.getInstance().saveState.deadline - System.currentTimeMillis() / 1000;

        // Expiry only acts while selectedIcon is above 0; otherwise a negative seconds_left falls
        // through to drawing, where elapsed_time exceeds 1 and drawClock shows zero.
        if (seconds_left < 0 && GameHub.getInstance().saveState.selectedIcon > 0) {
            // Time's up: reset the timer state and change the scene
            GameHub.getInstance().saveState.dayOffset = 0;
            // dayOffset is zeroed before reset() runs, then the scene is pushed and nothing is
            // drawn this call.
            GameHub.getInstance().saveState.reset();
            GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 2);
            return -1;
        } else {
            // Fraction of the countdown used: with 86400 total and 21600 left, 1 - 0.25 = 0.75.
            float elapsed_time = 1.0f - ((float) seconds_left / total_time);

            // Half the width of the clock text: eight cells at scale 0.5 span four digit widths,
            // so ofs is two, which centres the clock on the icon.
            float ofs = this.digitsWidth(BigInteger.valueOf(1)) * (0.5f * 8) / 2;
            float gaugeMinPos = ofs + 7;
            float gaugeMaxPos = GameHub.getInstance().getWidth() - ofs - 7;
            float current = (float) GameHub.getInstance().getWidth() * elapsed_time;

            // Clamp the clock position; the clamped value ends up in gaugeMaxPos
            if (!(current <= gaugeMinPos))
                gaugeMinPos = current;

            // With width 400 and ofs 20 the bounds are 27 and 373. Current 10 leaves gaugeMaxPos
            // at 27, current 200 gives 200, and current 390 keeps 373.
            if (!(current >= gaugeMaxPos))
                gaugeMaxPos = gaugeMinPos;

            // The track turns reddish once more than 80% of the time has elapsed.
            if (elapsed_time > 0.8)
                g.setColor(255, 128, 128, 255); // Going towards red..
            else
                g.setColor(128, 128, 128, 255);

            g.drawRegion(imageGauge, 0, y, GameHub.getInstance().getWidth(), 10, 50);
            g.setColor(200, 200, 200, 255);
            g.drawRegion(imageGauge, 0, y, GameHub.getInstance().getWidth() * elapsed_time, 10, 50);

            g.setTint(128, 128, 128, 178);
            g.setColor(128, 128, 128, 178);
            g.drawImage(imageClockIcon, gaugeMaxPos - imageClockIcon.getWidth() / 2, 10 + y + 3, 0);

            // The clock text starts ofs left of the icon centre, so its eight cells straddle it.
            drawClock(g, gaugeMaxPos - (ofs), imageClockIcon.getHeight() + 13 + y, (int) seconds_left, .5f, 1);
        }

        return return_code;
    }

    /**
     * Cell (bx, by) is drawn at x + bx × cellPixels + cellGap / 2, and likewise for y. With
     * sprScale 0.5 a cell is 34 px, so bx 2 starts at x + 69.
     */
    public void drawBoard(Graphics g, Board board, float x, float y, boolean isGame, float sprScale) {
        float yGlyphOffset = 0;
        float cellPixels = 68f * sprScale;
        float cellGap = 4f * sprScale;
        Texture texInGameUI = this.getImage(getIndex());
        int cellIndex;

        for (int bx = 0; bx < 8; bx++) {
            for (int by = 0; by < 8; by++) {
                // The sprite comes from the fixed square, while typeAt is checked separately so a
                // player glyph is drawn first, under it.
                SquareType sq = board.fixedSquareAt(bx, by);
                cellIndex = cellSpriteIndex(sq, 0);

                if (board.typeAt(bx, by) == SquareType.SQ_PLAYER && isGame) {
                    // Draw player no matter what
                    g.drawRegion(texInGameUI,
                            toScreen(x + bx * cellPixels + cellGap / 2f),
                            toScreen(y + yGlyphOffset + by * cellPixels + cellGap / 2f),
                            toScreen(texInGameUI.getGlyphHeight(3) * sprScale),
                            toScreen(texInGameUI.getGlyphWidth(3) * sprScale),
                            3
                    );
                }
                // At small scales, targets are drawn as yellow player squares
                if (sprScale < 0.3 && sq == SquareType.SQ_TARGET) {
                    cellIndex = cellSpriteIndex(SquareType.SQ_PLAYER, 0);
                    g.setColor(255, 232, 0);
                } else {
                    g.setColor(255, 255, 255);
                }

                g.drawRegion(texInGameUI,
                        toScreen(x + bx * cellPixels + cellGap / 2f),
                        toScreen(y + yGlyphOffset + by * cellPixels + cellGap / 2f),
                        toScreen(texInGameUI.getGlyphHeight(cellIndex) * sprScale),
                        toScreen(texInGameUI.getGlyphWidth(cellIndex) * sprScale),
                        cellIndex
                );
                g.setAlpha(255);
                yGlyphOffset = 0;
            }
        }
    }

    /**
     * Advances every cell in the chain from cell (which must be non-null) by one tick() per call
     * and draws each with glyph 3, row along x and column along y. Returns the final cell's
     * finished flag.
     */
    public boolean drawChain(Graphics g, Cell cell, float x, float y, float sprScale) {
        float cellPixels = 68f * sprScale;
        float cellGap = 4f * sprScale;
        Texture texInGameUI = this.getImage(getIndex());

        // An inactive head restarts the chain from count 0.
        if (!cell.active) {
            cell.count = 0;
            cell.active = true;
        }

        Cell lastActive = null;

        for (Cell c = cell; c != null; c = c.next) {
            c.tick();

            // Time to activate the next cell
            if (c.count == 3 && c.next != null) {
                c.next.count = 0;
                c.next.active = true;
            }

            // Opacity is 255 × (1 - Easing.linear(count / Layout.LARGE_GAP)), so cells fade as
            // their count grows.
            float progress = (float) c.count / Layout.LARGE_GAP;
            g.setAlpha(Math.round(255 * (1.0f - Easing.linear(progress))));
            g.drawRegion(texInGameUI,
                    cellGap / 2f + (c.row * cellPixels + x),
                    cellGap / 2f + (c.column * cellPixels + y),
                    texInGameUI.getGlyphHeight(3) * sprScale,
                    texInGameUI.getGlyphWidth(3) * sprScale,
                    3
            );
            g.setAlpha(255);
            // Only the cell with no successor is kept, so the result reflects the chain's tail.
            lastActive = c.next == null ? c : lastActive;
        }

        return lastActive.finished;

    }

    // Width of a number's digits in pixels
    public float digitsWidth(BigInteger n) {
        // Each digit advances by the frame-20 glyph height, the same step drawDigits uses at scale
        // 1; three digits of a 12 px glyph give 36.
        return this.digitCount(n) * (this.getImage(getIndex()).getGlyphHeight(20));
    }

    /**
     * Draws eight cells as HH:MM:SS from left to right, with cell k at x + k × cellWidthPx ×
     * gapScale.
     */
    void drawClock(Graphics g, float x, float y, int time, float scale, float gapScale) {
        Texture texInGameUI = this.getImage(getIndex());
        float cellWidthPx = texInGameUI.getGlyphHeight(20) * scale;
        float cellHeightPx = this.digitHeight() * scale;
        int encode;
        boolean hasGlyphOverflowed = false;

        if (time <= 0) time = 0;

        // From 3599999 upward every pair is drawn as 5 then 9, giving 59:59:59.
        hasGlyphOverflowed = time >= 3599999;
        // For 3725: 3725 % 60 = 5 gives 0 and 5, minutes 62 % 60 = 2 gives 0 and 2, and hours 1
        // gives 0 and 1, so 01:02:05.
        encode = time % 60 % 10;
        // draw seconds
        // 00
        g.drawRegion(texInGameUI,
                x + 7 * cellWidthPx * gapScale,
                y,
                cellWidthPx,
                cellHeightPx,
                hasGlyphOverflowed ? digitSprite(9) : digitSprite(encode));

        encode = (time % 60) / 10;
        g.drawRegion(texInGameUI,
                x + 6 * cellWidthPx * gapScale,
                y,
                cellWidthPx,
                cellHeightPx,
                hasGlyphOverflowed ? digitSprite(5) : digitSprite(encode));
        // :
        g.drawRegion(texInGameUI,
                x + 5 * cellWidthPx * gapScale,
                y,
                cellWidthPx,
                cellHeightPx,
                71);

        // draw minutes
        // 00
        encode = (time / 60) % 60 % 10;
        g.drawRegion(texInGameUI,
                x + 4 * cellWidthPx * gapScale,
                y,
                cellWidthPx,
                cellHeightPx,
                hasGlyphOverflowed ? digitSprite(9) : digitSprite(encode));

        encode = ((time / 60) % 60) / 10;
        g.drawRegion(texInGameUI,
                x + 3 * cellWidthPx * gapScale,
                y,
                cellWidthPx,
                cellHeightPx,
                hasGlyphOverflowed ? digitSprite(5) : digitSprite(encode));

        // :
        g.drawRegion(texInGameUI,
                x + 2 * cellWidthPx * gapScale,
                y,
                cellWidthPx,
                cellHeightPx,
                71);

        // draw hours
        // 00
        encode = (time / 3600) % 10;
        g.drawRegion(texInGameUI,
                x + 1 * cellWidthPx * gapScale,
                y,
                cellWidthPx,
                cellHeightPx,
                hasGlyphOverflowed ? digitSprite(9) : digitSprite(encode));

        // From 100 hours the tens value reaches 10 or more, which digitSprite draws as frame 20.
        encode = (time / 3600) / 10;
        g.drawRegion(texInGameUI,
                x + 0 * cellWidthPx * gapScale,
                y,
                cellWidthPx,
                cellHeightPx,
                hasGlyphOverflowed ? digitSprite(5) : digitSprite(encode));

    }

    /**
     * Digits 0 to 9 map to frames 20 to 29; 10 and above fall back to frame 20.
     */
    int digitSprite(int digit) {
        return digit < 10 ? digit + 20 : 20;
    }

    public float digitHeight() {
        return this.getImage(getIndex()).getGlyphWidth(20);
    }

    /**
     * Draws a square border whose side is scale × strokeOffset. Frame 67 goes at the four corners
     * with flips 0, 2, 3 and 1, then two crossing strips of frame 68 fill the area between them.
     */
    public void drawBoardFrame(Graphics g, float scale, float x, float y, float strokeOffset) {
        Texture texInGameUI = this.getImage(getIndex());
        float icw = toScreen(texInGameUI.getGlyphHeight(67) / 2.0f);
        float ich = toScreen(texInGameUI.getGlyphWidth(67) / 2.0f);
        scale = toScreen(scale * strokeOffset);
        x = toScreen(x);
        y = toScreen(y);

        g.drawFrame(texInGameUI, toScreen(x - icw / 2), toScreen((float) (y + scale - (1.5 * ich))), 67);
        g.setFlip(2);
        g.drawFrame(texInGameUI, toScreen(x - icw / 2), toScreen(y - ich / 2), 67);
        g.setFlip(3);
        g.drawFrame(texInGameUI, toScreen(x + scale - (2 * Math.round(1.5 * icw / 2))), toScreen(y - ich / 2), 67);
        g.setFlip(1);
        g.drawFrame(texInGameUI, toScreen(x + scale - (2 * Math.round(1.5 * icw / 2))), toScreen((float) (y + scale - (1.5 * ich))), 67);
        g.setFlip(0);
        // The first strip is icw wider than the side, and the second is ich taller and icw
        // narrower, so together they span the border between the corners.
        g.drawRegion(texInGameUI, toScreen(x - icw / 2), toScreen(y),
                scale + icw, scale, 68
        );

        g.drawRegion(texInGameUI, toScreen(x + icw / 2), toScreen(y - ich / 2),
                scale - icw, scale + ich, 68
        );
        g.setAlpha(255);
    }


    public void drawNumber(Graphics g, float x, float y, int n, float scale, float charSpacing) {
        drawDigits(g, x, y, BigInteger.valueOf(n), scale, charSpacing);
    }

    /**
     * Draws the digits of a non-negative n centred on x, least significant first at the right,
     * then each one step further left. With charSpacing 1 they span x - w/2 to x + w/2, where w is
     * digitsWidth × scale. Zero draws a single 0.
     */
    public void drawDigits(Graphics g, float x, float y, BigInteger n, float scale, float charSpacing) {
        Texture texInGameUI = this.getImage(getIndex());
        float cellWidthPx = texInGameUI.getGlyphHeight(20) * scale;
        float numberPxWidth = this.digitsWidth(n) * scale;
        int dcount = digitCount(n);
        float cellHeightPx = this.digitHeight() * scale;

        // For 407, the remainders 7, 0 and 4 land in the right, middle and left cells.
        for (int i = 1; i <= dcount; i++) {
            BigInteger digit = n.remainder(BigInteger.TEN);
            n = n.divide(BigInteger.TEN);
            g.drawRegion(texInGameUI,
                    x + numberPxWidth / 2 - i * cellWidthPx * charSpacing,
                    y,
                    cellWidthPx,
                    cellHeightPx,
                    digitSprite(digit.intValue())
            );
        }
    }
}
