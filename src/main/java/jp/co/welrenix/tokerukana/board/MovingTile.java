/*
 * Animates one board piece. Board sets targetX/targetY and resets framesLeft to 0. Then step,
 * called once per frame, eases the float x/y from the start cell toward the target. On the final
 * frame step makes the target the new start and goes idle. snapToTarget ends a move at once with
 * the same final state.
 */
package jp.co.welrenix.tokerukana.board;

import jp.co.welrenix.tokerukana.core.Layout;
import jp.co.welrenix.tokerukana.easing.Easing;

public class MovingTile {
    public int id = 0;
    public int startX = 0;
    public int startY = 0;
    public float x = 0.0f;
    public float y = 0.0f;
    public int targetX = 0;
    public int targetY = 0;
    /**
     * -1 while idle; otherwise it counts up from 0 to Layout.SMALL_GAP.
     */
    public int framesLeft = -1;
    /**
     * 0 when idle, 1 for a row move, 2 for a column move, as set by Board.syncPieces.
     */
    public int moveDirection = 0;
    public boolean moving = false;
    public MovingTile next;

    MovingTile(int id, int startX, int startY, int targetX, int targetY) {
        this.id = id;
        this.x = startX;
        this.y = startY;
        this.startX = startX;
        this.startY = startY;
        this.targetX = targetX;
        this.targetY = targetY;
        next = null;
    }

    // Advances the move animation by one frame; -1 means no animation is running.
    void step() {
        if (framesLeft == -1) {
            return;
        }
        // With a gap of N frames, calls with framesLeft 0 to N-1 place the tile at eased progress
        // 0, 1/N, up to (N-1)/N. The call at N lands exactly on the target.
        if (framesLeft == Layout.SMALL_GAP) {
            framesLeft = -1;
            startX = targetX;
            startY = targetY;
            x = targetX;
            y = targetY;
            moveDirection = 0;
        } else {
            float progress = (float) framesLeft / Layout.SMALL_GAP;
            framesLeft++;
            x = startX + ((targetX - startX) * Easing.sineInOut(progress));
            y = startY + ((targetY - startY) * Easing.sineInOut(progress));
        }
    }

    void snapToTarget() {
        framesLeft = -1;
        startX = targetX;
        startY = targetY;
        x = targetX;
        y = targetY;
        moveDirection = 0;
    }

    /**
     * Exact float comparison; it holds once step has finished a move or snapToTarget has run.
     */
    boolean isAtTarget() {
        return x == targetX && y == targetY;
    }
}
