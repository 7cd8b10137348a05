/*
 * Empty final class with no members, holding neither state nor behavior.
 */
package jp.co.welrenix.tokerukana;

public final class ResourceRoot {}
