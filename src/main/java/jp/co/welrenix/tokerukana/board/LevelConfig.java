/*
 * A Controller that starts inactive, with a shared static soundFlags array of five 2s.
 */
package jp.co.welrenix.tokerukana.board;

import jp.co.welrenix.tokerukana.core.Controller;

public class LevelConfig extends Controller {
    public static int[] soundFlags = { 2, 2, 2, 2, 2 };

    public LevelConfig() {
        active = false;
    }
}
