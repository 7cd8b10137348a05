/*
 * Passes key through AppUtils.decryptAes, using AppUtils.md5 of "library" as the other argument,
 * then formats the result with args.
 */
package jp.co.welrenix.core;

public class LibraryStrings {
    public LibraryStrings() {
    }

    public static String format(String key, Object... args) {
        return StringUtils.format(AppUtils.decryptAes(AppUtils.md5("library"), key), args);
    }
}
