package app.menu;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.analytics.VisibilityHandler;
import app.settings.AccountSettings;
import app.settings.SettingsStore;
import app.tabbar.StubPreferenceFragment;

import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;

/**
 * Account details: the account's own number in display form.
 */
public class AccountFragment extends StubPreferenceFragment {

    public AccountFragment() {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context context = getPreferenceManager().getContext();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

        // Read once when the screen is built; a number changed while the page is shown is not
        // reflected.
        AccountSettings account = SettingsStore.getInstance().getSlot();
        Preference number = new Preference(context);
        number.setKey("account_number");
        number.setTitle(StringResourceIds.menu_more_account_number_title);
        // With no account slot the summary is left empty.
        number.setSummary(account != null ? account.getFormattedNumber(context) : "");
        number.setSelectable(false);
        screen.addPreference(number);

        setPreferenceScreen(screen);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getActivity is null once detached; the cast throws if the host is not a
        // BaseCallActivity.
        BaseCallActivity activity = (BaseCallActivity) getActivity();
        if (activity != null)
            activity.showCallError(ViewIds.Tab_More, StringResourceIds.menu_more_account_title);
    }

    @Override
    public void onPause() {
        // Must match the value in onResume so the visible state is cleared as it was set.
        VisibilityHandler.setVisibilityState(524288, false);
        super.onPause();
    }

    @Override
    public void onResume() {
        VisibilityHandler.setVisibilityState(524288, true);
        super.onResume();
    }
}
