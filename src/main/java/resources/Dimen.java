/*
 * Holds 120 named int constants and nothing else; a caller reads a field by name to get a fixed
 * identifier number. The values rise strictly from the first field to the last, so no two fields
 * share a number. They fall into six runs of consecutive integers with unused numbers between the
 * runs. Every field is a compile-time constant, so Java copies its number into each class that
 * reads it. Changing a value here has no effect on already-compiled callers until they are
 * recompiled too.
 */
package resources;

/**
 * Declared final so it cannot be subclassed. Every member is static, so nothing here needs an
 * instance, and there is no state to set up and no call order to keep.
 */
public final class Dimen {

  /**
   * First of 81 consecutive values, 2131165257 through 2131165337, covering every abc_ field. Each
   * field is exactly one above the field before it. A new field placed inside this run has no free
   * number unless every later value in the run shifts up.
   */
  public static final int abc_action_bar_content_inset_material = 2131165257;


  public static final int abc_action_bar_content_inset_with_nav = 2131165258;


  public static final int abc_action_bar_default_height_material = 2131165259;


  public static final int abc_action_bar_default_padding_end_material = 2131165260;


  public static final int abc_action_bar_default_padding_start_material = 2131165261;


  public static final int abc_action_bar_elevation_material = 2131165262;


  public static final int abc_action_bar_icon_vertical_padding_material = 2131165263;


  public static final int abc_action_bar_overflow_padding_end_material = 2131165264;


  public static final int abc_action_bar_overflow_padding_start_material = 2131165265;


  public static final int abc_action_bar_stacked_max_height = 2131165266;


  public static final int abc_action_bar_stacked_tab_max_width = 2131165267;


  public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165268;


  public static final int abc_action_bar_subtitle_top_margin_material = 2131165269;


  public static final int abc_action_button_min_height_material = 2131165270;


  public static final int abc_action_button_min_width_material = 2131165271;


  public static final int abc_action_button_min_width_overflow_material = 2131165272;


  public static final int abc_alert_dialog_button_bar_height = 2131165273;


  public static final int abc_alert_dialog_button_dimen = 2131165274;


  public static final int abc_button_inset_horizontal_material = 2131165275;


  public static final int abc_button_inset_vertical_material = 2131165276;


  public static final int abc_button_padding_horizontal_material = 2131165277;


  public static final int abc_button_padding_vertical_material = 2131165278;


  public static final int abc_cascading_menus_min_smallest_width = 2131165279;


  public static final int abc_config_prefDialogWidth = 2131165280;


  public static final int abc_control_corner_material = 2131165281;


  public static final int abc_control_inset_material = 2131165282;


  public static final int abc_control_padding_material = 2131165283;


  public static final int abc_dialog_corner_radius_material = 2131165284;


  public static final int abc_dialog_fixed_height_major = 2131165285;


  public static final int abc_dialog_fixed_height_minor = 2131165286;


  public static final int abc_dialog_fixed_width_major = 2131165287;


  public static final int abc_dialog_fixed_width_minor = 2131165288;


  public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165289;


  public static final int abc_dialog_list_padding_top_no_title = 2131165290;


  public static final int abc_dialog_min_width_major = 2131165291;


  public static final int abc_dialog_min_width_minor = 2131165292;


  public static final int abc_dialog_padding_material = 2131165293;


  public static final int abc_dialog_padding_top_material = 2131165294;


  public static final int abc_dialog_title_divider_material = 2131165295;


  public static final int abc_disabled_alpha_material_dark = 2131165296;


  public static final int abc_disabled_alpha_material_light = 2131165297;


  public static final int abc_dropdownitem_icon_width = 2131165298;


  public static final int abc_dropdownitem_text_padding_left = 2131165299;


  public static final int abc_dropdownitem_text_padding_right = 2131165300;


  public static final int abc_edit_text_inset_bottom_material = 2131165301;


  public static final int abc_edit_text_inset_horizontal_material = 2131165302;


  public static final int abc_edit_text_inset_top_material = 2131165303;


  public static final int abc_floating_window_z = 2131165304;


  public static final int abc_list_item_height_large_material = 2131165305;


  public static final int abc_list_item_height_material = 2131165306;


  public static final int abc_list_item_height_small_material = 2131165307;


  public static final int abc_list_item_padding_horizontal_material = 2131165308;


  public static final int abc_panel_menu_list_width = 2131165309;


  public static final int abc_progress_bar_height_material = 2131165310;


  public static final int abc_search_view_preferred_height = 2131165311;


  public static final int abc_search_view_preferred_width = 2131165312;


  public static final int abc_seekbar_track_background_height_material = 2131165313;


  public static final int abc_seekbar_track_progress_height_material = 2131165314;


  public static final int abc_select_dialog_padding_start_material = 2131165315;


  public static final int abc_star_big = 2131165316;


  public static final int abc_star_medium = 2131165317;


  public static final int abc_star_small = 2131165318;


  public static final int abc_switch_padding = 2131165319;


  public static final int abc_text_size_body_1_material = 2131165320;


  public static final int abc_text_size_body_2_material = 2131165321;


  public static final int abc_text_size_button_material = 2131165322;


  public static final int abc_text_size_caption_material = 2131165323;


  public static final int abc_text_size_display_1_material = 2131165324;


  public static final int abc_text_size_display_2_material = 2131165325;


  public static final int abc_text_size_display_3_material = 2131165326;


  public static final int abc_text_size_display_4_material = 2131165327;


  public static final int abc_text_size_headline_material = 2131165328;


  public static final int abc_text_size_large_material = 2131165329;


  public static final int abc_text_size_medium_material = 2131165330;


  public static final int abc_text_size_menu_header_material = 2131165331;


  public static final int abc_text_size_menu_material = 2131165332;


  public static final int abc_text_size_small_material = 2131165333;


  public static final int abc_text_size_subhead_material = 2131165334;


  public static final int abc_text_size_subtitle_material_toolbar = 2131165335;


  public static final int abc_text_size_title_material = 2131165336;


  public static final int abc_text_size_title_material_toolbar = 2131165337;


  /**
   * A second run starts here at 2131165370, which is 33 above the last abc_ value (2131165370 -
   * 2131165337 = 33). It covers the seven compat_ fields up to 2131165376. The numbers between the
   * two runs belong to no field in this class.
   */
  public static final int compat_button_inset_horizontal_material = 2131165370;


  public static final int compat_button_inset_vertical_material = 2131165371;


  public static final int compat_button_padding_horizontal_material = 2131165372;


  public static final int compat_button_padding_vertical_material = 2131165373;


  public static final int compat_control_corner_material = 2131165374;


  public static final int compat_notification_large_icon_max_height = 2131165375;


  public static final int compat_notification_large_icon_max_width = 2131165376;


  /**
   * These two fields take 2131165425 and 2131165426, a jump of 49 from 2131165376. The next run
   * starts at 2131165430, so 2131165427 to 2131165429 match no field. A lookup by any of those
   * numbers finds nothing in this class.
   */
  public static final int disabled_alpha_material_dark = 2131165425;


  public static final int disabled_alpha_material_light = 2131165426;


  /**
   * Seven consecutive values, 2131165430 to 2131165436. Only the field name distinguishes the dark
   * and light variants; the numbers carry no such marker.
   */
  public static final int highlight_alpha_material_colored = 2131165430;


  public static final int highlight_alpha_material_dark = 2131165431;


  public static final int highlight_alpha_material_light = 2131165432;


  public static final int hint_alpha_material_dark = 2131165433;


  public static final int hint_alpha_material_light = 2131165434;


  public static final int hint_pressed_alpha_material_dark = 2131165435;


  public static final int hint_pressed_alpha_material_light = 2131165436;


  /**
   * The widest gap in the class comes just before this run: 277, from 2131165436 to 2131165713.
   * The run holds 15 notification_ values and ends at 2131165727.
   */
  public static final int notification_action_icon_size = 2131165713;


  public static final int notification_action_text_size = 2131165714;


  public static final int notification_big_circle_margin = 2131165715;


  public static final int notification_content_margin_start = 2131165716;


  public static final int notification_large_icon_height = 2131165717;


  public static final int notification_large_icon_width = 2131165718;


  public static final int notification_main_column_padding_top = 2131165719;


  public static final int notification_media_narrow_margin = 2131165720;


  public static final int notification_right_icon_size = 2131165721;


  public static final int notification_right_side_padding_top = 2131165722;


  public static final int notification_small_icon_background_padding = 2131165723;


  public static final int notification_small_icon_size_as_large = 2131165724;


  public static final int notification_subtext_size = 2131165725;


  public static final int notification_top_pad = 2131165726;


  public static final int notification_top_pad_large_text = 2131165727;


  /**
   * The last run holds eight tooltip_ values, 2131165749 to 2131165756. It starts 22 above the end
   * of the notification_ run.
   */
  public static final int tooltip_corner_radius = 2131165749;


  public static final int tooltip_horizontal_padding = 2131165750;


  public static final int tooltip_margin = 2131165751;


  public static final int tooltip_precise_anchor_extra_offset = 2131165752;


  public static final int tooltip_precise_anchor_threshold = 2131165753;


  public static final int tooltip_vertical_padding = 2131165754;


  public static final int tooltip_y_offset_non_touch = 2131165755;


  /**
   * 2131165756 is the largest value in this class. It is still below the smallest value in
   * Drawable2, 2131230726, so no number defined here matches any number defined there.
   */
  public static final int tooltip_y_offset_touch = 2131165756;
}
