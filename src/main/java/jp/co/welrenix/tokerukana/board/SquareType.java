/*
 * Kinds of board cell. SQ_EMPTY comes first, so its ordinal is 0, the value Board uses for a cell
 * with no piece.
 */
package jp.co.welrenix.tokerukana.board;

public enum SquareType {
    SQ_EMPTY,
    SQ_PLAYER,
    SQ_FILLED,
    SQ_TARGET
}
