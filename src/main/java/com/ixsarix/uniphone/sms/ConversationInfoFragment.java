/*
 * Shows the contacts of an SMS conversation's recipients. onCreateView reads the "Addresses"
 * argument, converts the numbers to international form and starts an AddressesTask. Its result
 * reaches ConversationCallback, which attaches the conversation, shows the recipient count and
 * starts a contact task, and ContactsCallback then refills the list adapter created in onStart.
 * Contacts are reloaded when the conversation reports a change, on each resume and after any
 * permission result, and the list's scroll position is saved with the instance state.
 */
package com.ixsarix.uniphone.sms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import app.permission.ContactActionListener;
import app.permission.ContactsManager;
import app.permission.PermissionHelper;
import app.tabbar.StubSupportFragment;
import app.tabbar.TabBarHost;
import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.CallScreenView;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.NotificationIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.phone.contacts.PhoneNumberContactsTask;
import com.ixsarix.uniphone.wrappers.Contact;
import com.ixsarix.uniphone.wrappers.PhoneNumber;
import com.ixsarix.uniphone.sms.ContactsAdapter;
import app.tasks.ActivationTask;
import app.tasks.ContactListHost;
import app.tasks.ContactsTaskResult;
import app.tasks.TaskListener;

import java.util.ArrayList;
import java.util.List;

public class ConversationInfoFragment extends StubSupportFragment implements
        ConversationListener,
        ContactActionListener {
    /**
     * Null until the address task delivers a result; onResume and onResult reload only once it is
     * set.
     */
    private Conversation conversation;
    private final String logTag = this.getClass().getSimpleName();
    private ConversationCallback conversationTask;
    private ContactsCallback contactsTask;
    private ListView listView;
    private ContactsAdapter adapter;
    private ContactsManager listenerRegistry;
    private int listPosition = 0;
    private int topOffset = 0;
    /**
     * Does nothing without a context. Each call starts a new task for the current addresses, and
     * the field keeps only the latest callback.
     */
    private void loadContacts() {
        Context context = getContext();
        if (context != null ) {
            contactsTask = new ContactsCallback(context);
            new PhoneNumberContactsTask(contactsTask, conversation.getAddresses()).execute();
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void setConversation(Conversation conversation) {
        UniPhoneLog.d(logTag, "setConversation");
        this.conversation = conversation;
        BaseCallActivity owner = (BaseCallActivity) getActivity();
        if (owner != null){
            this.conversation.attach(owner, this);
            int count = this.conversation.getAddresses().size();
            owner.showCallStatus(ViewIds.Tab_SMS, NotificationIds.sms_info_recipients, count);
        }
        loadContacts();
    }

    @Override
    public void onResult(Integer permissionId, boolean granted) {
        if (conversation != null)
            loadContacts();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BaseCallActivity owner = (BaseCallActivity) getActivity();
        if (owner != null){
            owner.showCallNotice(ViewIds.Tab_SMS, "", false);
            TabBarHost presenter = owner.getPresenter();
            if (presenter != null){
                presenter.setItemVisibility(ViewIds.Action_Info, View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        listenerRegistry = PermissionHelper.getPermissionHandler(activity);
        listenerRegistry.addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UniPhoneLog.d(logTag, "onCreateView");
        View rootView = inflater.inflate(LayoutIds.fragment_atlas_sms_conversation_info, container, false);
        Bundle args = getArguments();
        if (args != null) {
            ArrayList<String> addresses = args.getStringArrayList("Addresses");
            if (addresses != null && addresses.size() > 0) {
                UniPhoneLog.d(logTag, "AsyncTaskStarted");
                Context context = getContext();
                if (context != null) {
                    conversationTask = new ConversationCallback(context);
                    ArrayList<String> list = PhoneNumber.NumberListToInternational(context, addresses, "+");
                    // The conversation query is started with a limit of 0.
                    new AddressesTask(conversationTask, list, 0).execute();
                }
            }
        }
        // The saved scroll values are read back into the fields.
        if (savedInstanceState != null){
            listPosition = savedInstanceState.getInt("ListPosition");
            topOffset = savedInstanceState.getInt("topOffset");
        }
        UniPhoneLog.d(logTag, "onCreateView - end");
        return rootView;
    }

    @Override
    public void onDetach() {
        listenerRegistry.removeListener(this);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity a = getActivity();
        if (a == null)
            return;

        if (conversation != null) {
            // On every resume with a conversation loaded, runs the permission request with id 1006
            // and then reloads contacts.
            PermissionHelper.handlePermissionRequest((BaseCallActivity) a, 1006, false);
            loadContacts();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listPosition = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        topOffset = (v == null) ? 0 : v.getTop();
        outState.putInt("ListPosition", listPosition);
        outState.putInt("topOffset", topOffset);
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity a = getActivity();
        if (a == null)
            return;

        listView = getListView();
        adapter = new ContactsAdapter(a);
        adapter.setHost((CallScreenView) a);
        listView.setAdapter(adapter);
    }

    @Override
    public void onConversationChanged(Conversation conversation) {
        loadContacts();
    }

    private class ConversationCallback implements TaskListener<Conversation, ArrayList<String>> {
        private final Context context;
        ConversationCallback(Context context) {
            this.context = context;
        }
        @Override
        public Context getContext() {
            return context;
        }
        @Override
        public View getTaskProgressView() {
            return null;
        }
        @Override
        public void onTaskComplete(ActivationTask<Conversation, ArrayList<String>> task) {
            UniPhoneLog.d(logTag, "onIncompleteSmsWorkerComplete");
            final Conversation conversation = task.getResult();
            if (conversation != null) {
                setConversation(conversation);
            }
        }
    }

    private class ContactsCallback implements ContactListHost<Contact, String> {
        private final Context context;
        ContactsCallback(Context context) {
            this.context = context;
        }
        @Override
        public Context getContext() {
            return context;
        }
        @Override
        public void onContactsLoaded(ContactsTaskResult<Contact, String> task) {
            adapter.clear();
            List<Contact> list = task.getResult();
            if (list != null) {
                adapter.addAll(list);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
