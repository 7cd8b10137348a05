/*
 * Writes formatted messages to the Android log under one tag, and only while GameConfig's
 * debugEnabled is set. The flags argument packs a level in bits 24 to 30 and a category in the low
 * 24 bits. Either part that is missing gets a default before the level is mapped to a Log
 * priority.
 */
package jp.co.welrenix.core;

import android.util.Log;

public class Logger {
    private static String TAG = "aLog";
    /**
     * This is bit 28 (0x10000000), and a message is written only when its level bits include it.
     */
    private static int levelFlag = 268435456;

    /**
     * The low 24 bits (0xFFFFFF) hold the category.
     */
    private static int categoryMask = 16777215;

    public static void log(int flags, String format, Object... args) {
        if (GameConfig.getInstance().debugEnabled) {
            // If no level is specified (upper bits), default to verbose
            if ((flags & 0x7f000000) == 0) {
                flags = flags | 268435456;
            }

            // If no category is specified (lower 24 bits), add default category 1
            if ((flags & categoryMask) == 0) {
                flags = flags | 1;
            }

            // A level without bit 28, such as 0x08000000, fails here and the message is dropped.
            // The category test always passes after the default above.
            if ((flags & levelFlag) == levelFlag && (flags & categoryMask) != 0) {
                int mask = flags & 0x7f000000;
                int logLevel = 2;
                // 0x10000000 maps to priority 2, 0x18000000 to 3, 0x1C000000 to 4 and 0x1E000000
                // to 5. Any other pattern with bit 28 set, such as 0x1F000000, maps to 6.
                if (mask == 268435456) {
                    logLevel = 2;
                } else if (mask == 402653184) {
                    logLevel = 3;
                } else if (mask == 469762048) {
                    logLevel = 4;
                } else if (mask == 503316480) {
                    logLevel = 5;
                } else {
                    logLevel = 6;
                }
                Log.println(logLevel, TAG, StringUtils.format(format, args));
            }
        }

    }
}
