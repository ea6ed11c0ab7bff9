/*
 * Holds a flat table of named int constants in one final class with no methods, no instances and
 * no mutable state; other code reads a field such as StringResourceIds.yes to get its number. The
 * names run in the order String.compareTo gives, and the values rise with them from 2131755008 to
 * 2131755622, so no two fields share a number. Each field is a static final int set from a
 * literal, which makes it a constant variable in Java. Code that uses one therefore takes the
 * number in at build time instead of looking it up at run time, so a changed value reaches only
 * code that is rebuilt.
 */
package com.ixsarix.uniphone;

/**
 * Declared final and given only static fields, so nothing here is inherited, overridden or tied to
 * an instance, and every member is reached through the class name. Each field is public and final,
 * so any code can read it and none can reassign it. Because every value is a constant expression
 * and all are distinct, any of them can serve as a switch case label. Two of them can share one
 * switch without a duplicate-label error.
 */
public final class StringResourceIds {
  /**
   * First entry of the table, 2131755008. Each later field is exactly one above the field before
   * it, except at four places further down where the step is larger. For example, Back_cDesc, two
   * fields later, holds 2131755008 + 2 = 2131755010. Keeping the values strictly rising is what
   * keeps every number distinct.
   */
  public static final int AddContact_cDesc = 2131755008;

  public static final int AddPrireFen_cDesc = 2131755009;

  public static final int Back_cDesc = 2131755010;

  /**
   * CallDate, CallName, CallNumber and CallTime hold 2131755011 through 2131755014, and their
   * alphabetical and numeric orders agree. Within this class, a test value >= CallDate && value <=
   * CallTime matches exactly these four fields.
   */
  public static final int CallDate = 2131755011;

  public static final int CallName = 2131755012;

  public static final int CallNumber = 2131755013;

  public static final int CallTime = 2131755014;

  /**
   * Call_Info_cDesc sorts ahead of Call_cDesc because, after the shared text Call_, uppercase I
   * (code 73) is lower than lowercase c (code 99). The values follow that order: 2131755015, then
   * 2131755016.
   */
  public static final int Call_Info_cDesc = 2131755015;

  public static final int Call_cDesc = 2131755016;

  public static final int ContactEntry = 2131755017;

  public static final int Edit_cDesc = 2131755018;

  public static final int EraseText_cDesc = 2131755019;

  public static final int Fragment_Empty = 2131755020;

  public static final int HeldName = 2131755021;

  public static final int Invite_cDesc = 2131755022;

  public static final int KeyName = 2131755023;

  public static final int New_SMS_cDesc = 2131755024;

  public static final int OpenGate_cDesc = 2131755025;

  public static final int Search_cDesc = 2131755026;

  public static final int Show_Details_cDesc = 2131755027;

  public static final int Sms_cDesc = 2131755028;

  public static final int SubKeys = 2131755029;

  public static final int Title = 2131755030;

  /**
   * Trashcan_cDesc closes the 24 fields whose names start with an uppercase letter, 2131755008
   * through 2131755031. Every uppercase letter (65 to 90) has a lower code than every lowercase
   * one (97 to 122), so a new name starting with a capital belongs in this block, not among the
   * lowercase names.
   */
  public static final int Trashcan_cDesc = 2131755031;

  /**
   * First lowercase name, continuing straight on from 2131755031. The 27 names beginning abc_ fill
   * 2131755032 through 2131755058 with no break.
   */
  public static final int abc_action_bar_home_description = 2131755032;

  public static final int abc_action_bar_up_description = 2131755033;

  public static final int abc_action_menu_overflow_description = 2131755034;

  public static final int abc_action_mode_done = 2131755035;

  /**
   * abc_activity_chooser_view_see_all precedes abc_activitychooserview_choose_application because,
   * after the shared text abc_activity, the underscore (code 95) is lower than c (code 99).
   */
  public static final int abc_activity_chooser_view_see_all = 2131755036;

  public static final int abc_activitychooserview_choose_application = 2131755037;

  public static final int abc_capital_off = 2131755038;

  public static final int abc_capital_on = 2131755039;

  public static final int abc_menu_alt_shortcut_label = 2131755040;

  public static final int abc_menu_ctrl_shortcut_label = 2131755041;

  public static final int abc_menu_delete_shortcut_label = 2131755042;

  public static final int abc_menu_enter_shortcut_label = 2131755043;

  public static final int abc_menu_function_shortcut_label = 2131755044;

  public static final int abc_menu_meta_shortcut_label = 2131755045;

  public static final int abc_menu_shift_shortcut_label = 2131755046;

  public static final int abc_menu_space_shortcut_label = 2131755047;

  public static final int abc_menu_sym_shortcut_label = 2131755048;

  public static final int abc_prepend_shortcut_label = 2131755049;

  /**
   * abc_search_hint comes before the abc_searchview_ names for the same reason as above: an
   * underscore (95) against v (118).
   */
  public static final int abc_search_hint = 2131755050;

  public static final int abc_searchview_description_clear = 2131755051;

  public static final int abc_searchview_description_query = 2131755052;

  public static final int abc_searchview_description_search = 2131755053;

  public static final int abc_searchview_description_submit = 2131755054;

  public static final int abc_searchview_description_voice = 2131755055;

  public static final int abc_shareactionprovider_share_with = 2131755056;

  public static final int abc_shareactionprovider_share_with_application = 2131755057;

  /**
   * Last abc_ name, at 2131755058. about_dialog_developed_by takes 2131755059 next, and the run of
   * one-apart values that began at the top continues unbroken to
   * clear_text_end_icon_content_description at 2131755129, 122 fields in all.
   */
  public static final int abc_toolbar_collapse_description = 2131755058;

  public static final int about_dialog_developed_by = 2131755059;

  public static final int about_dialog_text = 2131755060;

  /**
   * The action_ names sort after about_ because, at the third character, b (98) is below c (99).
   * They sort before activation_number_dialog because, after the shared text acti, o (111) is
   * below v (118).
   */
  public static final int action_add = 2131755061;

  public static final int action_add_call = 2131755062;

  public static final int action_answer_call = 2131755063;

  public static final int action_call = 2131755064;

  public static final int action_clear = 2131755065;

  public static final int action_close = 2131755066;

  public static final int action_connect = 2131755067;

  public static final int action_continue = 2131755068;

  public static final int action_delete = 2131755069;

  public static final int action_delete_sms = 2131755070;

  public static final int action_deny = 2131755071;

  public static final int action_discard = 2131755072;

  public static final int action_edit = 2131755073;

  public static final int action_exit = 2131755074;

  public static final int action_invite = 2131755075;

  public static final int action_new_sms = 2131755076;

  public static final int action_ok = 2131755077;

  public static final int action_open_sms_conversation = 2131755078;

  public static final int action_reject_call = 2131755079;

  public static final int action_retry = 2131755080;

  public static final int action_save = 2131755081;

  public static final int action_search = 2131755082;

  public static final int action_sms_info = 2131755083;

  public static final int action_transfer = 2131755084;

  /**
   * activation_number_dialog (2131755085) precedes the active_view_ names because its sixth
   * character a (97) is below e (101). The seven active_view_call_state_ fields then hold
   * 2131755086 through 2131755092.
   */
  public static final int activation_number_dialog = 2131755085;

  public static final int active_view_call_state_cs_active = 2131755086;

  public static final int active_view_call_state_handover_to_cs = 2131755087;

  public static final int active_view_call_state_handover_to_voip = 2131755088;

  public static final int active_view_call_state_on_call = 2131755089;

  public static final int active_view_call_state_onhold = 2131755090;

  public static final int active_view_call_state_reconnecting = 2131755091;

  public static final int active_view_call_state_voip_active = 2131755092;

  public static final int androidx_startup = 2131755093;

  public static final int app_fullname = 2131755094;

  public static final int app_name = 2131755095;

  public static final int app_version_to_low_message = 2131755096;

  public static final int app_version_to_low_title = 2131755097;

  /**
   * appbar_scrolling_view_behavior follows every app_ name, since after app the underscore (95)
   * sorts below b (98). It comes before the atlas_ names because p (112) is below t (116).
   */
  public static final int appbar_scrolling_view_behavior = 2131755098;

  public static final int atlas_message_composer_send_button = 2131755099;

  public static final int atlas_message_item_delivered = 2131755100;

  public static final int atlas_text_cell_factory_clipboard_description = 2131755101;

  public static final int atlas_text_cell_factory_copied_to_clipboard = 2131755102;

  public static final int atlas_time_today = 2131755103;

  public static final int atlas_time_yesterday = 2131755104;

  public static final int bottom_sheet_behavior = 2131755105;

  /**
   * bottomsheet_action_expand_halfway sits after bottom_sheet_behavior because, after the shared
   * text bottom, the underscore (95) is below s (115).
   */
  public static final int bottomsheet_action_expand_halfway = 2131755106;

  /**
   * call_canceled through call_log_details_history (2131755107 to 2131755115) all come before the
   * calllog_ names. After call, the first group has an underscore (95) and the second has l (108).
   */
  public static final int call_canceled = 2131755107;

  public static final int call_error_no_media_normal_call = 2131755108;

  public static final int call_error_no_media_test_call = 2131755109;

  public static final int call_header_add_call = 2131755110;

  public static final int call_header_connect = 2131755111;

  public static final int call_log_details_call_type_incoming = 2131755112;

  public static final int call_log_details_call_type_missed = 2131755113;

  public static final int call_log_details_call_type_outgoing = 2131755114;

  public static final int call_log_details_history = 2131755115;

  public static final int calllog_all_calls = 2131755116;

  public static final int calllog_allcalls_empty = 2131755117;

  public static final int calllog_incoming_calls = 2131755118;

  public static final int calllog_incoming_empty = 2131755119;

  public static final int calllog_missed_calls = 2131755120;

  public static final int calllog_missed_empty = 2131755121;

  public static final int calllog_outgoing_calls = 2131755122;

  public static final int calllog_outgoing_empty = 2131755123;

  /**
   * cancel_button follows the calllog_ block because, after ca, n (110) is above l (108). It
   * precedes character_counter_ since a (97) is below h (104).
   */
  public static final int cancel_button = 2131755124;

  public static final int character_counter_content_description = 2131755125;

  public static final int character_counter_overflowed_content_description = 2131755126;

  public static final int character_counter_pattern = 2131755127;

  public static final int chip_text = 2131755128;

  /**
   * clear_text_end_icon_content_description, at 2131755129, is the last field before the first
   * skip in the values.
   */
  public static final int clear_text_end_icon_content_description = 2131755129;

  /**
   * The value steps by two here: the field above holds 2131755129, this one holds 2131755131, and
   * no field in the class holds 2131755130. Offset arithmetic from the top is one short from here
   * on. This field is at zero-based position 122, and 2131755008 + 122 gives 2131755130, not the
   * 2131755131 it holds.
   */
  public static final int common_google_play_services_enable_button = 2131755131;

  public static final int common_google_play_services_enable_text = 2131755132;

  public static final int common_google_play_services_enable_title = 2131755133;

  public static final int common_google_play_services_install_button = 2131755134;

  public static final int common_google_play_services_install_text = 2131755135;

  public static final int common_google_play_services_install_title = 2131755136;

  public static final int common_google_play_services_notification_channel_name = 2131755137;

  public static final int common_google_play_services_notification_ticker = 2131755138;

  public static final int common_google_play_services_unknown_issue = 2131755139;

  public static final int common_google_play_services_unsupported_text = 2131755140;

  public static final int common_google_play_services_update_button = 2131755141;

  public static final int common_google_play_services_update_text = 2131755142;

  public static final int common_google_play_services_update_title = 2131755143;

  public static final int common_google_play_services_updating_text = 2131755144;

  public static final int common_google_play_services_wear_update_text = 2131755145;

  public static final int common_open_on_phone = 2131755146;

  public static final int common_signin_button_text = 2131755147;

  /**
   * common_signin_button_text_long comes after common_signin_button_text because, when one name is
   * a prefix of another, String.compareTo puts the shorter one first.
   */
  public static final int common_signin_button_text_long = 2131755148;

  public static final int config_application_mode = 2131755149;

  public static final int config_changed_title = 2131755150;

  public static final int config_native_mode = 2131755151;

  /**
   * configuration_notification_channel_name follows the three config_ names because, after config,
   * the underscore (95) sorts below u (117). The connection_status_ names follow it because f
   * (102) is below n (110).
   */
  public static final int configuration_notification_channel_name = 2131755152;

  public static final int connection_status_mobile_data = 2131755153;

  public static final int connection_status_offline = 2131755154;

  public static final int connection_status_wifi = 2131755155;

  public static final int contact_book_all_contacts = 2131755156;

  public static final int contact_book_empty = 2131755157;

  public static final int contact_book_land_line_contacts = 2131755158;

  public static final int contact_details_select_number = 2131755159;

  public static final int contact_edit_contact_name = 2131755160;

  public static final int contact_favorite_label = 2131755161;

  public static final int contact_number_type_other = 2131755162;

  /**
   * copy sorts after all contact_ names because, at the third character, n (110) is below p (112).
   */
  public static final int copy = 2131755163;

  public static final int custom_ringtone_default = 2131755164;

  /**
   * Second skip: custom_ringtone_default holds 2131755164 and this field holds 2131755166, so
   * 2131755165 is held by no field. Until the next skip, zero-based position p gives 2131755008 +
   * p + 2. This field sits at position 156, giving 2131755166.
   */
  public static final int dialer_home_name = 2131755166;

  public static final int dialer_test_name = 2131755167;

  public static final int dialer_voicemail_name = 2131755168;

  public static final int dialer_voicemail_number_not_set = 2131755169;

  /**
   * The dialing_view_ names follow dialer_ because, after dial, e (101) is below i (105). The
   * dialog_ names come after them because, after dial, i (105) is below o (111).
   */
  public static final int dialing_view_call_state_cs_dialing = 2131755170;

  public static final int dialing_view_call_state_ended = 2131755171;

  public static final int dialing_view_call_state_outgoing_call = 2131755172;

  public static final int dialing_view_call_state_voip_dialing = 2131755173;

  public static final int dialing_view_call_state_voip_ringing = 2131755174;

  public static final int dialog_application_mode_title = 2131755175;

  /**
   * dialog_application_mode_with_intercept follows dialog_application_mode_title because, after
   * the shared text, t (116) is below w (119).
   */
  public static final int dialog_application_mode_with_intercept = 2131755176;

  public static final int dialog_clear_message = 2131755177;

  public static final int dialog_clear_missed_calls = 2131755178;

  public static final int dialog_invalid_sim_title = 2131755179;

  public static final int dialog_native_mode = 2131755180;

  public static final int dialog_native_mode_title = 2131755181;

  public static final int dialog_negative_button = 2131755182;

  public static final int dialog_neutral_button = 2131755183;

  public static final int dialog_positive_button = 2131755184;

  public static final int dialog_service_blocked_invalid_sim = 2131755185;

  public static final int dialog_service_blocked_permission_revoked = 2131755186;

  public static final int empty_string = 2131755187;

  public static final int error_account_already_logged_in = 2131755188;

  public static final int error_icon_content_description = 2131755189;

  public static final int error_no_internet = 2131755190;

  public static final int error_no_wifi = 2131755191;

  public static final int error_service_not_activated = 2131755192;

  public static final int error_wrong_access_code = 2131755193;

  public static final int expand_button_title = 2131755194;

  /**
   * exposed_dropdown_menu_content_description follows expand_button_title because, after exp, a
   * (97) is below o (111).
   */
  public static final int exposed_dropdown_menu_content_description = 2131755195;

  public static final int fab_transformation_scrim_behavior = 2131755196;

  /**
   * fab_transformation_sheet_behavior, at 2131755197, closes a gap-free run of 32 values that
   * started at 2131755166.
   */
  public static final int fab_transformation_sheet_behavior = 2131755197;

  /**
   * Largest skip: the value jumps from 2131755197 to 2131755205, so the seven numbers 2131755198
   * through 2131755204 belong to no field here. From this point the offset rule is 2131755008 + p
   * + 9. This field sits at zero-based position 188, which gives 2131755008 + 188 + 9 =
   * 2131755205.
   */
  public static final int help_activation_code = 2131755205;

  public static final int help_invalid_code = 2131755206;

  public static final int help_invalid_email = 2131755207;

  public static final int help_invalid_email_msisdn = 2131755208;

  public static final int help_telephone_number_fixed = 2131755209;

  public static final int help_telephone_number_flex = 2131755210;

  /**
   * hide_bottom_view_on_scroll_behavior lies between help_ and hint_: e (101) < i (105) puts it
   * after help_, and d (100) < n (110) puts it before hint_.
   */
  public static final int hide_bottom_view_on_scroll_behavior = 2131755211;

  public static final int hint_activation_code = 2131755212;

  public static final int hint_email = 2131755213;

  public static final int hint_email_msisdn = 2131755214;

  public static final int hint_email_validation = 2131755215;

  public static final int hint_telephone_number = 2131755216;

  public static final int icon = 2131755217;

  /**
   * icon_content_description follows icon because icon is its prefix, and shorter prefixes sort
   * first.
   */
  public static final int icon_content_description = 2131755218;

  public static final int imageview_call_display_image_cDesc = 2131755219;

  public static final int in_your_home_country_when_not_yet_selected = 2131755220;

  /**
   * The incoming_ names follow in_your_home_country_when_not_yet_selected because, after in, the
   * underscore (95) is below c (99).
   */
  public static final int incoming_call_notification_channel_name = 2131755221;

  public static final int incoming_multi_view_hold_answer = 2131755222;

  public static final int incoming_multi_view_ignore = 2131755223;

  public static final int incoming_multi_view_query = 2131755224;

  public static final int incoming_multi_view_release_answer = 2131755225;

  public static final int incoming_view_call_state_cs_incoming = 2131755226;

  public static final int incoming_view_call_state_incoming_call = 2131755227;

  public static final int incoming_view_call_state_voip_incoming = 2131755228;

  public static final int incoming_view_withheld_name = 2131755229;

  public static final int invite_contact_device_cant_send_sms = 2131755230;

  public static final int invite_contact_sms_body = 2131755231;

  public static final int invite_friends_email_body_text = 2131755232;

  public static final int invite_friends_email_subject = 2131755233;

  public static final int item_view_role_description = 2131755234;

  /**
   * launcherIcon_cDesc precedes launcher_name because uppercase I (73) is below the underscore
   * (95). The underscore sits between the uppercase and lowercase letter codes, so a capital after
   * a shared prefix sorts ahead of an underscore there, and a lowercase letter sorts behind it.
   */
  public static final int launcherIcon_cDesc = 2131755235;

  public static final int launcher_name = 2131755236;

  public static final int line_cs_ready = 2131755237;

  public static final int line_disabled = 2131755238;

  public static final int line_enabled_offline = 2131755239;

  /**
   * line_enabled_offline precedes line_enabled_online because, after the shared text on, f (102)
   * is below l (108).
   */
  public static final int line_enabled_online = 2131755240;

  public static final int line_not_ready = 2131755241;

  public static final int line_status_notification_channel_name = 2131755242;

  public static final int line_voip_ready = 2131755243;

  public static final int logo_cDesc = 2131755244;

  public static final int material_clock_display_divider = 2131755245;

  public static final int material_clock_toggle_content_description = 2131755246;

  public static final int material_hour_selection = 2131755247;

  public static final int material_hour_suffix = 2131755248;

  public static final int material_minute_selection = 2131755249;

  public static final int material_minute_suffix = 2131755250;

  public static final int material_motion_easing_accelerated = 2131755251;

  public static final int material_motion_easing_decelerated = 2131755252;

  public static final int material_motion_easing_emphasized = 2131755253;

  public static final int material_motion_easing_linear = 2131755254;

  public static final int material_motion_easing_standard = 2131755255;

  public static final int material_slider_range_end = 2131755256;

  public static final int material_slider_range_start = 2131755257;

  public static final int material_timepicker_am = 2131755258;

  public static final int material_timepicker_clock_mode_description = 2131755259;

  public static final int material_timepicker_hour = 2131755260;

  public static final int material_timepicker_minute = 2131755261;

  public static final int material_timepicker_pm = 2131755262;

  public static final int material_timepicker_select_time = 2131755263;

  public static final int material_timepicker_text_input_mode_description = 2131755264;

  /**
   * The md_ names follow material_ because, at the second character, a (97) is below d (100). The
   * menu_ names follow md_ because d (100) is below e (101).
   */
  public static final int md_back_label = 2131755265;

  public static final int md_cancel_label = 2131755266;

  public static final int md_choose_label = 2131755267;

  public static final int md_custom_label = 2131755268;

  public static final int md_done_label = 2131755269;

  public static final int md_error_label = 2131755270;

  public static final int md_presets_label = 2131755271;

  public static final int md_storage_perm_error = 2131755272;

  public static final int menu_contacts_edit_contact = 2131755273;

  public static final int menu_icon_prirefen = 2131755274;

  public static final int menu_more_account_email_title = 2131755275;

  public static final int menu_more_account_number_label = 2131755276;

  public static final int menu_more_account_number_title = 2131755277;

  public static final int menu_more_account_telephone_error = 2131755278;

  /**
   * menu_more_account_title follows menu_more_account_telephone_error because, after t, e (101) is
   * below i (105).
   */
  public static final int menu_more_account_title = 2131755279;

  public static final int menu_more_activate_sim_locked_summary = 2131755280;

  public static final int menu_more_activate_summary = 2131755281;

  public static final int menu_more_activate_title = 2131755282;

  public static final int menu_more_app_settings_title = 2131755283;

  public static final int menu_more_debug_settings_title = 2131755284;

  public static final int menu_more_empty = 2131755285;

  public static final int menu_more_exit_title = 2131755286;

  public static final int menu_more_ext_account_label = 2131755287;

  public static final int menu_more_ext_account_title = 2131755288;

  public static final int menu_more_gate_phone_auto_empty = 2131755289;

  public static final int menu_more_gate_phone_displayname_hint = 2131755290;

  public static final int menu_more_gate_phone_displayname_label = 2131755291;

  public static final int menu_more_gate_phone_empty = 2131755292;

  public static final int menu_more_gate_phone_name = 2131755293;

  public static final int menu_more_gate_phone_number_hint = 2131755294;

  public static final int menu_more_gate_phone_number_label = 2131755295;

  public static final int menu_more_gate_phone_open_code_hint = 2131755296;

  public static final int menu_more_gate_phone_open_code_label = 2131755297;

  public static final int menu_more_gate_phone_title = 2131755298;

  public static final int menu_more_help_title = 2131755299;

  public static final int menu_more_home_settings_title = 2131755300;

  public static final int menu_more_incoming_calls_title = 2131755301;

  public static final int menu_more_info_title = 2131755302;

  public static final int menu_more_native_mode_title = 2131755303;

  public static final int menu_more_ringtone_title = 2131755304;

  public static final int menu_more_set_callerid_message = 2131755305;

  /**
   * menu_more_settings_title follows menu_more_set_callerid_message because, after set, the
   * underscore (95) is below t (116).
   */
  public static final int menu_more_settings_title = 2131755306;

  public static final int menu_more_share_title = 2131755307;

  public static final int menu_more_sms_settings_title = 2131755308;

  public static final int menu_more_sms_subsettings_delivery_reports_title = 2131755309;

  public static final int menu_more_sms_subsettings_notifications_title = 2131755310;

  public static final int menu_more_sms_subsettings_policy_never_title = 2131755311;

  public static final int menu_more_sms_subsettings_policy_no_cs_network_title = 2131755312;

  public static final int menu_more_sms_subsettings_policy_online_title = 2131755313;

  public static final int menu_more_sms_subsettings_policy_roaming_title = 2131755314;

  public static final int menu_more_sms_subsettings_policy_title = 2131755315;

  public static final int menu_more_sms_subsettings_policy_wifi_only_title = 2131755316;

  /**
   * menu_more_sub_settings_provision_gate_phone sits after the menu_more_sms_ names and before
   * menu_more_subinfo_ because, after sub, the underscore (95) is below every lowercase letter. It
   * is therefore apart from the menu_more_subsettings_ names further down.
   */
  public static final int menu_more_sub_settings_provision_gate_phone = 2131755317;

  public static final int menu_more_subinfo_about_title = 2131755318;

  public static final int menu_more_subinfo_terms_title = 2131755319;

  public static final int menu_more_subringtone_platform = 2131755320;

  public static final int menu_more_subsettings_allow_on_radio_title = 2131755321;

  public static final int menu_more_subsettings_anonymous_info = 2131755322;

  public static final int menu_more_subsettings_anonymous_title = 2131755323;

  public static final int menu_more_subsettings_callerId_title = 2131755324;

  public static final int menu_more_subsettings_homecountry_disabled_summary = 2131755325;

  public static final int menu_more_subsettings_homecountry_title = 2131755326;

  public static final int menu_more_subsettings_intercept_info = 2131755327;

  public static final int menu_more_subsettings_intercept_title = 2131755328;

  public static final int menu_more_subsettings_intercept_warning = 2131755329;

  public static final int menu_more_subsettings_prefered_line_info = 2131755330;

  public static final int menu_more_subsettings_prefered_line_title = 2131755331;

  public static final int menu_more_subshare_email_title = 2131755332;

  public static final int menu_more_subshare_sms_title = 2131755333;

  public static final int menu_more_vibration_title = 2131755334;

  public static final int missed_call_notification_channel_name = 2131755335;

  /**
   * The mtrl_ names follow missed_call_notification_channel_name because, at the second character,
   * i (105) is below t (116).
   */
  public static final int mtrl_badge_numberless_content_description = 2131755336;

  public static final int mtrl_chip_close_icon_content_description = 2131755337;

  public static final int mtrl_exceed_max_badge_number_content_description = 2131755338;

  public static final int mtrl_exceed_max_badge_number_suffix = 2131755339;

  public static final int mtrl_picker_a11y_next_month = 2131755340;

  public static final int mtrl_picker_a11y_prev_month = 2131755341;

  public static final int mtrl_picker_announce_current_selection = 2131755342;

  public static final int mtrl_picker_cancel = 2131755343;

  public static final int mtrl_picker_confirm = 2131755344;

  public static final int mtrl_picker_date_header_selected = 2131755345;

  public static final int mtrl_picker_date_header_title = 2131755346;

  public static final int mtrl_picker_date_header_unselected = 2131755347;

  public static final int mtrl_picker_day_of_week_column_header = 2131755348;

  public static final int mtrl_picker_invalid_format = 2131755349;

  public static final int mtrl_picker_invalid_format_example = 2131755350;

  public static final int mtrl_picker_invalid_format_use = 2131755351;

  public static final int mtrl_picker_invalid_range = 2131755352;

  public static final int mtrl_picker_navigate_to_year_description = 2131755353;

  public static final int mtrl_picker_out_of_range = 2131755354;

  public static final int mtrl_picker_range_header_only_end_selected = 2131755355;

  public static final int mtrl_picker_range_header_only_start_selected = 2131755356;

  public static final int mtrl_picker_range_header_selected = 2131755357;

  public static final int mtrl_picker_range_header_title = 2131755358;

  public static final int mtrl_picker_range_header_unselected = 2131755359;

  public static final int mtrl_picker_save = 2131755360;

  public static final int mtrl_picker_text_input_date_hint = 2131755361;

  public static final int mtrl_picker_text_input_date_range_end_hint = 2131755362;

  public static final int mtrl_picker_text_input_date_range_start_hint = 2131755363;

  public static final int mtrl_picker_text_input_day_abbr = 2131755364;

  public static final int mtrl_picker_text_input_month_abbr = 2131755365;

  public static final int mtrl_picker_text_input_year_abbr = 2131755366;

  public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131755367;

  public static final int mtrl_picker_toggle_to_day_selection = 2131755368;

  public static final int mtrl_picker_toggle_to_text_input_mode = 2131755369;

  public static final int mtrl_picker_toggle_to_year_selection = 2131755370;

  public static final int multi_view_cannot_switch_calls = 2131755371;

  /**
   * multiple_number_select_dialog_no_number follows multi_view_cannot_switch_calls because, after
   * multi, the underscore (95) is below p (112).
   */
  public static final int multiple_number_select_dialog_no_number = 2131755372;

  public static final int multiple_number_select_dialog_title_call_number = 2131755373;

  public static final int multiple_number_select_dialog_title_transfer_number = 2131755374;

  public static final int network_provider_not_enabled = 2131755375;

  public static final int network_status_notification_channel_name = 2131755376;

  public static final int new_app_version_message = 2131755377;

  public static final int new_app_version_title = 2131755378;

  public static final int new_folder = 2131755379;

  public static final int no = 2131755380;

  /**
   * not_set follows no because no is its prefix. Both come after new_folder, since e (101) is
   * below o (111) at the second character.
   */
  public static final int not_set = 2131755381;

  public static final int offline_feedback_content = 2131755382;

  public static final int offline_feedback_footer = 2131755383;

  public static final int offline_help_content = 2131755384;

  public static final int offline_help_footer = 2131755385;

  public static final int offline_terms_content = 2131755386;

  public static final int offline_terms_footer = 2131755387;

  public static final int ok = 2131755388;

  public static final int onhold_view_call_state_cs_onhold = 2131755389;

  public static final int onhold_view_call_state_voip_onhold = 2131755390;

  public static final int onhold_view_retrieving_voip_during_cs_call_not_supported = 2131755391;

  public static final int password_toggle_content_description = 2131755392;

  public static final int path_password_eye = 2131755393;

  /**
   * The two path_password_eye_mask_ names follow path_password_eye through the prefix rule. They
   * precede path_password_strike_through because e (101) is below s (115).
   */
  public static final int path_password_eye_mask_strike_through = 2131755394;

  public static final int path_password_eye_mask_visible = 2131755395;

  public static final int path_password_strike_through = 2131755396;

  /**
   * payment_notification_channel_name follows the path_ names because, at the third character, t
   * (116) is below y (121).
   */
  public static final int payment_notification_channel_name = 2131755397;

  public static final int permission_button_activate = 2131755398;

  public static final int permission_dialog_auto_start = 2131755399;

  public static final int permission_dialog_call_log = 2131755400;

  public static final int permission_dialog_contacts = 2131755401;

  public static final int permission_dialog_file_logging = 2131755402;

  public static final int permission_dialog_ignore_battery_optimization = 2131755403;

  public static final int permission_dialog_launch_app_from_background = 2131755404;

  public static final int permission_dialog_microphone = 2131755405;

  public static final int permission_dialog_notification_on_lock_screen = 2131755406;

  public static final int permission_dialog_phone = 2131755407;

  /**
   * permission_dialog_phone_and_call_log comes right after permission_dialog_phone because the
   * shorter name is its prefix.
   */
  public static final int permission_dialog_phone_and_call_log = 2131755408;

  public static final int permission_dialog_restrict_to_launch = 2131755409;

  public static final int permission_dialog_service_notification = 2131755410;

  public static final int permission_required = 2131755411;

  public static final int permission_required_call_log = 2131755412;

  public static final int permission_required_contacts = 2131755413;

  public static final int permission_title_auto_start = 2131755414;

  public static final int permission_title_call_log = 2131755415;

  public static final int permission_title_contacts = 2131755416;

  public static final int permission_title_file_logging = 2131755417;

  public static final int permission_title_ignore_battery_optimization = 2131755418;

  public static final int permission_title_launch_app_from_background = 2131755419;

  public static final int permission_title_microphone = 2131755420;

  public static final int permission_title_notification_on_lock_screen = 2131755421;

  public static final int permission_title_phone = 2131755422;

  public static final int permission_title_restrict_to_launch = 2131755423;

  public static final int permission_title_service_notification = 2131755424;

  public static final int phone_audio_list_bluetooth_label = 2131755425;

  public static final int phone_audio_list_phone_label = 2131755426;

  public static final int phone_audio_list_speaker_label = 2131755427;

  public static final int phone_audio_list_wired_headset_label = 2131755428;

  public static final int phone_menu_add_call_label = 2131755429;

  public static final int phone_menu_audio_label = 2131755430;

  public static final int phone_menu_connect_label = 2131755431;

  public static final int phone_menu_end_call_label = 2131755432;

  public static final int phone_menu_hide_label = 2131755433;

  public static final int phone_menu_hold_call_label = 2131755434;

  public static final int phone_menu_hold_label = 2131755435;

  public static final int phone_menu_keypad_label = 2131755436;

  public static final int phone_menu_mute_label = 2131755437;

  public static final int phone_menu_open_door_label = 2131755438;

  public static final int phone_menu_opendoor_icon = 2131755439;

  public static final int phone_menu_speaker_label = 2131755440;

  public static final int phone_menu_switch_label = 2131755441;

  public static final int phone_menu_transfer_label = 2131755442;

  public static final int phone_res_access_error = 2131755443;

  public static final int phone_res_authentication_error = 2131755444;

  public static final int phone_res_call_failure = 2131755445;

  public static final int phone_res_failed_to_connect_bluetooth_headset = 2131755446;

  public static final int phone_res_mobile_data_error_test_wifi = 2131755447;

  public static final int phone_res_network_timeout = 2131755448;

  public static final int phone_res_no_ip_address = 2131755449;

  public static final int phone_res_no_ip_address_mobile_data_allowed = 2131755450;

  public static final int phone_res_no_ip_address_mobile_data_disallowed = 2131755451;

  /**
   * phone_res_non_supported_ussd follows all three phone_res_no_ip_address names because, after
   * no, the underscore (95) is below n (110).
   */
  public static final int phone_res_non_supported_ussd = 2131755452;

  public static final int phone_res_number_not_found = 2131755453;

  public static final int phone_res_number_not_reachable = 2131755454;

  public static final int phone_res_payment_required = 2131755455;

  public static final int phone_res_registration_error = 2131755456;

  public static final int phone_res_registration_error_bad_wifi_signal = 2131755457;

  public static final int phone_res_registration_error_check_voip_settings = 2131755458;

  public static final int phone_res_registration_error_net_problem = 2131755459;

  public static final int phone_res_remote_peer_busy = 2131755460;

  public static final int phone_res_service_is_currently_not_available = 2131755461;

  public static final int phone_res_service_is_not_available_during_cell_call = 2131755462;

  public static final int phone_res_unknown_error = 2131755463;

  public static final int phone_res_unregistration_success = 2131755464;

  public static final int phone_res_wifi_error_test_other_wifi = 2131755465;

  public static final int phone_res_wifi_error_test_other_wifi_or_enable_mobile_data = 2131755466;

  public static final int phone_res_wifi_error_test_other_wifi_or_use_mobile_data = 2131755467;

  public static final int phone_res_wrong_dial_string_syntax = 2131755468;

  /**
   * preference_copied, at 2131755469, ends the longest gap-free run: 265 fields starting from
   * 2131755205.
   */
  public static final int preference_copied = 2131755469;

  /**
   * Last skip: 2131755470 is held by no field, and the offset rule becomes 2131755008 + p + 10.
   * This field sits at position 453, giving 2131755471. Its uppercase MSISDN sorts ahead of
   * provisioning_imei_default because M (77) is below i (105).
   */
  public static final int provisioning_MSISDN_default = 2131755471;

  public static final int provisioning_MSISDN_external_default = 2131755472;

  public static final int provisioning_imei_default = 2131755473;

  public static final int provisioning_imsi_default = 2131755474;

  public static final int query_dialing_line_cs = 2131755475;

  public static final int query_dialing_line_text = 2131755476;

  public static final int query_dialing_line_voip = 2131755477;

  public static final int query_dialing_redial_required = 2131755478;

  public static final int query_on_intercept_destination = 2131755479;

  public static final int query_on_intercept_text = 2131755480;

  public static final int quick_call_add_contact = 2131755481;

  public static final int quick_call_alarm_name = 2131755482;

  public static final int quick_call_delete_query = 2131755483;

  public static final int quick_call_list_empty = 2131755484;

  public static final int quick_call_setup_title = 2131755485;

  public static final int registration_error_dialog_cancel = 2131755486;

  public static final int registration_error_dialog_continue = 2131755487;

  public static final int registration_error_dialog_text = 2131755488;

  public static final int remove_button = 2131755489;

  public static final int rpn_validate_button_text = 2131755490;

  public static final int rpn_validate_text = 2131755491;

  public static final int rpn_validation_failed = 2131755492;

  public static final int search_menu_title = 2131755493;

  /**
   * The _dns_server_1_ name precedes _dns_server_2_ because digit 1 (49) is below digit 2 (50).
   */
  public static final int settings_misc_general_dns_server_1_default = 2131755494;

  public static final int settings_misc_general_dns_server_2_default = 2131755495;

  public static final int settings_misc_routing_end_number_with_default = 2131755496;

  public static final int settings_number_conversion_convert_plus_default = 2131755497;

  public static final int settings_number_conversion_national_prefix_default = 2131755498;

  public static final int settings_number_conversion_region_code_default = 2131755499;

  public static final int settings_sip_advanced_dtmf_mode_default = 2131755500;

  public static final int settings_sip_advanced_home_country_default = 2131755501;

  public static final int settings_sip_advanced_transport_mode_default = 2131755502;

  public static final int settings_sip_advanced_transport_srtp_use_default = 2131755503;

  /**
   * transport_ssl_method follows transport_srtp_use because, after s, r (114) is below s (115).
   * Both follow transport_mode, since m (109) is below s (115).
   */
  public static final int settings_sip_advanced_transport_ssl_method_default = 2131755504;

  public static final int settings_sip_advanced_voicemail_number_default = 2131755505;

  public static final int settings_sip_settings_are_empty = 2131755506;

  public static final int settings_sip_sip_auth_user_default = 2131755507;

  public static final int settings_sip_sip_outbound_proxy_default = 2131755508;

  public static final int settings_sip_sip_password_default = 2131755509;

  public static final int settings_sip_sip_proxy_default = 2131755510;

  public static final int settings_sip_sip_user_name_default = 2131755511;

  public static final int settings_sip_xcap_password_default = 2131755512;

  public static final int settings_sip_xcap_root_default = 2131755513;

  public static final int settings_sip_xcap_user_name_default = 2131755514;

  public static final int settings_sms_routing_policy_default = 2131755515;

  public static final int settings_sms_smsc_address_default = 2131755516;

  public static final int settings_vcc_vcc_service_level_default = 2131755517;

  public static final int settings_vcc_vcc_type_default = 2131755518;

  public static final int settings_zon_backup_sip_proxy_default = 2131755519;

  public static final int settings_zon_user_url_default = 2131755520;

  /**
   * sip_server_user_agent_default lies between the settings_ and sms_ names. Second characters e <
   * i < m (101, 105, 109) fix that order.
   */
  public static final int sip_server_user_agent_default = 2131755521;

  public static final int sms_address_already_added = 2131755522;

  /**
   * sms_addressbar_hint follows sms_address_already_added because, after address, the underscore
   * (95) is below b (98).
   */
  public static final int sms_addressbar_hint = 2131755523;

  public static final int sms_addressbar_multi_address_hint = 2131755524;

  public static final int sms_all_messages_empty = 2131755525;

  public static final int sms_bad_address_toast = 2131755526;

  public static final int sms_composer_hint = 2131755527;

  public static final int sms_composer_title = 2131755528;

  public static final int sms_delete_conversation_message = 2131755529;

  public static final int sms_delete_conversation_title = 2131755530;

  public static final int sms_delivered = 2131755531;

  /**
   * sms_delivery_failed follows sms_delivered because, after deliver, e (101) is below y (121).
   */
  public static final int sms_delivery_failed = 2131755532;

  public static final int sms_disabled_hint = 2131755533;

  public static final int sms_draft_discard_message = 2131755534;

  public static final int sms_draft_discard_title = 2131755535;

  public static final int sms_draft_messages = 2131755536;

  public static final int sms_failed_messages = 2131755537;

  public static final int sms_incomplete_text_part = 2131755538;

  public static final int sms_incomplete_title = 2131755539;

  public static final int sms_mark_all = 2131755540;

  public static final int sms_notification_channel_name = 2131755541;

  public static final int sms_offline_hint = 2131755542;

  public static final int sms_select_contact_toast = 2131755543;

  public static final int status_bar_notification_info_overflow = 2131755544;

  public static final int subscription_id = 2131755545;

  /**
   * summary_collapsed_preference_list follows subscription_id because, after su, b (98) is below m
   * (109). Both follow status_bar_notification_info_overflow, since t (116) is below u (117).
   */
  public static final int summary_collapsed_preference_list = 2131755546;

  public static final int tab_call_log = 2131755547;

  public static final int tab_contacts = 2131755548;

  public static final int tab_home = 2131755549;

  public static final int tab_more = 2131755550;

  public static final int tab_phone = 2131755551;

  /**
   * tab_sms ends the six tab_ fields, which hold 2131755547 through 2131755552.
   */
  public static final int tab_sms = 2131755552;

  public static final int transfer_view_call_has_been_transferred = 2131755553;

  public static final int transfer_view_call_state_call_transfer = 2131755554;

  public static final int transfer_view_perform_button_text_transfer_call = 2131755555;

  public static final int uniphone_service_cell_operator_unknown = 2131755556;

  /**
   * v7_preference_off precedes vendor_name because digit 7 (55) sorts below every letter.
   */
  public static final int v7_preference_off = 2131755557;

  public static final int v7_preference_on = 2131755558;

  public static final int vendor_name = 2131755559;

  public static final int voicemail = 2131755560;

  /**
   * The voip_ names follow voicemail because, after voi, c (99) is below p (112).
   */
  public static final int voip_registration_error = 2131755561;

  public static final int voip_test_call_number = 2131755562;

  public static final int welcome_text = 2131755563;

  public static final int welcome_title = 2131755564;

  public static final int wizard_account_done_message_applicationmode_device = 2131755565;

  public static final int wizard_account_done_message_applicationmode_sms_device = 2131755566;

  public static final int wizard_account_done_message_nativemode_device = 2131755567;

  public static final int wizard_account_done_message_nativemode_sms_device = 2131755568;

  public static final int wizard_account_done_message_wifionlymode_device = 2131755569;

  public static final int wizard_account_done_message_wifionlymode_sms_device = 2131755570;

  public static final int wizard_account_done_title = 2131755571;

  public static final int wizard_account_step_description = 2131755572;

  public static final int wizard_account_title = 2131755573;

  /**
   * wizard_action_reactivate follows the wizard_account_ names because, after ac, c (99) is below
   * t (116).
   */
  public static final int wizard_action_reactivate = 2131755574;

  public static final int wizard_activate_register_btn = 2131755575;

  /**
   * wizard_activating_title follows wizard_activate_register_btn because, after activat, e (101)
   * is below i (105).
   */
  public static final int wizard_activating_title = 2131755576;

  public static final int wizard_confirm_terms_and_conditions = 2131755577;

  public static final int wizard_default_sim_title = 2131755578;

  public static final int wizard_email_account_step_description = 2131755579;

  public static final int wizard_email_code_title = 2131755580;

  public static final int wizard_email_external_account_title = 2131755581;

  public static final int wizard_email_internal_account_title = 2131755582;

  public static final int wizard_email_lost_activation_code = 2131755583;

  public static final int wizard_email_msisdn_text = 2131755584;

  public static final int wizard_email_msisdn_title = 2131755585;

  public static final int wizard_email_sign_up_done = 2131755586;

  public static final int wizard_email_sign_up_exist = 2131755587;

  public static final int wizard_email_sign_up_text = 2131755588;

  public static final int wizard_email_sign_up_validation = 2131755589;

  /**
   * wizard_emailcode_step_description follows every wizard_email_ name because, after email, the
   * underscore (95) is below c (99).
   */
  public static final int wizard_emailcode_step_description = 2131755590;

  public static final int wizard_huawei_protected_apps = 2131755591;

  public static final int wizard_huawei_protected_apps_button = 2131755592;

  public static final int wizard_huawei_protected_apps_title = 2131755593;

  public static final int wizard_in_flight_mode_with_sms_activation = 2131755594;

  public static final int wizard_lost_account = 2131755595;

  public static final int wizard_lost_email = 2131755596;

  public static final int wizard_no_valid_sim_instruction = 2131755597;

  public static final int wizard_no_valid_sim_title = 2131755598;

  public static final int wizard_or_divider = 2131755599;

  public static final int wizard_provision_response_auth_setup_error = 2131755600;

  public static final int wizard_provision_response_blocked_number = 2131755601;

  public static final int wizard_provision_response_blocked_sms = 2131755602;

  public static final int wizard_provision_response_foregin_number = 2131755603;

  public static final int wizard_provision_response_invalid_sim = 2131755604;

  public static final int wizard_provision_response_invalid_sms = 2131755605;

  public static final int wizard_provision_response_no_sms = 2131755606;

  /**
   * The wizard_provisioning_ names follow the wizard_provision_response_ names because, after
   * provision, the underscore (95) is below i (105).
   */
  public static final int wizard_provisioning_deactivated_sim_moved = 2131755607;

  public static final int wizard_provisioning_failed = 2131755608;

  public static final int wizard_provisioning_failed_wrong_device = 2131755609;

  public static final int wizard_provisioning_title = 2131755610;

  public static final int wizard_reactivate_account_text = 2131755611;

  public static final int wizard_reactivate_account_title = 2131755612;

  public static final int wizard_shop_btn = 2131755613;

  public static final int wizard_shop_text = 2131755614;

  public static final int wizard_sim_validation_title = 2131755615;

  public static final int wizard_smscode_invalid_server_response = 2131755616;

  public static final int wizard_smscode_step_description = 2131755617;

  public static final int wizard_smscode_title = 2131755618;

  public static final int wizard_smscode_validation = 2131755619;

  public static final int wizard_validating_title = 2131755620;

  public static final int wizard_version = 2131755621;

  /**
   * Last field, at 2131755622. The range from 2131755008 to here spans 615 numbers but holds 605
   * fields, because the four skips leave 1 + 1 + 7 + 1 = 10 numbers unheld. A field appended at
   * 2131755623 would still fit in int, whose maximum of 2147483647 leaves 15728025 values above
   * this one.
   */
  public static final int yes = 2131755622;
}
