/*
 * Builds the view-backed button for an action id. It picks the button class and pairs each id with
 * an icon, a visible label and a content-description resource. Most ids yield an icon-and-label
 * button. The search action depends on whether the host's tab bar is visible, and the search-field
 * action yields a bare text field. The host is consulted only in that search case. Every branch,
 * including the fallback, constructs a button, so create never returns null.
 */
package app.tabbar;

import android.app.Activity;

import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;

public class ActionButtonFactory {
    /**
     * The declared return type is ActionItem, so callers that need the text field of the search or
     * search-field buttons must cast to EditableActionItem.
     */
    public static ActionItem create(Activity activity, TabBarHost host, int id) {
        ActionItem v;
        // Delete and DeleteSmsConversation share the trashcan icon and content description and
        // differ only in label.
        if (id == ViewIds.Action_Delete) {
            v = new IconActionButton(
                    activity,
                    id,
                    DrawableRes.ic_delete_24dp,
                    StringResourceIds.action_clear,
                    StringResourceIds.Trashcan_cDesc);
        } else if (id == ViewIds.Action_AddContact
                || id == ViewIds.Action_AddCallContact) {
            // One setup serves both add-contact ids; the view still receives whichever id was
            // passed, so their clicks remain distinguishable by id.
            v = new IconActionButton(
                    activity,
                    id,
                    DrawableRes.ic_contact_add_24dp,
                    StringResourceIds.action_add,
                    StringResourceIds.AddContact_cDesc);

        } else if (id == ViewIds.Action_Search) {
            // With the tab bar visible, search gets an icon button with an expandable text field;
            // otherwise it gets a plain icon button, so the same id can produce two classes.
            if (host.isTabBarVisible()) {
                // action_search is passed twice: once as the label and once as the field's hint.
                v = new IconEditActionButton(
                        activity,
                        id,
                        DrawableRes.ic_search_24dp,
                        StringResourceIds.action_search,
                        StringResourceIds.action_search,
                        StringResourceIds.Search_cDesc);

            } else {
                v = new IconActionButton(
                        activity,
                        id,
                        DrawableRes.ic_search_24dp,
                        StringResourceIds.action_search,
                        StringResourceIds.Search_cDesc);
            }
        } else if (id == ViewIds.Action_SearchField) {
            // Search_cDesc serves as both this field's type and its content description.
            v = new TextEditActionButton(
                    activity,
                    id,
                    StringResourceIds.Search_cDesc);
        } else if (id == ViewIds.Action_Invite) {
            v = new IconActionButton(
                    activity,
                    id,
                    DrawableRes.ic_share_24dp,
                    StringResourceIds.action_invite,
                    StringResourceIds.Invite_cDesc);
        } else if (id == ViewIds.Action_Edit) {
            v = new IconActionButton(
                    activity,
                    id,
                    DrawableRes.ic_edit_24dp,
                    StringResourceIds.action_edit,
                    StringResourceIds.Edit_cDesc);
        } else if (id == ViewIds.Action_NewSmsConversation) {
            // Shares the edit icon with Action_Edit and Action_AddPrireFen; only text and
            // description differ.
            v = new IconActionButton(
                    activity,
                    id,
                    DrawableRes.ic_edit_24dp,
                    StringResourceIds.action_new_sms,
                    StringResourceIds.New_SMS_cDesc);
        } else if (id == ViewIds.Action_DeleteSmsConversation) {
            v = new IconActionButton(
                    activity,
                    id,
                    DrawableRes.ic_delete_24dp,
                    StringResourceIds.action_delete_sms,
                    StringResourceIds.Trashcan_cDesc);
        } else if (id == ViewIds.Action_Cancel) {
            // Cancel, Info and CallBack reuse one string as both label and content description.
            v = new IconActionButton(
                    activity,
                    id,
                    DrawableRes.ic_close_24dp,
                    StringResourceIds.cancel_button,
                    StringResourceIds.cancel_button);
        } else if (id == ViewIds.Action_Info) {
            v = new IconActionButton(
                    activity,
                    id,
                    DrawableRes.ic_info_24dp,
                    StringResourceIds.action_sms_info,
                    StringResourceIds.action_sms_info);
        } else if (id == ViewIds.Action_CallBack) {
            v = new IconActionButton(
                    activity,
                    id,
                    DrawableRes.ic_phone_24dp,
                    StringResourceIds.action_call,
                    StringResourceIds.action_call);
        }
        else if (id == ViewIds.Action_SmsBack) {
            v = new IconActionButton(
                    activity,
                    id,
                    DrawableRes.ic_sms_24dp,
                    StringResourceIds.action_open_sms_conversation,
                    StringResourceIds.New_SMS_cDesc);
        }
        else if (id == ViewIds.Action_AddPrireFen) {
            v = new IconActionButton(
                    activity,
                    id,
                    DrawableRes.ic_edit_24dp,
                    StringResourceIds.action_add,
                    StringResourceIds.AddPrireFen_cDesc);
        } else {
            // Fallback for unmatched ids: a close icon with empty_string as label and description,
            // still tagged with the given id.
            v = new IconActionButton(
                    activity,
                    id,
                    DrawableRes.ic_close_24dp,
                    StringResourceIds.empty_string,
                    StringResourceIds.empty_string);
        }
        return v;
    }

}
