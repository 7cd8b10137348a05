/*
 * Mutable integer rectangle held as four edge coordinates, with no check on their order.
 */
package jp.co.welrenix.core;

public class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect() {
    }
}
