/*
 * Holds fixed Android resource id values under menu, preference and badge names, so the rest of
 * the code can refer to them.
 */
package com.ixsarix.uniphone;

/**
 * Resource ids used in code.
 */
public final class ResourceIds {

    /**
     * Fields assigned in their declarations are constant variables and can serve as switch case
     * labels; the blank finals assigned in the static block below cannot.
     */
    public static final int preferences_exit = 2131951624;

    public static final int menu_more_empty;
    public static final int menu_more_info;
    public static final int menu_more_preferences;
    public static final int menu_more_settings;
    public static final int menu_more_share;
    public static final int menu_more_sms_settings;

    public static final int preferences_debug_settings;
    public static final int preferences_home_settings;
    public static final int preferences_mobiledata_setting;
    public static final int preferences_sms_settings;
    public static final int preferences_vibrate_in_silent_mode;

    public static final int standalone_badge = 2131951629;
    public static final int standalone_badge_gravity_bottom_end = 2131951630;
    public static final int standalone_badge_gravity_bottom_start = 2131951631;
    public static final int standalone_badge_gravity_top_start = 2131951632;
    public static final int standalone_badge_offset = 2131951633;

    static {
        menu_more_empty = 2131951616;
        menu_more_info = 2131951617;
        menu_more_preferences = 2131951618;
        menu_more_settings = 2131951619;
        menu_more_share = 2131951620;
        menu_more_sms_settings = 2131951621;

        preferences_debug_settings = 2131951623;
        preferences_home_settings = 2131951625;
        preferences_mobiledata_setting = 2131951626;
        preferences_sms_settings = 2131951627;
        preferences_vibrate_in_silent_mode = 2131951628;
    }
}
