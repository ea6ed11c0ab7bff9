package app.menu;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.analytics.VisibilityHandler;
import app.permission.PermissionHelper;
import app.tabbar.StubPreferenceFragment;

import com.ixsarix.uniphone.AppResources;
import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;

/**
 * About page: application name and version, and the about text.
 */
public class AboutFragment extends StubPreferenceFragment {

    public AboutFragment() {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context context = getPreferenceManager().getContext();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

        Preference version = new Preference(context);
        version.setKey("about_version");
        version.setTitle(AppResources.getAppName());
        // The version comes from PermissionHelper.getAppVersionName, not from a preference value.
        version.setSummary(PermissionHelper.getAppVersionName());
        version.setSelectable(false);
        screen.addPreference(version);

        Preference text = new Preference(context);
        text.setKey("about_text");
        // The resource-id overload of setSummary resolves the text against the preference's
        // context.
        text.setSummary(StringResourceIds.about_dialog_text);
        text.setSelectable(false);
        screen.addPreference(text);

        setPreferenceScreen(screen);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getActivity is null once the fragment is detached; the cast throws if the host is not a
        // BaseCallActivity.
        BaseCallActivity activity = (BaseCallActivity) getActivity();
        if (activity != null)
            activity.showCallError(ViewIds.Tab_More, StringResourceIds.menu_more_subinfo_about_title);
    }

    @Override
    public void onPause() {
        // Must match the value set in onResume; it is cleared before super.onPause and set before
        // super.onResume.
        VisibilityHandler.setVisibilityState(2097152, false);
        super.onPause();
    }

    @Override
    public void onResume() {
        VisibilityHandler.setVisibilityState(2097152, true);
        super.onResume();
    }
}
