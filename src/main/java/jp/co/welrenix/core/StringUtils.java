/*
 * Static string helpers. format always uses the English locale, so digits and separators are not
 * localized. split treats the separator literally through Pattern.quote, so splitting "a.b" on "."
 * gives "a" and "b". Trailing empty strings are dropped, as String.split does.
 */
package jp.co.welrenix.core;

import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {
    public StringUtils() {
    }

    public static int indexOf(String string, String needle) {
        return string.indexOf(needle);
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.ENGLISH, format, args);
    }

    public static String[] split(String str, String sep) {
        return str.split(Pattern.quote(sep));
    }
}
