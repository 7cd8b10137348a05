/*
 * Six consecutive int constants: dummy takes the lowest value, and snd000 to snd004 follow in
 * order.
 */
package jp.co.welrenix.tokerukana;

public final class RawIds {

  public static final int dummy=0x7f040000;

  public static final int snd000=0x7f040001;

  public static final int snd001=0x7f040002;

  public static final int snd002=0x7f040003;

  public static final int snd003=0x7f040004;

  public static final int snd004=0x7f040005;

}
