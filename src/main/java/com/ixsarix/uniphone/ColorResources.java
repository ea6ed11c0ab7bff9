/*
 * Maps color names to int resource ids through static final fields, with no methods and no mutable
 * state, so callers only read a field and pass its value on to a resource lookup. The fields come
 * in two kinds. Most carry their id in the declaration and are compile-time constants. The other
 * 26 are blank finals that the static block at the end fills in. Both kinds read the same at a
 * call site, but Java treats them differently for switch labels, inlining and class
 * initialization. Declarations follow ASCII name order, and the ids rise in that same order.
 */
package com.ixsarix.uniphone;

/** Color resource ids. */
public final class ColorResources {

    /**
     * A constant variable: it is static, final and initialized with a literal, so javac copies
     * 2131099648 into every class that reads it. Such reads do not initialize this class, and the
     * field may serve as a switch case label. A caller keeps its copied value until it is
     * recompiled, even if the literal here changes. It is the smallest id in the class, and every
     * later declaration carries a larger one.
     */
    public static final int DialogBackgroundColor = 2131099648;

    /**
     * Blank final: it has no initializer, so the static block below must assign it exactly once or
     * the class will not compile. It is not a constant expression, so the compiler rejects case
     * ColorResources.DialogButtonColor but accepts case ColorResources.DialogBackgroundColor. Each
     * read goes through this class at run time and initializes it first. Its value, 2131099649,
     * still falls between the ids of its neighbours.
     */
    public static final int DialogButtonColor;

    /**
     * From here through DialogFrameColor the Dialog names are constants again. Unlike
     * DialogButtonColor, they can be case labels and are inlined into callers.
     */
    public static final int DialogButtonContentColor = 2131099650;

    public static final int DialogButtonDisabledColor = 2131099651;

    public static final int DialogButtonRippleColor = 2131099652;

    public static final int DialogContentColor = 2131099653;

    public static final int DialogFrameColor = 2131099654;

    /**
     * The three QuickAction ids run Background, Empty, Pressed because fields are ordered by name,
     * not by meaning. Their ids, 2131099655 through 2131099657, follow that order.
     */
    public static final int QuickActionBackgroundColor = 2131099655;

    public static final int QuickActionEmptyColor = 2131099656;

    public static final int QuickActionPressedColor = 2131099657;

    /**
     * Comes after the QuickAction ids because 'S' sorts before 'T', and all capitalised names come
     * before the lowercase ones. It is a constant, unlike the three ToggleButton ids that follow.
     */
    public static final int SwitchColorOn = 2131099658;

    /**
     * First of three blank finals assigned in the static block. By name order Dis comes before Off
     * and Off before On, matching ids 2131099659, 2131099660 and 2131099661. None of the three can
     * be a case label, so branching on them needs equality comparisons.
     */
    public static final int ToggleButtonColorDis;

    public static final int ToggleButtonColorOff;

    public static final int ToggleButtonColorOn;

    /**
     * Lowercase names start here. In ASCII every capital letter sorts before every lowercase
     * letter, so ToggleButtonColorOn ends the capitalised run and this id, 2131099662, opens the
     * rest. The underscore sorts between the two ranges, which settles ties further down, such as
     * backgroundSecondaryContentColor coming before background_floating_material_dark.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099662;

    public static final int abc_background_cache_hint_selector_material_light = 2131099663;

    public static final int abc_btn_colored_borderless_text_material = 2131099664;

    public static final int abc_btn_colored_text_material = 2131099665;

    public static final int abc_color_highlight_material = 2131099666;

    public static final int abc_decor_view_status_guard = 2131099667;

    public static final int abc_decor_view_status_guard_light = 2131099668;

    public static final int abc_hint_foreground_material_dark = 2131099669;

    public static final int abc_hint_foreground_material_light = 2131099670;

    public static final int abc_primary_text_disable_only_material_dark = 2131099671;

    public static final int abc_primary_text_disable_only_material_light = 2131099672;

    public static final int abc_primary_text_material_dark = 2131099673;

    public static final int abc_primary_text_material_light = 2131099674;

    public static final int abc_search_url_text = 2131099675;

    public static final int abc_search_url_text_normal = 2131099676;

    public static final int abc_search_url_text_pressed = 2131099677;

    public static final int abc_search_url_text_selected = 2131099678;

    public static final int abc_secondary_text_material_dark = 2131099679;

    public static final int abc_secondary_text_material_light = 2131099680;

    public static final int abc_tint_btn_checkable = 2131099681;

    public static final int abc_tint_default = 2131099682;

    public static final int abc_tint_edittext = 2131099683;

    public static final int abc_tint_seek_thumb = 2131099684;

    public static final int abc_tint_spinner = 2131099685;

    public static final int abc_tint_switch_track = 2131099686;

    public static final int accent_material_dark = 2131099687;

    public static final int accent_material_light = 2131099688;

    public static final int action_text_selector = 2131099689;

    public static final int androidx_core_ripple_material_light = 2131099690;

    public static final int androidx_core_secondary_text_default_material_light = 2131099691;

    /**
     * Only answerCallColor among the three answerCall ids is a blank final; answerCallContentColor
     * and answerCallRippleColor are constants. A switch over all three would compile for those two
     * labels but not for this one, even though all three are read the same way.
     */
    public static final int answerCallColor;

    public static final int answerCallContentColor = 2131099693;

    public static final int answerCallRippleColor = 2131099694;

    public static final int atlas_action_bar_background = 2131099695;

    public static final int atlas_chip_background = 2131099696;

    public static final int atlas_color_dark_blue = 2131099697;

    public static final int atlas_color_primary_blue = 2131099698;

    public static final int atlas_color_primary_gray = 2131099699;

    public static final int atlas_dialog_accent = 2131099700;

    public static final int atlas_dialog_primary = 2131099701;

    public static final int atlas_status_bar_background = 2131099702;

    public static final int atlas_text_white = 2131099703;

    public static final int audio_text_selector = 2131099704;

    /**
     * All three avatar ids are blank finals set in the static block. Reading any of them
     * initializes this class if that has not happened yet. Reading a constant such as
     * audio_text_selector does not.
     */
    public static final int avatarBackgroundColor;

    public static final int avatarBorderColor;

    public static final int avatarContentColor;

    /**
     * backgroundColor, backgroundContentColor, backgroundRippleColor and
     * backgroundSecondaryContentColor are blank finals mixed in with the constants
     * backgroundDarkColor and backgroundLightColor. The mix follows name order (C, C, D, L, R, S),
     * and their ids run from 2131099709 to 2131099714 in that same order.
     */
    public static final int backgroundColor;

    public static final int backgroundContentColor;

    public static final int backgroundDarkColor = 2131099711;

    public static final int backgroundLightColor = 2131099712;

    public static final int backgroundRippleColor;

    public static final int backgroundSecondaryContentColor;

    /**
     * The underscore sorts after every capital letter. That is why this entry, 2131099715, comes
     * after backgroundSecondaryContentColor rather than before backgroundColor.
     */
    public static final int background_floating_material_dark = 2131099715;

    public static final int background_floating_material_light = 2131099716;

    public static final int background_material_dark = 2131099717;

    public static final int background_material_light = 2131099718;

    public static final int bright_foreground_disabled_material_dark = 2131099719;

    public static final int bright_foreground_disabled_material_light = 2131099720;

    public static final int bright_foreground_inverse_material_dark = 2131099721;

    public static final int bright_foreground_inverse_material_light = 2131099722;

    public static final int bright_foreground_material_dark = 2131099723;

    public static final int bright_foreground_material_light = 2131099724;

    public static final int button_material_dark = 2131099725;

    public static final int button_material_light = 2131099726;

    public static final int cardview_dark_background = 2131099727;

    public static final int cardview_light_background = 2131099728;

    public static final int cardview_shadow_end_color = 2131099729;

    public static final int cardview_shadow_start_color = 2131099730;

    public static final int checkbox_themeable_attribute_color = 2131099731;

    /**
     * The ten common_google_signin_btn_text entries sort dark before light. Within each, the bare
     * name comes before its default, disabled, focused and pressed variants, because a name that
     * is a prefix of a longer one compares smaller. So text_dark gets 2131099732 and
     * text_dark_default gets 2131099733.
     */
    public static final int common_google_signin_btn_text_dark = 2131099732;

    public static final int common_google_signin_btn_text_dark_default = 2131099733;

    public static final int common_google_signin_btn_text_dark_disabled = 2131099734;

    public static final int common_google_signin_btn_text_dark_focused = 2131099735;

    public static final int common_google_signin_btn_text_dark_pressed = 2131099736;

    public static final int common_google_signin_btn_text_light = 2131099737;

    public static final int common_google_signin_btn_text_light_default = 2131099738;

    public static final int common_google_signin_btn_text_light_disabled = 2131099739;

    public static final int common_google_signin_btn_text_light_focused = 2131099740;

    public static final int common_google_signin_btn_text_light_pressed = 2131099741;

    public static final int common_google_signin_btn_tint = 2131099742;

    /**
     * Both conversation bubble ids are blank finals, with Me (2131099743) ahead of Them
     * (2131099744) by name order. Code that compares a stored id with either one needs equality
     * tests, not case labels.
     */
    public static final int conversationBubbleColorMe;

    public static final int conversationBubbleColorThem;

    public static final int design_bottom_navigation_shadow_color = 2131099745;

    public static final int design_box_stroke_color = 2131099746;

    public static final int design_dark_default_color_background = 2131099747;

    public static final int design_dark_default_color_error = 2131099748;

    public static final int design_dark_default_color_on_background = 2131099749;

    public static final int design_dark_default_color_on_error = 2131099750;

    public static final int design_dark_default_color_on_primary = 2131099751;

    public static final int design_dark_default_color_on_secondary = 2131099752;

    public static final int design_dark_default_color_on_surface = 2131099753;

    public static final int design_dark_default_color_primary = 2131099754;

    public static final int design_dark_default_color_primary_dark = 2131099755;

    public static final int design_dark_default_color_primary_variant = 2131099756;

    public static final int design_dark_default_color_secondary = 2131099757;

    public static final int design_dark_default_color_secondary_variant = 2131099758;

    public static final int design_dark_default_color_surface = 2131099759;

    public static final int design_default_color_background = 2131099760;

    public static final int design_default_color_error = 2131099761;

    public static final int design_default_color_on_background = 2131099762;

    public static final int design_default_color_on_error = 2131099763;

    public static final int design_default_color_on_primary = 2131099764;

    public static final int design_default_color_on_secondary = 2131099765;

    public static final int design_default_color_on_surface = 2131099766;

    public static final int design_default_color_primary = 2131099767;

    public static final int design_default_color_primary_dark = 2131099768;

    public static final int design_default_color_primary_variant = 2131099769;

    public static final int design_default_color_secondary = 2131099770;

    public static final int design_default_color_secondary_variant = 2131099771;

    public static final int design_default_color_surface = 2131099772;

    public static final int design_error = 2131099773;

    public static final int design_fab_shadow_end_color = 2131099774;

    public static final int design_fab_shadow_mid_color = 2131099775;

    public static final int design_fab_shadow_start_color = 2131099776;

    public static final int design_fab_stroke_end_inner_color = 2131099777;

    public static final int design_fab_stroke_end_outer_color = 2131099778;

    public static final int design_fab_stroke_top_inner_color = 2131099779;

    public static final int design_fab_stroke_top_outer_color = 2131099780;

    public static final int design_icon_tint = 2131099781;

    public static final int design_snackbar_background_color = 2131099782;

    public static final int dim_foreground_disabled_material_dark = 2131099783;

    public static final int dim_foreground_disabled_material_light = 2131099784;

    public static final int dim_foreground_material_dark = 2131099785;

    public static final int dim_foreground_material_light = 2131099786;

    public static final int error_color_material_dark = 2131099787;

    public static final int error_color_material_light = 2131099788;

    public static final int foreground_material_dark = 2131099789;

    public static final int foreground_material_light = 2131099790;

    public static final int helper_text = 2131099791;

    public static final int highlighted_text_material_dark = 2131099792;

    public static final int highlighted_text_material_light = 2131099793;

    public static final int keypad_text_selector = 2131099794;

    public static final int list_action_selector = 2131099795;

    public static final int list_textcolor_selector = 2131099796;

    public static final int material_blue_grey_800 = 2131099797;

    public static final int material_blue_grey_900 = 2131099798;

    public static final int material_blue_grey_950 = 2131099799;

    public static final int material_cursor_color = 2131099800;

    public static final int material_deep_teal_200 = 2131099801;

    public static final int material_deep_teal_500 = 2131099802;

    public static final int material_grey_100 = 2131099803;

    public static final int material_grey_300 = 2131099804;

    /**
     * Numeric suffixes are compared as text, one character at a time. So material_grey_300
     * (2131099804) comes before material_grey_50 (2131099805), which comes before
     * material_grey_600, because '3' < '5' < '6', whatever the size of the numbers.
     */
    public static final int material_grey_50 = 2131099805;

    public static final int material_grey_600 = 2131099806;

    public static final int material_grey_800 = 2131099807;

    public static final int material_grey_850 = 2131099808;

    public static final int material_grey_900 = 2131099809;

    public static final int material_on_background_disabled = 2131099810;

    public static final int material_on_background_emphasis_high_type = 2131099811;

    public static final int material_on_background_emphasis_medium = 2131099812;

    public static final int material_on_primary_disabled = 2131099813;

    public static final int material_on_primary_emphasis_high_type = 2131099814;

    public static final int material_on_primary_emphasis_medium = 2131099815;

    public static final int material_on_surface_disabled = 2131099816;

    public static final int material_on_surface_emphasis_high_type = 2131099817;

    public static final int material_on_surface_emphasis_medium = 2131099818;

    public static final int material_on_surface_stroke = 2131099819;

    public static final int material_slider_active_tick_marks_color = 2131099820;

    public static final int material_slider_active_track_color = 2131099821;

    public static final int material_slider_halo_color = 2131099822;

    public static final int material_slider_inactive_tick_marks_color = 2131099823;

    public static final int material_slider_inactive_track_color = 2131099824;

    public static final int material_slider_thumb_color = 2131099825;

    public static final int material_timepicker_button_background = 2131099826;

    public static final int material_timepicker_button_stroke = 2131099827;

    public static final int material_timepicker_clock_text_color = 2131099828;

    public static final int material_timepicker_clockface = 2131099829;

    public static final int material_timepicker_modebutton_tint = 2131099830;

    public static final int md_btn_selected = 2131099831;

    public static final int md_btn_selected_dark = 2131099832;

    public static final int md_divider_black = 2131099833;

    public static final int md_divider_white = 2131099834;

    public static final int md_edittext_error = 2131099835;

    public static final int md_material_blue_600 = 2131099836;

    public static final int md_material_blue_800 = 2131099837;

    /**
     * menuColor and its four siblings are all constants. Unlike the primary, secondary and
     * negative groups, none of the menu ids depends on the static block.
     */
    public static final int menuColor = 2131099838;

    public static final int menuContentColor = 2131099839;

    public static final int menuDarkColor = 2131099840;

    public static final int menuLightColor = 2131099841;

    public static final int menuRippleColor = 2131099842;

    public static final int mtrl_btn_bg_color_selector = 2131099843;

    public static final int mtrl_btn_ripple_color = 2131099844;

    public static final int mtrl_btn_stroke_color_selector = 2131099845;

    public static final int mtrl_btn_text_btn_bg_color_selector = 2131099846;

    public static final int mtrl_btn_text_btn_ripple_color = 2131099847;

    public static final int mtrl_btn_text_color_disabled = 2131099848;

    public static final int mtrl_btn_text_color_selector = 2131099849;

    public static final int mtrl_btn_transparent_bg_color = 2131099850;

    public static final int mtrl_calendar_item_stroke_color = 2131099851;

    public static final int mtrl_calendar_selected_range = 2131099852;

    public static final int mtrl_card_view_foreground = 2131099853;

    public static final int mtrl_card_view_ripple = 2131099854;

    public static final int mtrl_chip_background_color = 2131099855;

    public static final int mtrl_chip_close_icon_tint = 2131099856;

    public static final int mtrl_chip_surface_color = 2131099857;

    public static final int mtrl_chip_text_color = 2131099858;

    public static final int mtrl_choice_chip_background_color = 2131099859;

    public static final int mtrl_choice_chip_ripple_color = 2131099860;

    public static final int mtrl_choice_chip_text_color = 2131099861;

    public static final int mtrl_error = 2131099862;

    public static final int mtrl_fab_bg_color_selector = 2131099863;

    public static final int mtrl_fab_icon_text_color_selector = 2131099864;

    public static final int mtrl_fab_ripple_color = 2131099865;

    public static final int mtrl_filled_background_color = 2131099866;

    public static final int mtrl_filled_icon_tint = 2131099867;

    public static final int mtrl_filled_stroke_color = 2131099868;

    public static final int mtrl_indicator_text_color = 2131099869;

    public static final int mtrl_navigation_bar_colored_item_tint = 2131099870;

    public static final int mtrl_navigation_bar_colored_ripple_color = 2131099871;

    public static final int mtrl_navigation_bar_item_tint = 2131099872;

    public static final int mtrl_navigation_bar_ripple_color = 2131099873;

    public static final int mtrl_navigation_item_background_color = 2131099874;

    public static final int mtrl_navigation_item_icon_tint = 2131099875;

    public static final int mtrl_navigation_item_text_color = 2131099876;

    public static final int mtrl_on_primary_text_btn_text_color_selector = 2131099877;

    public static final int mtrl_on_surface_ripple_color = 2131099878;

    public static final int mtrl_outlined_icon_tint = 2131099879;

    public static final int mtrl_outlined_stroke_color = 2131099880;

    public static final int mtrl_popupmenu_overlay_color = 2131099881;

    public static final int mtrl_scrim_color = 2131099882;

    public static final int mtrl_tabs_colored_ripple_color = 2131099883;

    public static final int mtrl_tabs_icon_color_selector = 2131099884;

    public static final int mtrl_tabs_icon_color_selector_colored = 2131099885;

    public static final int mtrl_tabs_legacy_text_color_selector = 2131099886;

    public static final int mtrl_tabs_ripple_color = 2131099887;

    public static final int mtrl_text_btn_text_color_selector = 2131099888;

    public static final int mtrl_textinput_default_box_stroke_color = 2131099889;

    public static final int mtrl_textinput_disabled_color = 2131099890;

    public static final int mtrl_textinput_filled_box_default_background_color = 2131099891;

    public static final int mtrl_textinput_focused_box_stroke_color = 2131099892;

    public static final int mtrl_textinput_hovered_box_stroke_color = 2131099893;

    /**
     * negativeColor is the only blank final in the negative group; in the neutral group just
     * below, that role falls to neutralContentColor. Turning a field from one kind into the other
     * means changing the static block too, because a blank final that is left unassigned or
     * assigned twice stops compilation.
     */
    public static final int negativeColor;

    public static final int negativeContentColor = 2131099895;

    public static final int negativeDarkColor = 2131099896;

    public static final int negativeLightColor = 2131099897;

    public static final int negativeRippleColor = 2131099898;

    public static final int neutralColor = 2131099899;

    public static final int neutralContentColor;

    public static final int neutralDarkColor = 2131099901;

    public static final int neutralLightColor = 2131099902;

    public static final int neutralRippleColor = 2131099903;

    public static final int notification_action_color_filter = 2131099904;

    public static final int notification_icon_bg_color = 2131099905;

    public static final int notification_material_background_media_default_color = 2131099906;

    public static final int preference_fallback_accent_color = 2131099907;

    public static final int primaryColor = 2131099908;

    /**
     * primaryContentColor (2131099909) and primaryRippleColor (2131099912) are set in the static
     * block. The primaryColor, primaryDarkColor and primaryLightColor around them are constants
     * that callers inline.
     */
    public static final int primaryContentColor;

    public static final int primaryDarkColor = 2131099910;

    public static final int primaryLightColor = 2131099911;

    public static final int primaryRippleColor;

    public static final int primary_dark_material_dark = 2131099913;

    public static final int primary_dark_material_light = 2131099914;

    public static final int primary_material_dark = 2131099915;

    public static final int primary_material_light = 2131099916;

    public static final int primary_text_default_material_dark = 2131099917;

    public static final int primary_text_default_material_light = 2131099918;

    public static final int primary_text_disabled_material_dark = 2131099919;

    public static final int primary_text_disabled_material_light = 2131099920;

    public static final int radiobutton_themeable_attribute_color = 2131099921;

    /**
     * rejectCallColor follows the same pattern as answerCallColor: the base color of the group is
     * a blank final, and its Content and Ripple companions are constants.
     */
    public static final int rejectCallColor;

    public static final int rejectCallContentColor = 2131099923;

    public static final int rejectCallRippleColor = 2131099924;

    public static final int ripple_material_dark = 2131099925;

    public static final int ripple_material_light = 2131099926;

    /**
     * secondaryColor is assigned later in the static block; the four secondary ids after it are
     * constants.
     */
    public static final int secondaryColor;

    public static final int secondaryContentColor = 2131099928;

    public static final int secondaryDarkColor = 2131099929;

    public static final int secondaryLightColor = 2131099930;

    public static final int secondaryRippleColor = 2131099931;

    public static final int secondary_text_default_material_dark = 2131099932;

    public static final int secondary_text_default_material_light = 2131099933;

    public static final int secondary_text_disabled_material_dark = 2131099934;

    public static final int secondary_text_disabled_material_light = 2131099935;

    /**
     * The three snackbar ids and the two status ids after them form the last run of blank finals
     * before windowBackground. All five fall between 2131099936 and 2131099940 in name order:
     * Action, Background, Text, then Offline, Online.
     */
    public static final int snackbarActionTextColor;

    public static final int snackbarBackgroundColor;

    public static final int snackbarTextColor;

    public static final int statusOfflineColor;

    public static final int statusOnlineColor;

    public static final int switch_thumb_disabled_material_dark = 2131099941;

    public static final int switch_thumb_disabled_material_light = 2131099942;

    public static final int switch_thumb_material_dark = 2131099943;

    public static final int switch_thumb_material_light = 2131099944;

    public static final int switch_thumb_normal_material_dark = 2131099945;

    public static final int switch_thumb_normal_material_light = 2131099946;

    public static final int test_mtrl_calendar_day = 2131099947;

    public static final int test_mtrl_calendar_day_selected = 2131099948;

    public static final int tooltip_background_dark = 2131099949;

    public static final int tooltip_background_light = 2131099950;

    /**
     * The last blank final, 2131099951, assigned by the final statement of the static block.
     */
    public static final int windowBackground;

    public static final int wizardBackgroundColor = 2131099952;

    public static final int wizardContentColor = 2131099953;

    /**
     * Carries the largest id, 2131099954. Together with DialogBackgroundColor at 2131099648 it
     * bounds every id in the class.
     */
    public static final int wizardSpinnerColor = 2131099954;

    static {
        // Runs once, when the class is initialized; the first read of any blank final above
        // triggers that, but reads of the inlined constants do not. Each of the 26 statements
        // stores one literal into one blank final, in declaration order. The order has no effect
        // on the values, but each field must be assigned here exactly once, and the compiler
        // rejects the class if a line is removed and its field is left unassigned.
        DialogButtonColor = 2131099649;
        ToggleButtonColorDis = 2131099659;
        ToggleButtonColorOff = 2131099660;
        ToggleButtonColorOn = 2131099661;
        answerCallColor = 2131099692;
        avatarBackgroundColor = 2131099705;
        avatarBorderColor = 2131099706;
        avatarContentColor = 2131099708;
        backgroundColor = 2131099709;
        backgroundContentColor = 2131099710;
        backgroundRippleColor = 2131099713;
        backgroundSecondaryContentColor = 2131099714;
        conversationBubbleColorMe = 2131099743;
        conversationBubbleColorThem = 2131099744;
        negativeColor = 2131099894;
        neutralContentColor = 2131099900;
        primaryContentColor = 2131099909;
        primaryRippleColor = 2131099912;
        rejectCallColor = 2131099922;
        secondaryColor = 2131099927;
        snackbarActionTextColor = 2131099936;
        snackbarBackgroundColor = 2131099937;
        snackbarTextColor = 2131099938;
        statusOfflineColor = 2131099939;
        statusOnlineColor = 2131099940;
        // Once this last statement completes, all 26 blank finals hold their ids. Because they are
        // final, no later code can reassign them.
        windowBackground = 2131099951;
    }
}
