package app.menu;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.analytics.VisibilityHandler;
import app.settings.SettingsStore;
import app.tabbar.StubPreferenceFragment;
import app.tabbar.TabBarHost;

import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.ResourceIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.ViewIds;

/**
 * The More tab: a list of entries, each opening its screen (a TabFragments feature id) as a detail
 * of the More tab. The entry key names the screen.
 */
public class MenuMoreFragment extends StubPreferenceFragment {

    private PreferenceScreen rootScreen;

    public MenuMoreFragment() {
    }

    /**
     * Feature id of the screen behind an entry key, 0 for an unknown key.
     */
    private static int screenForKey(String key) {
        switch (key) {
            case "account":
                return 3;
            case "settings":
                return 4;
            case "home_settings":
                return 5;
            case "info":
                return 7;
            case "mobile_data":
                return 13;
            case "share":
                return 15;
            case "sms_settings":
                return 16;
            case "ringtone":
                return 26;
            case "gate_phones":
                return 27;
            default:
                return 0;
        }
    }

    private Preference.OnPreferenceClickListener createClickListener() {
        return new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String key = preference.getKey();
                UniPhoneLog.d("MenuMoreFragment", "onPreferenceClick " + key);
                if (key == null)
                    return true;
                int screen = screenForKey(key);
                BaseCallActivity activity = (BaseCallActivity) getActivity();
                if (screen != 0 && activity != null) {
                    TabBarHost navigator = activity.getPresenter();
                    if (navigator != null)
                        navigator.onTabAction(ViewIds.Tab_More, screen, null);
                }
                return true;
            }
        };
    }

    /**
     * Called from onCreatePreferences and again on every onStart; the home entry is shown only
     * while the account has a home tab.
     */
    private void loadPreferences() {
        BaseCallActivity activity = (BaseCallActivity) getActivity();
        if (activity != null)
            activity.showCallError(ViewIds.Tab_More, StringResourceIds.menu_more_app_settings_title);

        addPreferencesFromResource(ResourceIds.menu_more_preferences);

        rootScreen = (PreferenceScreen) findPreference("root");
        if (rootScreen != null) {
            if (!SettingsStore.getInstance().hasHomeTab()) {
                Preference item = rootScreen.findPreference("home_settings");
                if (item != null)
                    rootScreen.removePreference(item);
            }
            Preference.OnPreferenceClickListener listener = createClickListener();
            for (int i = 0; i < rootScreen.getPreferenceCount(); i++)
                rootScreen.getPreference(i).setOnPreferenceClickListener(listener);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        loadPreferences();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        getListView().addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared first, so reloading the resource does not append a second copy of every entry.
        if (rootScreen != null)
            rootScreen.removeAll();
        loadPreferences();
    }

    @Override
    public void onPause() {
        VisibilityHandler.setVisibilityState(131072, false);
        super.onPause();
    }

    @Override
    public void onResume() {
        VisibilityHandler.setVisibilityState(131072, true);
        super.onResume();
    }
}
