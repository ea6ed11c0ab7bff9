/*
 * Shows the SMS settings menu as a preference screen and logs what happens on its entries. Every
 * top-level entry gets both a click listener and a change listener. For the notification and
 * delivery-report keys, each listener logs only the current value returned by Csettings. Both
 * listeners return true, so the preference library goes on with its default handling. The screen
 * is rebuilt in onStart, and onResume/onPause toggle this screen's VisibilityHandler flag.
 */
package app.menu;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.analytics.VisibilityHandler;
import app.tabbar.StubPreferenceFragment;
import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.ResourceIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.jni.Csettings;

public class MoreSmsSettingsFragment extends StubPreferenceFragment {
    public MoreSmsSettingsFragment() {
    }

    private Preference.OnPreferenceChangeListener createChangeListener() {
        return new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference iPreference, Object newValue) {
                String key = iPreference.getKey();
                UniPhoneLog.d("MenuMoreSmsSettingsFragment", "onPreferenceChange " + key);

                if (key != null) {
                    // Matched by prefix. newValue itself is never logged; only what Csettings
                    // returns at the moment of the call.
                    if (key.startsWith("settings_sms_is_notifications_enabled")) {
                        UniPhoneLog.d("MenuMoreSmsSettingsFragment", Csettings.isSmsNotificationsEnabled() + "");
                    } else if (key.startsWith("settings_sms_is_delivery_reports_enabled")) {
                        UniPhoneLog.d("MenuMoreSmsSettingsFragment", Csettings.isSmsDeliveryReportsEnabled() + "");
                    }
                }

                // Returning true accepts the change so the library stores newValue; false would
                // keep the old value.
                return true;
            }
        };
    }

    private Preference.OnPreferenceClickListener createClickListener() {
        return new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference iPreference) {
                String key = iPreference.getKey();
                UniPhoneLog.d("MenuMoreSmsSettingsFragment", "onPreferenceClick " + key);

                if (key != null) {
                    // Same logging as the change listener. A tap on a two-state entry may also
                    // fire onPreferenceChange, so one tap can produce both log lines.
                    if (key.startsWith("settings_sms_is_notifications_enabled")) {
                        UniPhoneLog.d("MenuMoreSmsSettingsFragment", Csettings.isSmsNotificationsEnabled() + "");
                    } else if (key.startsWith("settings_sms_is_delivery_reports_enabled")) {
                        UniPhoneLog.d("MenuMoreSmsSettingsFragment", Csettings.isSmsDeliveryReportsEnabled() + "");
                    }
                }

                return true;
            }
        };
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        loadPreferences();
    }

    private PreferenceScreen rootScreen;

    /**
     * Runs from onCreatePreferences and on each onStart; only direct children of "root" receive
     * the two listeners.
     */
    private void loadPreferences() {
        BaseCallActivity activity = (BaseCallActivity) getActivity();
        if (activity != null) {
            activity.showCallError(ViewIds.Tab_More, StringResourceIds.menu_more_sms_settings_title);
        }

        addPreferencesFromResource(ResourceIds.menu_more_sms_settings);

        rootScreen = (PreferenceScreen) findPreference("root");
        if (rootScreen != null) {
            Preference.OnPreferenceClickListener listener = createClickListener();
            Preference.OnPreferenceChangeListener changeListener = createChangeListener();
            // The click and change listener instances are created once per load and shared by all
            // entries.
            for (int i = 0; i < rootScreen.getPreferenceCount(); i++) {
                Preference preference = rootScreen.getPreference(i);

                preference.setOnPreferenceClickListener(listener);
                preference.setOnPreferenceChangeListener(changeListener);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        //add the horizontal dividers to the list in the current fragment
        DividerItemDecoration decoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        getListView().addItemDecoration(decoration);
    }

    @Override
    public void onPause() {
        // Cleared here and set in onResume with the same value, which differs from the share
        // screen's, so the two screens are tracked apart.
        VisibilityHandler.setVisibilityState(262144, false);
        super.onPause();
    }

    @Override
    public void onResume() {
        VisibilityHandler.setVisibilityState(262144, true);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Emptied first so the reload does not add the entries again.
        if (rootScreen != null) {
            rootScreen.removeAll();
        }
        loadPreferences();
    }
}
