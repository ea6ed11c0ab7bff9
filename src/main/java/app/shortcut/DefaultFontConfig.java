package app.shortcut;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;

import app.settings.SettingsStore;
import app.tabbar.IconActionButton;
import app.tabbar.TabBarController;
import app.tabbar.TabFactory;
import app.tabbar.TabSpec;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.TabFragments;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.UniPhoneLog;
import profile.IPhoneProfile;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The profile used by every customization without one of its own. It has no profile font, adds
 * the standard tabs, and it connects straight to the requested URI.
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
     * Keeps the characters that can really be dialled, and the keypad's star, in order.
     */
    @Override
    public String filterNumber(String number) {
        if (number == null) {
            return "";
        }
        StringBuilder filtered = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (PhoneNumberUtils.isReallyDialable(c) || c == '\u2217') {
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

    /**
     * Adds the main screen's tabs: Home (when the account has a home tab), Keypad, Call log,
     * Contacts, SMS (when SMS over IP is on) and More.
     */
    @Override
    public void addShortcuts(Activity activity, TabBarController tabBar) {
        List<Integer> features = new ArrayList<>();
        if (SettingsStore.getInstance().hasHomeTab()) {
            features.add(19);
        }
        features.add(22);
        features.add(TabFragments.getFeatureIdForTab(activity, ViewIds.Tab_CallLog));
        features.add(21);
        if (FeatureManager.isSmsOverIp()) {
            features.add(20);
        }
        features.add(24);
        for (int feature : features) {
            TabSpec spec = TabFactory.create(activity, feature);
            tabBar.addItem(new IconActionButton(activity, spec), feature, 1.0f);
        }
    }

    /**
     * A recreated activity has a new, empty tab bar and pager, so the tabs are added again.
     */
    @Override
    public void onCreateShortcuts(Activity activity, Bundle savedInstanceState, TabBarController tabBar) {
        addShortcuts(activity, tabBar);
    }
}
