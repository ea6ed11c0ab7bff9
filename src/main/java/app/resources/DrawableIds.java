/*
 * Integer resource identifiers for drawables, referenced by name instead of by raw number.
 */
package app.resources;

public final class DrawableIds {
    public static final int abc_vector_test;
    public static final int notification_action_background = 2131231020;
    public static final int notification_bg = 2131231021;
    public static final int notification_bg_low = 2131231022;
    public static final int notification_bg_low_normal = 2131231023;
    public static final int notification_bg_low_pressed = 2131231024;
    public static final int notification_bg_normal = 2131231025;
    public static final int notification_bg_normal_pressed = 2131231026;
    public static final int notification_icon_background = 2131231027;
    public static final int notification_template_icon_bg = 2131231028;
    public static final int notification_template_icon_low_bg = 2131231029;
    public static final int notification_tile_bg = 2131231030;
    public static final int notify_panel_notification_icon_bg = 2131231031;

    static {
        // Assigned in a static initializer, so unlike the other fields this one is not a
        // compile-time constant and is not inlined into classes that read it.
        abc_vector_test = 2131230804;
    }
}
