/*
 * Supported languages; each ordinal is the language part of a localized string key.
 */
package jp.co.welrenix.tokerukana.core;

public enum Language {
	_l_JP,
	_l_EN,
	_l_KO,
	_l_ZH,
	_l_ZH_T,
	_l_totalLanguages,
}
