/*
 * Mutable box holding one package-visible int, starting at zero.
 */
package jp.co.welrenix.core;

public class ValueHolder {
    int value;

    public ValueHolder() {
    }
}
