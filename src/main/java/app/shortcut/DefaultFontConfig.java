package app.shortcut;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;

import app.tabbar.TabBarController;
import com.ixsarix.uniphone.UniPhoneLog;
import profile.IPhoneProfile;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The profile used by every customization without one of its own. It has no profile font and no
 * extra shortcuts, and it connects straight to the requested URI.
 */
public class DefaultFontConfig implements IPhoneProfile {

    /**
     * Separators are dropped, so the dialled number holds only dialable characters.
     */
    @Override
    public String formatNumber(String number) {
        return PhoneNumberUtils.stripSeparators(number);
    }

    /**
     * Letters are converted to their keypad digits and separators are dropped.
     */
    @Override
    public String normalizeNumber(String number) {
        return PhoneNumberUtils.normalizeNumber(number);
    }

    /**
     * Keeps the characters that can really be dialled, in order.
     */
    @Override
    public String filterNumber(String number) {
        if (number == null) {
            return "";
        }
        StringBuilder filtered = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (PhoneNumberUtils.isReallyDialable(c)) {
                filtered.append(c);
            }
        }
        return filtered.toString();
    }

    /**
     * The default profile has no font of its own, so views keep their inherited typeface.
     */
    @Override
    public String getFontName(int style) {
        return null;
    }

    @Override
    public HttpURLConnection openConnection(String uri) {
        try {
            return (HttpURLConnection) new URL(uri).openConnection();
        } catch (IOException | ClassCastException e) {
            UniPhoneLog.e("DefaultFontConfig", "openConnection failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The default profile leaves the volume keys to the system.
     */
    @Override
    public int getVolumeKeyMode() {
        return 0;
    }

    @Override
    public void addShortcuts(Activity activity, TabBarController tabBar) {
        // The default profile adds no shortcuts.
    }

    @Override
    public void onCreateShortcuts(Activity activity, Bundle savedInstanceState, TabBarController tabBar) {
        // The default profile has no shortcuts to restore.
    }
}
