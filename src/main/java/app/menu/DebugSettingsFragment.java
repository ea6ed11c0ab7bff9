package app.menu;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import app.analytics.VisibilityHandler;
import app.permission.PermissionHelper;
import app.tabbar.StubPreferenceFragment;

import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;

/**
 * Debug settings: logging to file. The switch is not stored in the shared preferences;
 * PermissionHelper.setFileLogging keeps the value and starts or stops the file log.
 */
public class DebugSettingsFragment extends StubPreferenceFragment {

    public DebugSettingsFragment() {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context context = getPreferenceManager().getContext();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

        SwitchPreferenceCompat fileLogging = new SwitchPreferenceCompat(context);
        fileLogging.setKey("settings_file_logging_enabled");
        fileLogging.setPersistent(false);
        fileLogging.setTitle(StringResourceIds.permission_title_file_logging);
        // Shows the current state from PermissionHelper, since nothing is read from shared
        // preferences.
        fileLogging.setChecked(PermissionHelper.isFileLoggingEnabled());
        fileLogging.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Context ctx = getContext();
                // Without a context the change is refused and the switch keeps its old state.
                if (ctx == null)
                    return false;
                // A SwitchPreferenceCompat reports a Boolean, so the cast holds. The logging level
                // stays as it is; only file logging toggles.
                PermissionHelper.setFileLogging(ctx, (Boolean) newValue, PermissionHelper.getLoggingLevel());
                return true;
            }
        });
        screen.addPreference(fileLogging);

        setPreferenceScreen(screen);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getActivity is null once detached; the cast throws if the host is not a
        // BaseCallActivity.
        BaseCallActivity activity = (BaseCallActivity) getActivity();
        if (activity != null)
            activity.showCallError(ViewIds.Tab_More, StringResourceIds.menu_more_debug_settings_title);
    }

    @Override
    public void onPause() {
        // Must match the value in onResume so the visible state is cleared as it was set.
        VisibilityHandler.setVisibilityState(4194304, false);
        super.onPause();
    }

    @Override
    public void onResume() {
        VisibilityHandler.setVisibilityState(4194304, true);
        super.onResume();
    }
}
