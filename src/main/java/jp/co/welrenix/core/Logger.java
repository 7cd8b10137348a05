package jp.co.welrenix.core;

import android.util.Log;

/**
 * Flags hold a level in bits 24–30 and a category in the low 24 bits.
 */
public class Logger {
    private static String TAG = "aLog";
    private static int levelFlag = 268435456;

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

            // Only levels with bit 28 (0x10000000) set are printed; e.g. 0x08000000 is dropped.
            if ((flags & levelFlag) == levelFlag && (flags & categoryMask) != 0) {
                int level = flags & 0x7f000000;
                int logLevel = Log.VERBOSE;
                // Levels map to android.util.Log priorities 2 (verbose) through 6 (error). Any
                // other level becomes error.
                if (level == 268435456) {
                    logLevel = Log.VERBOSE;
                } else if (level == 402653184) {
                    logLevel = Log.DEBUG;
                } else if (level == 469762048) {
                    logLevel = Log.INFO;
                } else if (level == 503316480) {
                    logLevel = Log.WARN;
                } else {
                    logLevel = Log.ERROR;
                }
                Log.println(logLevel, TAG, StringUtils.format(format, args));
            }
        }

    }
}
