/*
 * Eight voice lines whose ordinals form part of each localized string key.
 */
package jp.co.welrenix.tokerukana.core;

public enum VoiceLine {
	_sv_line0,
	_sv_line1,
	_sv_line2,
	_sv_line3,
	_sv_line4,
	_sv_line5,
	_sv_line6,
	_sv_line7,
}
