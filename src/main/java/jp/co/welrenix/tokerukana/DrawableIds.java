/*
 * Holds 79 named int constants that share the 0x7f02 high half. Their low halves fill 0x0000 to
 * 0x004e with no gap and no duplicate. Names are listed alphabetically, and the values mostly
 * follow that order. Each field is a static final int set from a literal, so Java treats it as a
 * compile-time constant and copies the value into every class that reads it. A changed value
 * therefore takes effect in those classes only once they are recompiled as well.
 */
package jp.co.welrenix.tokerukana;

/**
 * The class is final, so it cannot be subclassed; callers read its fields statically, for example
 * DrawableIds.icon.
 */
public final class DrawableIds {

  /**
   * The button_blue entries open the sequence at 0x0000 through 0x0003, in the same order as their
   * names.
   */
  public static final int com_facebook_button_blue=0x7f020000;

  public static final int com_facebook_button_blue_focused=0x7f020001;

  public static final int com_facebook_button_blue_normal=0x7f020002;

  public static final int com_facebook_button_blue_pressed=0x7f020003;

  public static final int com_facebook_button_check=0x7f020004;

  public static final int com_facebook_button_check_off=0x7f020005;

  public static final int com_facebook_button_check_on=0x7f020006;

  public static final int com_facebook_button_grey_focused=0x7f020007;

  public static final int com_facebook_button_grey_normal=0x7f020008;

  public static final int com_facebook_button_grey_pressed=0x7f020009;

  public static final int com_facebook_button_like=0x7f02000a;

  public static final int com_facebook_button_like_background=0x7f02000b;

  public static final int com_facebook_button_like_background_selected=0x7f02000c;

  public static final int com_facebook_button_like_icon=0x7f02000d;

  public static final int com_facebook_button_like_icon_selected=0x7f02000e;

  public static final int com_facebook_button_like_pressed=0x7f02000f;

  public static final int com_facebook_button_like_selected=0x7f020010;

  public static final int com_facebook_close=0x7f020011;

  public static final int com_facebook_inverse_icon=0x7f020012;

  public static final int com_facebook_list_divider=0x7f020013;

  public static final int com_facebook_list_section_header_background=0x7f020014;

  public static final int com_facebook_loginbutton_silver=0x7f020015;

  public static final int com_facebook_logo=0x7f020016;

  /**
   * This entry breaks the numeric sequence. It holds 0x004e, the highest value in the class, even
   * though its name sorts between the logo entry and the item-background entry.
   */
  public static final int com_facebook_picker_default_separator_color=0x7f02004e;

  /**
   * Numbering resumes at 0x0017, directly after the logo entry's 0x0016, as if the out-of-order
   * entry above were not there.
   */
  public static final int com_facebook_picker_item_background=0x7f020017;

  public static final int com_facebook_picker_list_focused=0x7f020018;

  public static final int com_facebook_picker_list_longpressed=0x7f020019;

  public static final int com_facebook_picker_list_pressed=0x7f02001a;

  public static final int com_facebook_picker_list_selector=0x7f02001b;

  public static final int com_facebook_picker_list_selector_background_transition=0x7f02001c;

  public static final int com_facebook_picker_list_selector_disabled=0x7f02001d;

  public static final int com_facebook_picker_magnifier=0x7f02001e;

  public static final int com_facebook_picker_top_button=0x7f02001f;

  public static final int com_facebook_place_default_icon=0x7f020020;

  public static final int com_facebook_profile_default_icon=0x7f020021;

  public static final int com_facebook_profile_picture_blank_portrait=0x7f020022;

  public static final int com_facebook_profile_picture_blank_square=0x7f020023;

  /**
   * The tooltip entries run from 0x0024 to 0x002b, with the black variants before the blue ones,
   * matching name order.
   */
  public static final int com_facebook_tooltip_black_background=0x7f020024;

  public static final int com_facebook_tooltip_black_bottomnub=0x7f020025;

  public static final int com_facebook_tooltip_black_topnub=0x7f020026;

  public static final int com_facebook_tooltip_black_xout=0x7f020027;

  public static final int com_facebook_tooltip_blue_background=0x7f020028;

  public static final int com_facebook_tooltip_blue_bottomnub=0x7f020029;

  public static final int com_facebook_tooltip_blue_topnub=0x7f02002a;

  public static final int com_facebook_tooltip_blue_xout=0x7f02002b;

  public static final int com_facebook_top_background=0x7f02002c;

  public static final int com_facebook_top_button=0x7f02002d;

  public static final int com_facebook_usersettingsfragment_background_gradient=0x7f02002e;

  /**
   * The common_signin_btn entries run without a break from 0x002f to 0x0046, with the icon
   * variants before the text variants.
   */
  public static final int common_signin_btn_icon_dark=0x7f02002f;

  public static final int common_signin_btn_icon_disabled_dark=0x7f020030;

  public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020031;

  public static final int common_signin_btn_icon_disabled_focus_light=0x7f020032;

  public static final int common_signin_btn_icon_disabled_light=0x7f020033;

  public static final int common_signin_btn_icon_focus_dark=0x7f020034;

  public static final int common_signin_btn_icon_focus_light=0x7f020035;

  public static final int common_signin_btn_icon_light=0x7f020036;

  public static final int common_signin_btn_icon_normal_dark=0x7f020037;

  public static final int common_signin_btn_icon_normal_light=0x7f020038;

  public static final int common_signin_btn_icon_pressed_dark=0x7f020039;

  public static final int common_signin_btn_icon_pressed_light=0x7f02003a;

  public static final int common_signin_btn_text_dark=0x7f02003b;

  public static final int common_signin_btn_text_disabled_dark=0x7f02003c;

  public static final int common_signin_btn_text_disabled_focus_dark=0x7f02003d;

  public static final int common_signin_btn_text_disabled_focus_light=0x7f02003e;

  public static final int common_signin_btn_text_disabled_light=0x7f02003f;

  public static final int common_signin_btn_text_focus_dark=0x7f020040;

  public static final int common_signin_btn_text_focus_light=0x7f020041;

  public static final int common_signin_btn_text_light=0x7f020042;

  public static final int common_signin_btn_text_normal_dark=0x7f020043;

  public static final int common_signin_btn_text_normal_light=0x7f020044;

  public static final int common_signin_btn_text_pressed_dark=0x7f020045;

  public static final int common_signin_btn_text_pressed_light=0x7f020046;

  /**
   * The four plusone entries take 0x0047 to 0x004a in name order, right after the last signin text
   * entry.
   */
  public static final int ic_plusone_medium_off_client=0x7f020047;

  public static final int ic_plusone_small_off_client=0x7f020048;

  public static final int ic_plusone_standard_off_client=0x7f020049;

  public static final int ic_plusone_tall_off_client=0x7f02004a;

  /**
   * icon is the only name without an underscore-joined prefix; it holds 0x004b and keeps its
   * alphabetical place between the plusone and powered_by entries.
   */
  public static final int icon=0x7f02004b;

  /**
   * The two powered_by entries close the run at 0x004c and 0x004d, which leaves 0x004e to the
   * out-of-order entry above.
   */
  public static final int powered_by_google_dark=0x7f02004c;

  public static final int powered_by_google_light=0x7f02004d;

}
