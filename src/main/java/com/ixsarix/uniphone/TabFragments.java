/*
 * Maps tab ids to numeric feature ids, and feature ids to new fragment instances, so a tab becomes
 * a fragment by calling getFeatureIdForTab and passing the result to createFragment. Feature ids
 * are plain ints shared by both methods, and any id createFragment doesn't list, including 0,
 * yields an EmptyFragment.
 */
package com.ixsarix.uniphone;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.calllog.CallLogDetailFragment;
import app.calllog.CallLogFragment;
import app.calllog.CallLogFragment2;
import com.ixsarix.uniphone.phone.contacts.ContactsFragment;
import com.ixsarix.uniphone.sms.ConversationInfoFragment;
import com.ixsarix.uniphone.sms.SmsConversationDetailFragment;
import app.contacts.ContactBookFragment;
import quickcall.HomeCallFragment;
import quickcall.QuickActionsFragment;
import quickcall.QuickCallSetupFragment;
import app.keypad.KeypadFragment;
import app.menu.AboutFragment;
import app.menu.AccountFragment;
import app.menu.DebugSettingsFragment;
import app.menu.HomeSettingsFragment;
import app.menu.InfoMenuFragment;
import app.menu.MenuMoreFragment;
import app.menu.MobileDataSettingsFragment;
import app.menu.SettingsMenuFragment;
import app.menu.MoreShareFragment;
import app.menu.MoreSmsSettingsFragment;
import app.menu.PrireFenFragment;
import app.menu.RingtoneFragment;
import app.sms.SmsConversationListFragment;

/**
 * Provides constant CORE Ids for the tab fragments
 */

public abstract class TabFragments {

    /**
     * The call log tab depends on the device: without mobile data support it maps to 23
     * (CallLogFragment2), otherwise to 25 (CallLogFragment). The FeatureManager check runs again
     * on each call.
     */
    public static int getFeatureIdForTab(final Context context, final int tabId) {
        if(tabId == ViewIds.Tab_CallLog) {
            if(FeatureManager.isMobileDataUnsupported(context)) {
                return 23;
            }

            return 25;
        }

        if(tabId == ViewIds.Tab_Home) {
            return 19;
        }

        if(tabId == ViewIds.Tab_Contacts) {
            return 21;
        }

        if(tabId == ViewIds.Tab_Keypad) {
            return 22;
        }

        if(tabId == ViewIds.Tab_More) {
            return 24;
        }

        if(tabId == ViewIds.Tab_SMS) {
            return 20;
        }

        // An unknown tab id returns 0, which createFragment turns into an EmptyFragment through
        // its default case.
        return 0;
    }

    /**
     * Returns a new instance on every call; no fragment is cached or reused, and no arguments are
     * set here.
     */
    public static Fragment createFragment(int feature) {
        switch(feature) {
            case 1:
                return new CallLogDetailFragment();
            case 2:
                return new ContactsFragment();
            case 3:
                return new AccountFragment();
            case 4:
                return new SettingsMenuFragment();
            case 5:
                return new HomeSettingsFragment();
            case 6:
            case 9:
                // Help and terms pages, opened by the info menu with argument "internalwebpage".
                return new HelpFragment();
            case 7:
                return new InfoMenuFragment();
            case 8:
            // The contacts tab (21) and feature 8 share ContactBookFragment, while
            // ContactsFragment is reached only through feature 2.
            case 21:
                return new ContactBookFragment();
            case 10:
                return new SmsConversationDetailFragment();
            case 11:
                return new ConversationInfoFragment();
            case 12:
                return new DebugSettingsFragment();
            case 13:
                return new MobileDataSettingsFragment();
            case 14:
                return new AboutFragment();
            case 15:
                return new MoreShareFragment();
            case 16:
                return new MoreSmsSettingsFragment();
            case 17:
                return new QuickActionsFragment();
            case 18:
                return new QuickCallSetupFragment();
            case 19:
                // 19, 20, 22 and 24 are what getFeatureIdForTab returns for the home, SMS, keypad
                // and more tabs.
                return new HomeCallFragment();
            case 20:
                return new SmsConversationListFragment();
            case 22:
                return new KeypadFragment();
            case 23:
                return new CallLogFragment2();
            case 24:
                return new MenuMoreFragment();
            case 25:
                return new CallLogFragment();
            case 26:
                return new RingtoneFragment();
            case 27:
                return new PrireFenFragment();
            // Covers 0 and any id outside 1 to 27.
            default:
                return new EmptyFragment();
        }
    }

}
