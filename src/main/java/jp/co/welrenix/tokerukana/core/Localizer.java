/*
 * Loads localized strings from strings.csv into a map keyed by string key, language and voice line
 * ordinals. It then looks them up for the current language. setLanguage must run before any
 * lookup, since it creates the map.
 */
package jp.co.welrenix.tokerukana.core;

import jp.co.welrenix.core.AppUtils;
import jp.co.welrenix.core.StringMap;
import jp.co.welrenix.core.StringUtils;
import jp.co.welrenix.storage.AssetTextReader;

public final class Localizer {
	Language language;
	StringMap strings;
	private static final Localizer INSTANCE = new Localizer();
	Localizer() { language = Language._l_JP; }
	public static Localizer getInstance() { return INSTANCE; }
	public String getLineText(final int line) {
		if (line == 0)
			return getString(VoiceLine._sv_line0, StringKey._n_defaultQuote);
		else
			return getString(VoiceLine.values()[line - 1], StringKey._n_messageQuotes);
	}
	public String getString(final VoiceLine line, final StringKey id) {
		// For example, key ordinal 1, _l_EN (1) and _sv_line3 (3) give "1_1_3".
		final String key = StringUtils.format("%d_%d_%d", id.ordinal(), language.ordinal(), line.ordinal());
		// A missing key yields an empty string.
		String result = "";
		if (strings.contains(key))
		{
			result = strings.get(key);
		}
		return result;
	}
	public void setLanguage(final Language lang) {
		if (null == strings) {
			strings = new StringMap();
		}
		language = lang;
		AssetTextReader infile = new AssetTextReader();
		final String fileName = "strings.csv";
		// If the file can't be opened, the map keeps its earlier entries and only the language
		// changes.
		if (infile.open(AppUtils.getLocalizedString(StringUtils.format(fileName)))) {
			// first row holds the number of entries
			infile.readRow();
			for (int i = infile.getIntField(0); i != 0; --i) {
				infile.readRow();
				int stringKeyOrdinal = infile.getIntField(0);
				int languageOrdinal = infile.getIntField(1);
				int voiceLineOrdinal = infile.getIntField(2);
				String string = infile.getField(3);
				String key;
				key = StringUtils.format("%d_%d_%d", stringKeyOrdinal, languageOrdinal, voiceLineOrdinal);
				strings.put(key, string);
			}
			infile.close();
		}
	}
	
}
