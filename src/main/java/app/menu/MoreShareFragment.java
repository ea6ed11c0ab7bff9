/*
 * Shows the share/invite menu as a preference screen and turns a tap on one of its entries into an
 * outgoing invitation. The entry's key picks the channel by prefix. Email goes through a chooser.
 * SMS either hands a prefilled message to the app's own SMS tab or falls back to the device's
 * messaging app. Two other prefixes open a fixed mobile web page. Each invitation embeds the first
 * number of the current SIM slot, turned into national form when a context is available. The
 * screen is rebuilt in onStart, and onResume/onPause set and clear this screen's VisibilityHandler
 * flag.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.analytics.VisibilityHandler;
import app.settings.SettingsStore;
import app.tabbar.StubPreferenceFragment;
import app.tabbar.TabBarHost;
import com.ixsarix.uniphone.AppResources;
import com.ixsarix.uniphone.DialogParams;
import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.ResourceIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneIntents;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

public class MoreShareFragment extends StubPreferenceFragment {

    public MoreShareFragment() {
    }

    @SuppressLint("StringFormatMatches")
    private Preference.OnPreferenceClickListener createClickListener() {
        // One listener instance is shared by every top-level entry. It always returns true, so the
        // click counts as handled even when the key matches none of the prefixes and nothing
        // happens.
        return new Preference.OnPreferenceClickListener() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public boolean onPreferenceClick(Preference iPreference) {
                UniPhoneLog.d("MenuMoreShareFragment", "onPreferenceClick " + iPreference.getTitle());

                Context context = getContext();

                // Read before the context check, so when the fragment has no context the raw,
                // unformatted number goes into the message.
                String simNumber = SettingsStore.getInstance().getSlot().getMsisdns().get(0);

                if (context != null) {
                    simNumber = PhoneNumber.NumberToNational(context, simNumber, "");
                }

                // Keys are matched with startsWith, so both "email" and "email_invite" take this
                // branch; the first prefix that matches, in this order, wins.
                if (iPreference.getKey().startsWith("email")) {
                    Intent shareIntent = UniPhoneIntents.createEmailIntent();
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(StringResourceIds.invite_friends_email_subject, AppResources.getAppName()));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(StringResourceIds.invite_friends_email_body_text), simNumber));
                    // The chooser lets the user pick among installed email apps, titled from a
                    // string resource.
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(StringResourceIds.menu_more_subshare_email_title)));
                } else if (iPreference.getKey().startsWith("sms")) {
                    // When the app handles SMS itself, the invite opens in its own SMS tab instead
                    // of an external app.
                    if (UniPhoneService.isSmsEnabled()) {
                        BaseCallActivity activity = (BaseCallActivity) getActivity();
                        if (activity != null) {
                            TabBarHost tabBar = activity.getPresenter();
                            if (tabBar != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("Message", String.format(getString(StringResourceIds.invite_contact_sms_body), simNumber));

                                // The tab is selected first and then given the action, with the
                                // prefilled text under the "Message" key. If the activity or its
                                // presenter is missing, the tap does nothing.
                                tabBar.onPageSelected(ViewIds.Tab_SMS);
                                tabBar.onTabAction(ViewIds.Tab_SMS, 10, bundle);
                            }
                        }
                    } else {
                        try {
                            // Add some text to the message.
                            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                            // An empty sms: URI leaves the recipient open for the user to fill in;
                            // the text travels in the sms_body extra.
                            smsIntent.setData(Uri.parse("sms:"));
                            smsIntent.putExtra("sms_body", String.format(getString(StringResourceIds.invite_contact_sms_body), simNumber));
                            startActivity(smsIntent);
                        } catch (ActivityNotFoundException e) {
                            // When no app can handle the SMS intent, a dialog says the device
                            // can't send SMS; it is shown only while a context exists.
                            if (context != null) {
                                DialogParams alert = new DialogParams(context);
                                alert.setMessage(getString(StringResourceIds.invite_contact_device_cant_send_sms));
                                alert.setCancelOnTouchOutside(true);
                                UiUtilities.showDialog(alert);
                            }
                        }
                    }
                } else if (iPreference.getKey().startsWith("facebook")) {
                    // Both web branches open a fixed mobile site through whatever handles
                    // ACTION_VIEW, with no invite text attached.
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                    facebookIntent.setData(Uri.parse("https://m.facebook.com"));
                    startActivity(facebookIntent);
                } else if (iPreference.getKey().startsWith("twitter")) {
                    Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
                    twitterIntent.setData(Uri.parse("https://mobile.twitter.com"));
                    startActivity(twitterIntent);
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
     * Runs from onCreatePreferences and again on every onStart. It inflates the resource, then
     * walks only the direct children of the "root" screen to attach the listener, so nested
     * entries get no listener.
     */
    private void loadPreferences() {
        BaseCallActivity activity = (BaseCallActivity) getActivity();
        if (activity != null) {
            activity.showCallError(ViewIds.Tab_More, StringResourceIds.menu_more_share_title);
        }
        addPreferencesFromResource(ResourceIds.menu_more_share);

        rootScreen = (PreferenceScreen) findPreference("root");
        if (rootScreen != null) {
            Preference.OnPreferenceClickListener listener = createClickListener();
            for (int i = 0; i < rootScreen.getPreferenceCount(); i++) {
                rootScreen.getPreference(i).setOnPreferenceClickListener(listener);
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
        // A vertical divider decoration draws a line between rows; it is added each time the
        // activity is created.
        getListView().addItemDecoration(decoration);
    }

    @Override
    public void onPause() {
        // The same flag value is cleared here and set in onResume, so the tracked state follows
        // whether this screen is in the foreground.
        VisibilityHandler.setVisibilityState(65536, false);
        super.onPause();
    }

    @Override
    public void onResume() {
        VisibilityHandler.setVisibilityState(65536, true);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing first keeps the reload from adding the entries a second time on each start.
        if (rootScreen != null) {
            rootScreen.removeAll();
        }
        loadPreferences();
    }
}
