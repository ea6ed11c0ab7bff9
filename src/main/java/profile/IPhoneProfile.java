package profile;

import android.app.Activity;
import android.os.Bundle;

import app.tabbar.TabBarController;

import java.net.HttpURLConnection;

/**
 * Per-customisation profile chosen by FeatureManager from the customization integer resource:
 * number formatting, the profile font, the HTTP connection factory for the engine and the tab-bar
 * shortcuts.
 */
public interface IPhoneProfile {

    /**
     * Returns the number as it is dialled.
     */
    String formatNumber(String number);

    /**
     * Returns the number in the normalised form used before a VoIP call is prepared.
     */
    String normalizeNumber(String number);

    /**
     * Returns the text shown on the keypad for the typed digits.
     */
    String filterNumber(String number);

    /**
     * Returns the profile font for a Typeface style, or null when the profile has none.
     */
    String getFontName(int style);

    /**
     * Opens the connection for an engine HTTP request; null when it cannot be opened.
     */
    HttpURLConnection openConnection(String uri);

    /**
     * How the volume keys act while the call view is shown: 2 opens the in-call (remote) volume
     * control; any other mode leaves the keys to the system.
     */
    int getVolumeKeyMode();

    /**
     * Adds this profile's shortcuts to the activity's tab bar.
     */
    void addShortcuts(Activity activity, TabBarController tabBar);

    /**
     * savedInstanceState is the activity's saved state Bundle, which is null on a fresh start, as
     * in Activity.onCreate.
     */
    void onCreateShortcuts(Activity activity, Bundle savedInstanceState, TabBarController tabBar);
}
