package app.menu;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import app.analytics.VisibilityHandler;
import app.permission.PermissionHelper;
import app.tabbar.StubPreferenceFragment;

import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;

/**
 * Mobile data setting: whether calls may use the mobile data network. The switch writes the
 * shared preference settings_sip_advanced_allow_3g_sip, which SettingsMonitor applies.
 */
public class MobileDataSettingsFragment extends StubPreferenceFragment {

    public MobileDataSettingsFragment() {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context context = getPreferenceManager().getContext();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

        SwitchPreferenceCompat allowMobileData = new SwitchPreferenceCompat(context);
        allowMobileData.setKey("settings_sip_advanced_allow_3g_sip");
        allowMobileData.setTitle(StringResourceIds.menu_more_subsettings_allow_on_radio_title);
        // A default value is used only while the key has no stored value, so this reflects the
        // current permission only on first use.
        allowMobileData.setDefaultValue(PermissionHelper.isSip3gAllowed());
        screen.addPreference(allowMobileData);

        // The switch persists itself under its key; nothing here reacts to changes.
        setPreferenceScreen(screen);
    }

    @Override
    public void onStart() {
        super.onStart();
        BaseCallActivity activity = (BaseCallActivity) getActivity();
        if (activity != null)
            activity.showCallError(ViewIds.Tab_More, StringResourceIds.menu_more_subsettings_allow_on_radio_title);
    }

    @Override
    public void onPause() {
        // Set in onResume and cleared in onPause, so the flag is true only while this screen is
        // resumed.
        VisibilityHandler.setVisibilityState(16777216, false);
        super.onPause();
    }

    @Override
    public void onResume() {
        VisibilityHandler.setVisibilityState(16777216, true);
        super.onResume();
    }
}
