/*
 * Shows the SMS conversation list on the SMS tab, with an empty view, an offline banner and new
 * and delete actions in the tab bar. onCreateView inflates rootView and listens for preference
 * changes. onActivityCreated then binds the list, hands this fragment to UniPhoneService through
 * sendSmsMessage (retrying every 100 ms until the service exists), fills the banner and adds the
 * actions. SmsEventListener callbacks add or update messages in the list and refresh the empty
 * state. The first press of the delete action enters selection mode and a second press asks before
 * deleting; back, Cancel and No leave that mode.
 */
package app.sms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.ixsarix.uniphone.DialogParams;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.sms.Conversation;
import com.ixsarix.uniphone.sms.atlas.AtlasSmsConversationsRecyclerView;
import com.ixsarix.uniphone.wrappers.Contact;

import app.tabbar.ActionButtonFactory;
import app.tabbar.ActionItem;
import app.tabbar.StubFragment;
import app.tabbar.TabBarHost;
import app.settings.SettingsStore;
import app.settings.SimController;
import app.network.SipRegisterManager;
import app.analytics.VisibilityHandler;
import com.ixsarix.uniphone.jni.Csettings;
import app.permission.PermissionHelper;
import app.contacts.ContactsLookup;
import app.sms.list.ConversationAdapter;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class SmsConversationListFragment extends StubFragment implements SmsEventListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Tab bar presenter taken from the host activity in onActivityCreated; action items, tab
     * actions and item visibility all go through it.
     */
    private TabBarHost navigator = null;
    /**
     * Bound from rootView by setupConversationList and replaced only when rootView holds a
     * different list object, so a reused list keeps its adapter and click listener.
     */
    private AtlasSmsConversationsRecyclerView conversationsList = null;
    private BaseCallActivity host;
    private View emptyView;
    /**
     * Looked up again on each updateOfflineBanner call so it follows the current rootView.
     */
    private View offlineBanner;
    /**
     * Inflated in onCreateView; every later findViewById in this class reads from it, so those
     * methods need onCreateView to have run.
     */
    private View rootView;

    /**
     * Adds the new and delete conversation actions to the SMS tab, both visible; does nothing when
     * the fragment has no activity.
     */
    private void addConversationActions() {
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }

        ActionItem actionItem = ActionButtonFactory.create(context, navigator, R.id.Action_NewSmsConversation);
        navigator.onTabAdded(actionItem, R.id.Tab_SMS, false);
        navigator.onItemChanged(actionItem, false);
        navigator.setItemVisibility(R.id.Action_NewSmsConversation, View.VISIBLE);

        actionItem = ActionButtonFactory.create(context, navigator, R.id.Action_DeleteSmsConversation);
        navigator.onTabAdded(actionItem, R.id.Tab_SMS, false);
        navigator.onItemChanged(actionItem, false);
        navigator.setItemVisibility(R.id.Action_DeleteSmsConversation, View.VISIBLE);
    }

    /**
     * Binds the list and the offline banner views. Only the list wiring sits inside the identity
     * guard; the banner lines after it run on every call.
     */
    private void setupConversationList() {
        // The identity check avoids redoing setUpAdapter and the click listener while rootView
        // still holds the same list view.
        if (conversationsList == null || conversationsList != rootView.findViewById(R.id.conversations_list)) {
            conversationsList = rootView.findViewById(R.id.conversations_list);
            conversationsList.setUpAdapter();

            // The list starts on folder 0, the one the adapter loads.
            conversationsList.setFolderId(0);

            conversationsList.setOnConversationClickListener(new ConversationAdapter.ItemListener() {
                @Override
                public void onItemClick(ConversationAdapter item, Conversation conversation) {
                    // While isSelectionMode() is true, a click changes the selection; with a null
                    // conversation (the header) it either clears it or selects every row.
                    if (conversationsList.isSelectionMode()) {
                        AtlasSmsConversationsRecyclerView recyclerView = conversationsList;

                        if (conversation == null) {
                            if (recyclerView.isAllSelected()) {
                                recyclerView.clearSelection();
                            } else {
                                recyclerView.selectAll();
                            }
                        } else {
                            recyclerView.toggleSelection(conversation);
                        }
                    } else if (conversation != null) {
                        // Opening a conversation passes its addresses and a sync size, marks it
                        // read, and sends action 10 on the SMS tab, the same code the
                        // new-conversation action uses.
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("Addresses", conversation.getAddresses());
                        // The sync size is 25 plus the unread count, so a conversation with 3
                        // unread messages asks for 28.
                        bundle.putInt("SyncSize", 25 + conversation.getUnreadCount());
                        item.markConversationAsRead(conversation);
                        navigator.onTabAction(R.id.Tab_SMS, 10, bundle);
                    }
                }

                @Override
                public boolean onItemLongClick(ConversationAdapter item, Conversation conversation) {
                    // Returning false leaves long clicks unconsumed; selection mode is entered
                    // only from the delete action.
                    return false;
                }
            });
            }

            // Runs on every call, outside the list guard above.
            emptyView = rootView.findViewById(R.id.emptyGroup);
            Button button = rootView.findViewById(R.id.offlineButton);
            TextView title = rootView.findViewById(R.id.offlineText);
            offlineBanner = rootView.findViewById(R.id.offlineDropdown);

            // The banner at the end of this method hides only when UniPhoneService reports SMS
            // enabled.
            boolean smsIsAllowedAndEnabled = UniPhoneService.isSmsEnabled();
            SimController sim = SettingsStore.getInstance();

            // A routing policy of 0 or an SMS time to live of 0 switches the banner text to the
            // disabled hint; otherwise the layout's text stays.
            if (sim.getSlot().getSmsRoutingPolicy() == 0 || Csettings.getSmsTimeToLive() == 0) {
                title.setText(StringResourceIds.sms_disabled_hint);
            }

            if (button != null) {
                // The banner button is shown only while VoIP is ready.
                button.setVisibility(UniPhoneService.isVoipReady() ? View.VISIBLE : View.GONE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the tab bar is visible, Tab_More is removed before action 12 is
                        // sent to it.
                        if (navigator.isTabBarVisible()) {
                            navigator.onTabRemoved(R.id.Tab_More);
                        }

                        navigator.onTabAction(R.id.Tab_More, 12, null);
                    }
                });
            }

            offlineBanner.setVisibility(smsIsAllowedAndEnabled ? View.GONE : View.VISIBLE);
    }

    /**
     * An empty adapter hides the list and the delete action; the delete action is only shown again
     * when the list is not in selection mode.
     */
    private void updateEmptyState() {
        if (conversationsList != null) {
            if (conversationsList.getAdapter().getItemCount() == 0) {
                conversationsList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                navigator.setItemVisibility(R.id.Action_DeleteSmsConversation, View.GONE);
            } else {
                conversationsList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                if (!conversationsList.isSelectionMode()) {
                    navigator.setItemVisibility(R.id.Action_DeleteSmsConversation, View.VISIBLE);
                }
            }
        }
    }

    /**
     * Changes only the chrome around selection: the new-conversation action, the row checkboxes
     * and, on entry, re-selecting the SMS page. It does not change which rows are selected.
     */
    private void setSelectionMode(boolean selectionMode) {
        if (selectionMode) {
            navigator.setItemVisibility(R.id.Action_NewSmsConversation, View.GONE);
            navigator.onPageSelected(R.id.Tab_SMS);

            conversationsList.setCheckboxVisibility(View.VISIBLE);
        } else {
            navigator.setItemVisibility(R.id.Action_NewSmsConversation, View.VISIBLE);

            conversationsList.setCheckboxVisibility(View.GONE);
        }
    }

    /**
     * Recomputes banner text, button and visibility. When SipRegisterManager.hasRegistered() is
     * false nothing changes, so the banner keeps whatever setupConversationList or an earlier call
     * left.
     */
    private void updateOfflineBanner() {
        offlineBanner = rootView.findViewById(R.id.offlineDropdown);
        TextView title = rootView.findViewById(R.id.offlineText);
        Button button = rootView.findViewById(R.id.offlineButton);

        if (SipRegisterManager.hasRegistered()) {
            // The banner stays visible unless SMS turns out to be available
            boolean smsIsAllowedAndEnabled = false;
            SimController sim = SettingsStore.getInstance();

            // An upgrade requirement takes precedence over every other state: the upgrade message
            // is shown and the banner stays visible.
            if (sim.needsUpgrade()) {
                title.setText(StringResourceIds.app_version_to_low_message);

                // The button opens this app's store page, and setPackage limits the intent to
                // com.android.vending. Its visibility is left as it was.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context = view.getContext().getApplicationContext();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                                + context.getPackageName()));

                        intent.setPackage("com.android.vending");

                        view.getContext().startActivity(intent);
                    }
                });
            } else {
                // When not provisioned none of the branches below run, so the title and button
                // keep their earlier state while the banner shows.
                if (sim.isProvisioned()) {
                    // Cases in order: VoIP not ready shows the registration error with no button;
                    // a time to live of 0 shows the disabled hint with the button; otherwise the
                    // banner hides only if SMS is enabled, and if it is not, the offline hint and
                    // button show.
                    if (!UniPhoneService.isVoipReady()) {
                        title.setText(StringResourceIds.voip_registration_error);
                        button.setVisibility(View.GONE);
                    } else if (Csettings.getSmsTimeToLive() == 0) {
                        smsIsAllowedAndEnabled = false;
                        title.setText(StringResourceIds.sms_disabled_hint);
                        button.setVisibility(View.VISIBLE);
                    } else {
                        smsIsAllowedAndEnabled = UniPhoneService.isSmsEnabled();

                        if (!smsIsAllowedAndEnabled) {
                            title.setText(StringResourceIds.sms_offline_hint);
                            button.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            offlineBanner.setVisibility(smsIsAllowedAndEnabled ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * For a message not meant for a chat, shows a dialog titled with the matching contact's name,
     * or the raw address when no contact is found, the address is empty or PermissionHelper
     * reports 1006 not granted.
     */
    @Override
    @SuppressLint("MissingPermission")
    public boolean onSmsIncoming(SmsMessage2 smsMessage, boolean forChat) {
        if (!forChat) {
            DialogParams msgWindowParams = new DialogParams(navigator.getActivity());

            Contact contact = null;
            if (smsMessage.getConversation().getAddress().length() > 0 &&
                    PermissionHelper.arePermissionsGranted(navigator.getActivity(), 1006)) {
                contact = ContactsLookup.getContactFromPartialNumber(smsMessage.getConversation().getAddress());
            }

            msgWindowParams.setTitle(contact != null ? contact.getName() : smsMessage.getConversation().getAddress());
            msgWindowParams.setMessage(smsMessage.getMessage());
            msgWindowParams.setCancelOnTouchOutside(true);

            // A failure to show the dialog returns false at once, skipping the foreground check
            // below.
            try {
                UiUtilities.showDialog(msgWindowParams);
            } catch (Exception e) {
                return false;
            }
        }

        // Returns true only when the host is resumed, the SMS tab is selected and the app is in
        // the foreground; if any one is missing the result is false.
        return host.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED
                || !navigator.isSelectedId(R.id.Tab_SMS) || !VisibilityHandler.isUniPhoneInForeground() ? false : true;
    }

    @Override
    public void onSmsStatusChanged(SmsMessage2 smsMessage) {
    }

    /**
     * The queued and sent callbacks hop to the UI thread and are dropped when there is no
     * activity; the delivered, progress and received callbacks below touch the list on the
     * caller's thread.
     */
    @Override
    public void onSmsQueued(SmsMessage2 smsMessage) {
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UniPhoneLog.d("SmsAtlasConversationListFragment", "OnSmsQueued");
                    // A queued message can create the first conversation, so the empty state is
                    // refreshed after adding it.
                    conversationsList.addMessage(smsMessage);
                    updateEmptyState();
                }
            });
        }
    }

    @Override
    public boolean onScreenBack() {
        // Back in selection mode is consumed by leaving it; otherwise the empty state is refreshed
        // and false lets the back press continue.
        if (conversationsList != null && conversationsList.isSelectionMode()) {
            setSelectionMode(false);
            return true;
        }

        updateEmptyState();
        return false;
    }

    @Override
    public void onSmsSent(SmsMessage2 smsMessage) {
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UniPhoneLog.d("SmsAtlasConversationListFragment", "OnSmsSent");
                    conversationsList.updateMessage(smsMessage);
                }
            });
        }
    }

    @Override
    public void onSmsDelivered(SmsMessage2 message) {
        conversationsList.updateMessage(message);
        updateEmptyState();
    }

    @Override
    public void onSmsProgress(SmsMessage2 message, int progress) {
        conversationsList.updateMessage(message);
    }

    @Override
    public boolean onSmsReceived(SmsMessage2 message, boolean forChat) {
        conversationsList.addMessage(message);
        updateEmptyState();
        // Because && binds tighter than ||, forChat alone gives true; otherwise it needs the host
        // resumed, the SMS tab selected, an interactive screen and the app in the foreground.
        return forChat || (host.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED
                && navigator.isSelectedId(R.id.Tab_SMS)) && ((PowerManager) host.getSystemService(Context.POWER_SERVICE)).isInteractive() && VisibilityHandler.isUniPhoneInForeground();
    }

    /**
     * Order matters: host and navigator must be set before setupConversationList and
     * addConversationActions, which both use navigator. rootView comes from onCreateView, which
     * the fragment lifecycle runs first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        host = (BaseCallActivity) getActivity();
        // With no activity nothing is set up, and conversationsList stays null.
        if (host == null) return;

        // The presenter is fetched only once; later calls keep the first navigator.
        if (navigator == null) {
            navigator = host.getPresenter();
        }

        setupConversationList();

        UniPhoneService service = UniPhoneService.getInstance();

        // The service may not exist yet, so registration is retried every 100 ms until it does,
        // while this fragment is added.
        if (service != null) {
            // sendSmsMessage receives this fragment; onDestroy later passes null in its place.
            service.sendSmsMessage(this);
        } else {
            UniPhoneLog.w(this.getClass().getSimpleName(), "Failed to register ConversationChangeListener, Trying again in 100ms");

            final Handler handler = new Handler();
            final SmsEventListener listener = this;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UniPhoneService service = UniPhoneService.getInstance();

                    // Checked first, so the retry loop stops once the fragment is removed even if
                    // the service never appears.
                    if (!isAdded()) {
                        return;
                    } else if (service != null) {
                        service.sendSmsMessage(listener);
                    } else {
                        UniPhoneLog.w(this.getClass().getSimpleName(), "Failed to register ConversationChangeListener, Trying again in 100ms");
                        // Reposts this same runnable, so retries continue every 100 ms until one
                        // of the two conditions above ends them.
                        handler.postDelayed(this, 100);
                    }
                }
            }, 100);
        }

        updateOfflineBanner();
        addConversationActions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_atlas_sms_conversations_list, container, false);

        // Register for preference changes
        Context context = getContext();
        if (context != null) {
            // Lets changes reach onSharedPreferenceChanged; skipped when there is no context.
            PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
        }

        return rootView;
    }

    /**
     * Passes null to sendSmsMessage in place of this fragment when the service exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UniPhoneService service = UniPhoneService.getInstance();
        if (service != null) {
            service.sendSmsMessage(null);
        }
    }

    /**
     * updateEmptyState reads the adapter's item count, so it must follow refreshAdapter; the
     * banner is then recomputed.
     */
    @Override
    public void onResume() {
        super.onResume();
        conversationsList.refreshAdapter();
        updateEmptyState();
        updateOfflineBanner();
    }

    /**
     * On preference change
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only voip_is_ready triggers a banner refresh; other keys are ignored.
        if (key.equals("voip_is_ready")) {
            updateOfflineBanner();
        }
    }

    /**
     * Runs on the UI thread and is dropped when there is no activity.
     */
    @Override
    public void onOfflineStateChanged(boolean isReady) {
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // isReady hides the banner here; any other change recomputes it fully.
                    if (isReady && offlineBanner != null) {
                        offlineBanner.setVisibility(View.GONE);
                    } else {
                        updateOfflineBanner();
                    }
                }
            });
        }
    }

    /**
     * Dispatches tab-bar action clicks by view id (new conversation, delete, cancel); any other id
     * does nothing.
     */
    @Override
    public void onScreenViewCreated(View view) {
        int viewId = view.getId();

        if (viewId == R.id.Action_NewSmsConversation) {
            UniPhoneLog.d("SmsAtlasConversationListFragment", "onNewSmsConversationClick");

            // A new conversation opens with an empty address list through action 10.
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("Addresses", new ArrayList<>());
            navigator.onTabAction(R.id.Tab_SMS, 10, bundle);
        } else if (viewId == R.id.Action_DeleteSmsConversation) {
            // Outside selection mode the delete action only enters selection mode; the confirmation
            // dialog appears only while something is selected.
            if (!conversationsList.isSelectionMode()) {
                setSelectionMode(true);
            } else {
                Context context = getContext();

                // With nothing selected or no context, the press only leaves selection mode,
                // without a dialog.
                if (conversationsList.hasSelection() && context != null) {
                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
                    dialogBuilder.backgroundColorRes(ColorResources.backgroundColor);
                    dialogBuilder.contentColorRes(ColorResources.backgroundContentColor);
                    dialogBuilder.content(StringResourceIds.sms_delete_conversation_message);
                    dialogBuilder.positiveColorRes(ColorResources.DialogButtonColor);
                    dialogBuilder.positiveText(StringResourceIds.yes);
                    dialogBuilder.btnSelector(DrawableRes.list_selector);
                    dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Yes deletes the selection, leaves selection mode and cancels
                            // notification 7.
                            if (conversationsList.isAllSelected()) {
                                // When every row is selected, the delete action is hidden before
                                // deleting; updateEmptyState below also hides it once the count
                                // reaches 0.
                                navigator.setItemVisibility(R.id.Action_DeleteSmsConversation, View.GONE);
                            }

                            conversationsList.deleteSelected();
                            setSelectionMode(false);

                            UniPhoneService service = UniPhoneService.getInstance();

                            if (service != null) {
                                // Skipped when the service is gone; the deletion itself does not
                                // depend on it.
                                service.getNotificationFactory().handleNotificationEvent(7);
                            }

                            dialog.dismiss();
                            // Runs after deletion so the list and empty view reflect the remaining
                            // count.
                            updateEmptyState();
                        }
                    });
                    dialogBuilder.negativeColorRes(ColorResources.DialogButtonColor);
                    dialogBuilder.negativeText(StringResourceIds.no);
                    dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // No deletes nothing and only leaves selection mode.
                            setSelectionMode(false);
                            dialog.dismiss();
                        }
                    });

                    dialogBuilder.build().show();
                } else {
                    setSelectionMode(false);
                }
            }
        } else if (viewId == R.id.Action_Cancel) {
            // Cancel leaves selection mode without deleting.
            setSelectionMode(false);
        }
    }
}
