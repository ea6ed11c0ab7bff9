/*
 * Maps a numeric tab code to a newly created fragment and a TabSpec holding that fragment, the tab
 * id, the icon and the string resources. Each call builds a fresh fragment, so specs never share
 * one. For known codes, the spec's id comes from the ViewIds tab constants rather than from the
 * incoming code.
 */
package app.tabbar;

import android.annotation.SuppressLint;
import android.content.ContextWrapper;

import androidx.fragment.app.Fragment;

import app.calllog.CallLogFragment;
import app.calllog.CallLogFragment2;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.EmptyFragment;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;
import app.contacts.ContactBookFragment;
import quickcall.HomeCallFragment;
import app.keypad.KeypadFragment;
import app.menu.MenuMoreFragment;
import app.sms.SmsConversationListFragment;

/** Factory class to create a TabSpec object
 * 
 */
public class TabFactory {

    @SuppressLint("SwitchIntDef")
    public static TabSpec create(ContextWrapper a, int id) {
        TabSpec spec = null;
        Fragment f = null;
        switch (id) {
        
        case 19:                        f = new HomeCallFragment();
                                        // The label and content description use the same string
                                        // resource in every known case.
                                        spec = new TabSpec(f, ViewIds.Tab_Home, DrawableRes.ic_home_24dp, StringResourceIds.tab_home, StringResourceIds.tab_home);
                                        break;
        case 20:                        f = new SmsConversationListFragment();
                                        spec = new TabSpec(f, ViewIds.Tab_SMS, DrawableRes.ic_sms_24dp, StringResourceIds.tab_sms, StringResourceIds.tab_sms);
                                        break;
        case 24:                        f = new MenuMoreFragment();
                                        spec = new TabSpec(f, ViewIds.Tab_More, DrawableRes.ic_more_vert_24dp, StringResourceIds.tab_more, StringResourceIds.tab_more);
                                        break;
        case 23:                    f = new CallLogFragment2();
                                        spec = new TabSpec(f, ViewIds.Tab_CallLog, DrawableRes.ic_call_history_24dp, StringResourceIds.tab_call_log,  StringResourceIds.tab_call_log);
                                        break;
        case 21:                    f = new ContactBookFragment();
                                        spec = new TabSpec(f, ViewIds.Tab_Contacts, DrawableRes.ic_contact_24dp, StringResourceIds.tab_contacts, StringResourceIds.tab_contacts);
                                        break;
        case 22:                    f = new KeypadFragment();
                                        spec = new TabSpec(f, ViewIds.Tab_Keypad, DrawableRes.ic_dialpad_24dp, StringResourceIds.tab_phone, StringResourceIds.tab_phone);
                                        break;

        case 25: f = new CallLogFragment();
                spec = new TabSpec(f, ViewIds.Tab_CallLog, DrawableRes.ic_call_history_24dp, StringResourceIds.tab_call_log, StringResourceIds.tab_call_log);
                break;
        // Unknown codes get an EmptyFragment and a spec that keeps the code itself as the tab id,
        // with icon resource 0 and empty_string for both texts.
        default:                        f = new EmptyFragment();
                                        spec = new TabSpec(f, id, 0, StringResourceIds.empty_string, StringResourceIds.empty_string);
        }
        return spec;
    }

}
