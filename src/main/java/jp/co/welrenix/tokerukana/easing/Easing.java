/*
 * Pure static curves that map animation progress, normally 0 to 1, to an eased value. MovingTile
 * uses sineInOut and SegmentedBar uses quadOut.
 */
package jp.co.welrenix.tokerukana.easing;

import jp.co.welrenix.core.MathUtils;

public class Easing {
    public static float linear(float progress) {
        return progress;
    }

    public static float backInWithTension(float progress, float tension) {
        // Dips below 0 early before rising to 1. Example with tension 1: progress 0.25 gives
        // 0.0625 * (0.5 - 1) = -0.03125.
        return progress * progress * (((1.0f + tension) * progress) - tension);
    }

    public static float quadIn(float progress) {
        return progress * progress;
    }

    public static float quadOut(float progress) {
        // Starts fast and ends slow: 0.5 maps to 0.75 and 1 maps to 1.
        return -progress * (progress - 2.0f);
    }

    public static float cubicIn(float progress) {
        return progress * progress * progress;
    }

    public static float cubicOut(float progress) {
        float shifted = (float) (progress - 1.0);
        return 1.0f + (shifted * shifted * shifted);
    }

    public static float cubicInOut(float progress) {
        // The first half is cubicIn on doubled progress, scaled by half, and the second half
        // mirrors it. Example: 0.25 gives 0.0625, and 0.75 gives (2 - 0.125) * 0.5 = 0.9375.
        float accelerated = (float) (progress * 2.0);
        if (accelerated < 1.0f) {
            return 0.5f * accelerated * accelerated * accelerated;
        }
        float decelerated = (float) (accelerated - 2.0);
        return (2.0f + (decelerated * decelerated * decelerated)) * 0.5f;
    }

    public static float expoIn(float progress) {
        // 0 and 1 pass through unchanged. Between them the value is 2^(10(p-1)) minus 0.001, so
        // 0.5 gives 0.03025.
        return (progress == 0.0f || progress == 1.0) ? progress
                : (MathUtils.pow(2.0f, 10.0f * (progress - 1.0f))) - 0.001f;
    }

    public static float expoOut(float progress) {
        // The curve is scaled by 1.001 for progress below 1; progress 1 returns exactly 1.
        return (progress != 1.0)
                ? (1.0f + (-MathUtils.pow(2.0f, -10.0f * progress))) * 1.001f
                : 1.0f;
    }

    public static float sineInOut(float progress) {
        float doubled = (float) (progress * 2.0);
        // Two quarter-circle arcs. Progress 0.25 doubles to 0.5 and gives -0.5 * (sqrt(0.75) - 1),
        // about 0.067; 0.5 gives 0.5, and 1 gives 1.
        if (doubled < 1.0f) {
            return -0.5f * (MathUtils.sqrt(1.0f - (doubled * doubled)) - 1.0f);
        }
        float mirrored = (float) (doubled - 2.0);
        return 0.5f * (MathUtils.sqrt(1.0f - (mirrored * mirrored)) + 1.0f);
    }

    public static float backIn(float progress) {
        return backInWithTension(progress, 1.0f);
    }
}
