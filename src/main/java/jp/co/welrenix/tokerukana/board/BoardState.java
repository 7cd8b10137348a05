/*
 * Holds one 8x8 snapshot of piece ids, linked both ways into Board's history. The constructor
 * copies each cell, so later moves leave the snapshot unchanged.
 */
package jp.co.welrenix.tokerukana.board;

public class BoardState {
    static int counter = 0;
    public BoardState next;
    public BoardState previous;
    public int[][] cells;

    public BoardState(int[][] source) {
        cells = new int[8][8];
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                cells[y][x] = source[y][x];
            }
        }
        previous = null;
        next = null;
    }
}
