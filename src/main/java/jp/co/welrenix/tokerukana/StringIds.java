/*
 * Holds 59 named int constants that share the 0x7f08 high half. Their low halves cover 0x0000 to
 * 0x003a, each value used exactly once. Names are listed alphabetically, but the values follow a
 * different order, so neither a field's position nor its neighbours predict its value. Look each
 * one up by name. Each field is a compile-time constant whose value is copied into the classes
 * that read it, so an edit here also needs those classes rebuilt.
 */
package jp.co.welrenix.tokerukana;

public final class StringIds {

  /**
   * app_name comes first in name order but holds 0x0036, near the top of the range.
   */
  public static final int app_name=0x7f080036;

  public static final int com_facebook_choose_friends=0x7f080011;

  /**
   * The dialog login ok-button entry holds 0x0000, the lowest value, even though it is third in
   * the list.
   */
  public static final int com_facebook_dialogloginactivity_ok_button=0x7f080000;

  public static final int com_facebook_internet_permission_error_message=0x7f080015;

  public static final int com_facebook_internet_permission_error_title=0x7f080014;

  /**
   * The liked entry takes 0x0002, while not_liked, listed after it, takes 0x0001; this shows
   * values running against name order.
   */
  public static final int com_facebook_like_button_liked=0x7f080002;

  public static final int com_facebook_like_button_not_liked=0x7f080001;

  public static final int com_facebook_loading=0x7f080013;

  public static final int com_facebook_loginview_cancel_action=0x7f080008;

  public static final int com_facebook_loginview_log_in_button=0x7f080004;

  public static final int com_facebook_loginview_log_out_action=0x7f080007;

  public static final int com_facebook_loginview_log_out_button=0x7f080003;

  public static final int com_facebook_loginview_logged_in_as=0x7f080005;

  public static final int com_facebook_loginview_logged_in_using_facebook=0x7f080006;

  public static final int com_facebook_logo_content_description=0x7f080009;

  public static final int com_facebook_nearby=0x7f080012;

  public static final int com_facebook_picker_done_button_text=0x7f080010;

  public static final int com_facebook_placepicker_subtitle_catetory_only_format=0x7f08000e;

  public static final int com_facebook_placepicker_subtitle_format=0x7f08000d;

  public static final int com_facebook_placepicker_subtitle_were_here_only_format=0x7f08000f;

  /**
   * The five requesterror entries fill 0x0016 to 0x001a, scattered within that block: web_login
   * has the lowest value and permissions the highest.
   */
  public static final int com_facebook_requesterror_password_changed=0x7f080018;

  public static final int com_facebook_requesterror_permissions=0x7f08001a;

  public static final int com_facebook_requesterror_reconnect=0x7f080019;

  public static final int com_facebook_requesterror_relogin=0x7f080017;

  public static final int com_facebook_requesterror_web_login=0x7f080016;

  public static final int com_facebook_tooltip_default=0x7f08001b;

  public static final int com_facebook_usersettingsfragment_log_in_button=0x7f08000a;

  public static final int com_facebook_usersettingsfragment_logged_in=0x7f08000b;

  public static final int com_facebook_usersettingsfragment_not_logged_in=0x7f08000c;

  /**
   * The common_ entries from here to update_title span 0x001c to 0x0032, with values scattered
   * inside the block. For example, enable_button holds 0x0027, above enable_text at 0x0026 and
   * enable_title at 0x0025.
   */
  public static final int common_google_play_services_enable_button=0x7f080027;

  public static final int common_google_play_services_enable_text=0x7f080026;

  public static final int common_google_play_services_enable_title=0x7f080025;

  public static final int common_google_play_services_error_notification_requested_by_msg=0x7f080020;

  public static final int common_google_play_services_install_button=0x7f080024;

  public static final int common_google_play_services_install_text_phone=0x7f080022;

  public static final int common_google_play_services_install_text_tablet=0x7f080023;

  public static final int common_google_play_services_install_title=0x7f080021;

  public static final int common_google_play_services_invalid_account_text=0x7f08002d;

  public static final int common_google_play_services_invalid_account_title=0x7f08002c;

  public static final int common_google_play_services_needs_enabling_title=0x7f08001f;

  public static final int common_google_play_services_network_error_text=0x7f08002b;

  public static final int common_google_play_services_network_error_title=0x7f08002a;

  public static final int common_google_play_services_notification_needs_installation_title=0x7f08001d;

  public static final int common_google_play_services_notification_needs_update_title=0x7f08001e;

  public static final int common_google_play_services_notification_ticker=0x7f08001c;

  public static final int common_google_play_services_unknown_issue=0x7f08002e;

  public static final int common_google_play_services_unsupported_date_text=0x7f080031;

  public static final int common_google_play_services_unsupported_text=0x7f080030;

  public static final int common_google_play_services_unsupported_title=0x7f08002f;

  public static final int common_google_play_services_update_button=0x7f080032;

  public static final int common_google_play_services_update_text=0x7f080029;

  public static final int common_google_play_services_update_title=0x7f080028;

  /**
   * The two signin button-text entries follow at 0x0033 and 0x0034, just after the update button's
   * 0x0032.
   */
  public static final int common_signin_button_text=0x7f080033;

  public static final int common_signin_button_text_long=0x7f080034;

  /**
   * This app-id entry at 0x0038 and lang at 0x0037 again run opposite to their name order.
   */
  public static final int facebook_app_id=0x7f080038;

  public static final int lang=0x7f080037;

  /**
   * notification_full holds 0x003a, the highest value in the class, with notification_title just
   * below it at 0x0039.
   */
  public static final int notification_full=0x7f08003a;

  public static final int notification_title=0x7f080039;

  /**
   * The last listed field takes 0x0035, which fills the gap between the signin texts and
   * app_name's 0x0036.
   */
  public static final int wallet_buy_button_place_holder=0x7f080035;

}
