package com.ixsarix.uniphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** The main screen on a tablet: split tabs, details beside the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletJobsTest {
    @Before
    public void startApp() throws Exception {
        TestProvisioning.startOnWifi(RuntimeEnvironment.getApplication());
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
        assertTrue(main.findViewById(ViewIds.header_status_widget).isShown());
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
        // A screen closed before the service connects still unbinds from it.
        java.util.List<?> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        int before = bound.size();
        Robolectric.buildActivity(UniphoneMainTabletActivity.class, main.getIntent()).create().start().stop().destroy();
        assertEquals(before, bound.size());
    }

    @Test
    public void settingsOpenBesideTheMoreMenuAndBackOrTheTabClosesThem() {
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
        // Tapping the open tab closes the gate phones beside it, and their add action with them.
        ((androidx.preference.PreferenceFragmentCompat) more.getMainFragment()).findPreference("gate_phones").performClick();
        idle();
        View add = main.findViewById(ViewIds.Action_AddPrireFen);
        assertTrue(add.isShown());
        main.findViewById(ViewIds.Tab_More).performClick();
        idle();
        assertEquals(null, more.getFragment());
        assertEquals(View.GONE, add.getVisibility());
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
