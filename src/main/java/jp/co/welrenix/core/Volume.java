/*
 * Read-only int volume wrapper. SoundManager scales its value so that 100 means full volume.
 */
package jp.co.welrenix.core;

public class Volume {
    private int value;

    public Volume() {
    }

    public int getValue() {
        return this.value;
    }
}
