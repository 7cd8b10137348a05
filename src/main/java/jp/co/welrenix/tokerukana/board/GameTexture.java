/*
 * Five texture constants followed by _totalGameTextures, whose ordinal 5 equals their count.
 */
package jp.co.welrenix.tokerukana.board;

public enum GameTexture {
    _mt_gameInterfaceJP,
    _mt_gameInterfaceEN,
    _mt_gameInterfaceKO,
    _mt_gameInterfaceZH,
    _mt_gameInterfaceZH_T,
    _totalGameTextures
}
