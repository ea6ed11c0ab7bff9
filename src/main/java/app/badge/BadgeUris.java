package app.badge;

import android.net.Uri;

/**
 * Content URIs of launcher badge providers.
 */
public final class BadgeUris {

    /** The Sony Home launcher's badge table (columns badge_count, package_name, activity_name). */
    public static final Uri badgeUri = Uri.parse("content://com.sonymobile.home.resourceprovider/badge");

    /**
     * Only holds constants; it is never instantiated.
     */
    private BadgeUris() {
    }
}
