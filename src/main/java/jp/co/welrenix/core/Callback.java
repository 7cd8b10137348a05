/*
 * Single-method listener that is handed an integer result through onResult.
 */
package jp.co.welrenix.core;

public interface Callback {
    void onResult(int result);
}
