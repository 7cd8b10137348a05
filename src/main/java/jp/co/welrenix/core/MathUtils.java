/*
 * Float wrappers over Math.sqrt and Math.pow that narrow the double results, plus a random int
 * drawn from App.instance's shared random.
 */
package jp.co.welrenix.core;

public class MathUtils {
    public MathUtils() {
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static float pow(float base, float exponent) {
        return (float) Math.pow(base, exponent);
    }

    public static int nextRandom(int bound) {
        return App.instance.random.nextInt(bound);
    }
}
