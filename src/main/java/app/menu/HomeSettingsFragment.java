package app.menu;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.analytics.VisibilityHandler;
import app.tabbar.StubPreferenceFragment;
import app.tabbar.TabBarHost;

import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;

/**
 * Home tab settings: the entry opens the quick call editor (screen 17) as a detail of the More
 * tab.
 */
public class HomeSettingsFragment extends StubPreferenceFragment {

    public HomeSettingsFragment() {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The screen is built in code, so there is no preference XML to keep in step with.
        Context context = getPreferenceManager().getContext();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

        Preference quickActions = new Preference(context);
        quickActions.setKey("quick_actions");
        quickActions.setTitle(R.string.tabs_edit_quick_calls);
        quickActions.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // getActivity() is null once the fragment is detached; the click then does
                // nothing.
                BaseCallActivity activity = (BaseCallActivity) getActivity();
                if (activity != null) {
                    TabBarHost navigator = activity.getPresenter();
                    if (navigator != null)
                        navigator.onTabAction(ViewIds.Tab_More, 17, null);
                }
                // The click always counts as handled, whether or not navigation happened.
                return true;
            }
        });
        screen.addPreference(quickActions);

        setPreferenceScreen(screen);
    }

    @Override
    public void onStart() {
        super.onStart();
        BaseCallActivity activity = (BaseCallActivity) getActivity();
        if (activity != null)
            activity.showCallError(ViewIds.Tab_More, StringResourceIds.menu_more_home_settings_title);
    }

    @Override
    public void onPause() {
        // The same flag is set in onResume and cleared in onPause, so it is true only while this
        // screen is resumed.
        VisibilityHandler.setVisibilityState(8388608, false);
        super.onPause();
    }

    @Override
    public void onResume() {
        VisibilityHandler.setVisibilityState(8388608, true);
        super.onResume();
    }
}
