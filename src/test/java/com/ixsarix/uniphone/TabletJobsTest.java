package com.ixsarix.uniphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The main screen on a tablet: split tabs, details beside the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletJobsTest {
    @Before
    public void startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.ixsarix.uniphone.phone.CallQueue.clearPendingCall();
        org.robolectric.util.ReflectionHelpers.setStaticField(app.calllog.CallLogDatabase.class, "instance", null);
        try {
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder()
                    .setExecutor(new androidx.work.impl.utils.SynchronousExecutor()).build());
        } catch (IllegalStateException alreadyInitialised) {
        }
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_CALL_LOG,
                android.Manifest.permission.WRITE_CALL_LOG, android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.PROCESS_OUTGOING_CALLS, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.POST_NOTIFICATIONS);
        shadowOf((android.os.PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf((android.telephony.SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0)
                        .setNumber("4670000001").setMcc("240").setMnc("01").setDisplayName("Operator").buildSubscriptionInfo());
        android.telephony.TelephonyManager telephony = (android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.LinkProperties link = new android.net.LinkProperties();
        link.setDnsServers(java.util.Collections.singletonList(java.net.InetAddress.getLoopbackAddress()));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        TestProvisioning.provision(app, "4670000001", "");
        Intent bind = new Intent(app, UniPhoneService.class);
        UniPhoneService service = Robolectric.buildService(UniPhoneService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, UniPhoneService.class), service.onBind(bind));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher opens the tablet main screen on a tablet. */
    private UniphoneMainTabletActivity openMain() {
        UniphoneLauncherActivity launcher = Robolectric.buildActivity(UniphoneLauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(UniphoneMainTabletActivity.class.getName(), next.getComponent().getClassName());
        UniphoneMainTabletActivity main = Robolectric.buildActivity(UniphoneMainTabletActivity.class, next).setup().get();
        idle();
        return main;
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(740, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1280, 740);
    }

    /** Taps a tab and returns the page it shows. */
    private static Fragment openTab(UniphoneMainTabletActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        idle();
        layOut(main.viewPager);
        idle();
        return ((MainPagerAdapter) main.viewPager.getAdapter()).findFragment(main.viewPager.getCurrentItem());
    }

    @Test
    public void tabletMainScreenSwitchesTabs() {
        UniphoneMainTabletActivity main = openMain();
        assertTrue(main.tabManager instanceof app.tabbar.TabletTabBar);
        int[] tabs = {ViewIds.Tab_Home, ViewIds.Tab_Keypad, ViewIds.Tab_CallLog, ViewIds.Tab_Contacts, ViewIds.Tab_More};
        Class<?>[] pages = {quickcall.HomeCallFragment.class, app.keypad.KeypadFragment.class,
                app.calllog.CallLogFragment.class, app.contacts.ContactBookFragment.class, app.menu.MenuMoreFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            assertTrue(main.findViewById(tabs[i]).isShown());
            Fragment page = openTab(main, tabs[i]);
            Fragment shown = page instanceof SplitFragment ? ((SplitFragment) page).getMainFragment() : page;
            assertTrue(tabs[i] + " shows " + shown, pages[i].isInstance(shown));
            assertTrue(shown.getView().isShown());
        }
    }

    @Test
    public void settingsOpenBesideTheMoreMenuAndBackClosesThem() {
        UniphoneMainTabletActivity main = openMain();
        SplitFragment more = (SplitFragment) openTab(main, ViewIds.Tab_More);
        ((androidx.preference.PreferenceFragmentCompat) more.getMainFragment()).findPreference("settings").performClick();
        idle();
        layOut(main.viewPager);
        // Landscape: the settings show in the detail pane, next to the menu.
        assertTrue(more.getFragment() instanceof app.menu.SettingsMenuFragment);
        assertTrue(more.getFragment().getView().isShown());
        assertTrue(more.getMainFragment().getView().isShown());
        // The detail pane's close button closes it; the menu stays.
        more.getView().findViewById(ViewIds.backButton).performClick();
        idle();
        assertEquals(null, more.getFragment());
        assertTrue(more.getMainFragment().getView().isShown());
    }

    @Test
    public void quickCallPickerOpensInTheTabletDetailsScreen() throws Exception {
        UniphoneMainTabletActivity main = openMain();
        Fragment home = openTab(main, ViewIds.Tab_Home);
        home.getView().findViewById(ViewIds.editQuickActionButtons).performClick();
        idle();
        layOut(main.viewPager);
        // The quick calls open beside the More menu.
        SplitFragment more = (SplitFragment) ((MainPagerAdapter) main.viewPager.getAdapter()).findFragment(main.viewPager.getCurrentItem());
        assertTrue(more.getFragment() instanceof quickcall.QuickActionsFragment);
        // An empty slot opens the contact picker in the tablet details screen.
        more.getFragment().getView().findViewById(ViewIds.quickAction1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TabletDetailsActivity.class.getName(), next.getComponent().getClassName());
        TabletDetailsActivity picker = Robolectric.buildActivity(TabletDetailsActivity.class, next).setup().get();
        idle();
        assertTrue(picker.getFragment() instanceof quickcall.QuickCallSetupFragment);
        assertTrue(picker.getFragment().getView().isShown());
    }
}
