/*
 * Keeps an 8x8 sliding-block puzzle. squares holds the fixed cells (empty, wall, target), pieceIds
 * holds which piece sits on each cell, and a linked list of MovingTile objects mirrors the pieces
 * for animation. Each slide moves every piece that can go one cell in a direction, and through
 * movePiece and syncPieces gives the matching tile a new target to animate toward. saveState
 * snapshots pieceIds into a linked BoardState history, which undo and redo copy back while
 * re-targeting the tiles to absolute cells. isSolved reports whether every target square holds a
 * piece.
 */
package jp.co.welrenix.tokerukana.board;

public class Board {
    /**
     * Static, so ids keep rising across every Board. The pre-increment in addPiece makes the first
     * id 2, and id 0 means no piece.
     */
    static int pieceCounter = 1;
    private SquareType[][] squares;
    /**
     * Piece id per cell, 0 when empty. typeAt reports any positive id as SQ_PLAYER, which hides
     * the fixed square under it.
     */
    private int[][] pieceIds;
    /**
     * Singly linked through MovingTile.next in the order addPiece was called; syncPieces walks it
     * from here.
     */
    public MovingTile headPiece;
    public MovingTile tailPiece;
    /**
     * Oldest and newest BoardState of the history; appendHistory links each new state after
     * historyTail.
     */
    private BoardState historyHead;
    private BoardState historyTail;

    public Board() {
        squares = new SquareType[8][8];
        pieceIds = new int[8][8];
    }

    // Scans from the leading edge so pieces in front move first.
    private int slideRows(int direction) {
        // For up (-1) the scan starts at row 0 and for down (+1) at row 7, then steps back one row
        // per pass. The nine passes run one row past the board, and inBounds skips that row.
        int row = direction < 0 ? 0 : 7;
        int moved = 0;
        for (int step = 8; step >= 0; step--) {
            for (int col = 0; col < 8; col++) {
                // Each piece moves at most one cell per call, because the scan never returns to a
                // row it has passed. Example, slideUp on a column with pieces at rows 1 and 2 and
                // row 0 empty: row 1 moves to 0, then row 2 moves into the freed row 1, and 2 is
                // returned.
                if (inBounds(row, col) && inBounds(row + direction, col)
                        && typeAt(row, col) == SquareType.SQ_PLAYER
                        && isEmptyCell(row + direction, col)) {
                    movePiece(row, col, direction, 0);
                    moved++;
                }
            }
            row -= direction;
        }
        return moved;
    }

    private BoardState appendHistory(BoardState next) {
        // An empty history, with either end null as after undo, starts a new one-node list.
        if (historyHead == null || historyTail == null) {
            historyHead = next;
            next = historyHead;
            historyTail = historyHead;
            return next;
        }
        if (historyTail.next != null) {
            BoardState scan = historyTail;
            while (scan != null) {
                scan = scan.next;
            }
        }
        // Links the new state after the current tail and makes it the tail, so the history grows
        // in save order.
        next.previous = historyTail;
        historyTail.next = next;
        historyTail = next;
        return next;
    }

    private void movePiece(int row, int col, int rowDelta, int colDelta) {
        // An empty source cell gives -1, which matches no tile id, so syncPieces changes nothing.
        int pieceId = pieceIds[row][col] > 0 ? pieceIds[row][col] : -1;
        pieceIds[row + rowDelta][col + colDelta] = pieceIds[row][col];
        pieceIds[row][col] = 0;
        // The row and column offsets go in as deltaX and deltaY, so a tile's X is the row index
        // and its Y is the column.
        syncPieces(pieceId, rowDelta, colDelta, false);
    }

    private int slideColumns(int direction) {
        int col = direction < 0 ? 0 : 7;
        int moved = 0;
        for (int step = 8; step >= 0; step--) {
            for (int row = 0; row < 8; row++) {
                if (inBounds(row, col) && inBounds(row, col + direction)
                        && typeAt(row, col) == SquareType.SQ_PLAYER
                        && isEmptyCell(row, col + direction)) {
                    movePiece(row, col, 0, direction);
                    moved++;
                }
            }
            col -= direction;
        }
        return moved;
    }

    private void restoreState(BoardState next) {
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                // Copies the snapshot into pieceIds and points each piece's tile at its saved cell
                // as an absolute target. Tiles whose id is absent from the snapshot keep their
                // targets.
                pieceIds[row][col] = next.cells[row][col];
                if (pieceIds[row][col] > 0) {
                    syncPieces(pieceIds[row][col], row, col, true);
                }
            }
        }
    }

    private boolean inBounds(int row, int col) {
        return row >= 0 && row < 8 && col >= 0 && col < 8;
    }

    private boolean isEmptyCell(int row, int col) {
        // Target squares count as empty, so pieces can slide onto them; only walls and other
        // pieces block.
        return squares[row][col] != SquareType.SQ_FILLED && pieceIds[row][col] == 0;
    }

    private BoardState previousState() {
        // Needs a non-null historyTail and throws NullPointerException when the history is empty.
        return historyTail.previous;
    }

    public void setupLevel() {
        // Builds one fixed level. It has a 2x3 block of six pieces in the top-left corner, a ring
        // of walls on the border of rows 2-5 and columns 2-5, and six targets in rows 6-7, columns
        // 5-7.
        addPiece(0, 0);
        addPiece(0, 1);
        addPiece(0, 2);
        addPiece(1, 0);
        addPiece(1, 1);
        addPiece(1, 2);
        squares[2][2] = SquareType.SQ_FILLED;
        squares[2][3] = SquareType.SQ_FILLED;
        squares[2][4] = SquareType.SQ_FILLED;
        squares[2][5] = SquareType.SQ_FILLED;
        squares[3][2] = SquareType.SQ_FILLED;
        squares[3][5] = SquareType.SQ_FILLED;
        squares[4][2] = SquareType.SQ_FILLED;
        squares[4][5] = SquareType.SQ_FILLED;
        squares[5][2] = SquareType.SQ_FILLED;
        squares[5][3] = SquareType.SQ_FILLED;
        squares[5][4] = SquareType.SQ_FILLED;
        squares[5][5] = SquareType.SQ_FILLED;
        squares[6][5] = SquareType.SQ_TARGET;
        squares[6][6] = SquareType.SQ_TARGET;
        squares[6][7] = SquareType.SQ_TARGET;
        squares[7][5] = SquareType.SQ_TARGET;
        squares[7][6] = SquareType.SQ_TARGET;
        squares[7][7] = SquareType.SQ_TARGET;
    }

    public void addPiece(int x, int y) {
        // x is the row index and y the column, matching pieceIds[row][col]. The tile starts on its
        // own target cell, so it stays idle until syncPieces moves it.
        pieceIds[x][y] = ++pieceCounter;
        MovingTile piece = new MovingTile(pieceCounter, x, y, x, y);
        if (headPiece == null) {
            headPiece = piece;
        }
        if (tailPiece != null) {
            tailPiece.next = piece;
        }
        tailPiece = piece;
    }

    // With absolute set, deltaX/deltaY are the target cell instead of an offset.
    public void syncPieces(int id, int deltaX, int deltaY, boolean absolute) {
        // Every tile with a matching id gets the new target. Setting framesLeft to 0 starts its
        // animation in MovingTile.step.
        MovingTile cursor = headPiece;
        while (cursor != null) {
            if (cursor.id == id) {
                cursor.targetX = absolute ? deltaX : cursor.startX + deltaX;
                cursor.targetY = absolute ? deltaY : cursor.startY + deltaY;
                cursor.framesLeft = 0;
                if (absolute) {
                    // Measured from startX/startY, moveDirection becomes 1 for a row change, 2 for
                    // a column change, and 0 when the tile is already on the target cell.
                    int rowDelta = cursor.startX - deltaX;
                    int colDelta = cursor.startY - deltaY;
                    cursor.moveDirection = rowDelta != 0 ? 1 : (colDelta != 0 ? 2 : 0);
                } else {
                    // The slide methods always pass exactly one nonzero offset, so 1 means the row
                    // changed and 2 means the column changed.
                    cursor.moveDirection = deltaX != 0 ? 1 : 2;
                }
            }
            cursor = cursor.next;
        }
    }

    public void clearBoard() {
        // Resets every fixed square and piece id; SQ_EMPTY.ordinal() is 0, the empty id. The tile
        // list and the history are left as they are.
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                squares[y][x] = SquareType.SQ_EMPTY;
                pieceIds[y][x] = SquareType.SQ_EMPTY.ordinal();
            }
        }
    }

    public void fillSquare(int row, int col) {
        squares[row][col] = SquareType.SQ_FILLED;
    }

    public void setTarget(int row, int col) {
        squares[row][col] = SquareType.SQ_TARGET;
    }

    public boolean isSolved() {
        // Counts target squares and how many of them hold a piece. With no targets both counts
        // stay 0 and the board reports solved.
        int total = 0;
        int filled = 0;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                if (squares[y][x] == SquareType.SQ_TARGET) {
                    total++;
                    if (pieceIds[y][x] > 0) {
                        filled++;
                    }
                }
            }
        }
        return total == filled;
    }

    public SquareType typeAt(int row, int col) {
        return pieceIds[row][col] > 0 ? SquareType.SQ_PLAYER : squares[row][col];
    }

    public void releaseLinks() {
        MovingTile piece = headPiece;
        while (piece != null) {
            piece = piece.next;
        }
        BoardState current = historyHead;
        while (current != null) {
            current = current.next;
        }
    }

    /**
     * Each slide returns how many pieces moved, or 0 when none could move.
     */
    public int slideUp() {
        return slideRows(-1);
    }

    public SquareType fixedSquareAt(int row, int col) {
        return squares[row][col];
    }

    public int slideDown() {
        return slideRows(1);
    }

    public int slideLeft() {
        return slideColumns(-1);
    }

    public int slideRight() {
        return slideColumns(1);
    }

    public void redo() {
        // Copies the newest saved state back onto the board, then steps historyTail one node back,
        // so repeated calls walk toward older states. Needs at least one saved state.
        restoreState(historyTail);
        historyTail = previousState();
    }

    public void saveState() {
        // BoardState copies pieceIds, so later slides leave the saved node unchanged.
        appendHistory(new BoardState(pieceIds));
    }

    public void undo() {
        if (historyHead != null) {
            // Copies the oldest saved state back, then clears historyHead so the next saveState
            // starts a new history.
            restoreState(historyHead);
            BoardState current = historyHead;
            while (current != null) {
                current = current.next;
            }
        }
        historyHead = null;
    }
}
