/*
 * Shows the details of one call log entry read from the "CallLogItem" argument: a header with
 * contact name, number and avatar, a list of the calls grouped under that entry, and action bar
 * buttons to add the number as a contact, call it back or text it. onActivityCreated reads the
 * entry, creates the actions, shows the withheld-name text for non-numeric entries, then starts a
 * ContactLookupTask whose result arrives in onTaskComplete, which fills the header, decides
 * whether adding a contact is offered and installs a CallLogAdapter2. The task is detached in
 * onDetach and reattached in onAttach and onResume, and a task that already finished is delivered
 * by calling onTaskComplete directly.
 */
package app.calllog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.ixsarix.uniphone.CallScreenView;
import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.phone.contacts.ContactAvatar;
import com.ixsarix.uniphone.phone.contacts.ContactLookup;
import com.ixsarix.uniphone.wrappers.Contact;

import app.analytics.VisibilityHandler;
import app.permission.PermissionHelper;
import app.settings.SettingsStore;
import app.tabbar.ActionButtonFactory;
import app.tabbar.ActionItem;
import app.tabbar.StubSupportFragment;
import app.tabbar.TabBarHost;
import app.telephony.UssdHelper;

import app.tasks.ActivationTask;
import app.tasks.TaskListener;

import java.util.ArrayList;

/**
 * Obtain call detail for the selected call
 */
public class CallLogDetailFragment extends StubSupportFragment implements TaskListener<Contact, CallLogEntry> {

	 /**
	  * Row view holder shared with CallLogAdapter2, which stores it in each row's tag; any field
	  * is null when the row layout lacks that view.
	  */
	 static class CallLogDetailViewHolder {
	        public TextView dateView;
	        public TextView timeView;
	        public TextView durationView;
	        public TextView informationView;
	    }

	private TextView nameView;
	private TextView numberView;
	private ContactAvatar avatar;
	private ListView listView;
	private ProgressBar progressBar;
	private View rootView;
	private Contact contact = null;
	private TabBarHost actionBar = null;
	private final int tabCallLogId = ViewIds.Tab_CallLog;
	private CallLogEntry item;
	private ActionItem addContactAction = null;
	private ActionItem callBackAction = null;
	private ActionItem smsBackAction = null;
	/**
	 * Contact lookup for the current entry; kept across detach and attach so a running lookup is
	 * reattached rather than restarted.
	 */
	private ContactLookupTask loadTask = null;
	private CallScreenView host = null;

	/**
	 * Depends on initViews having run, since it reads numberView's visibility and calls host. Each
	 * action is created only while its field is null, so repeated calls add no duplicates, and
	 * non-numeric entries get none of the three.
	 */
	private void initActionBar() {
		UniPhoneLog.d(getClass().getSimpleName(), "initializeActionbar()");

		BaseCallActivity activity = (BaseCallActivity) getActivity();

		if (activity == null) {
			return;
		}

		actionBar = activity.getPresenter();

		if (addContactAction == null && !item.isNonNumeric()) {
			addContactAction = ActionButtonFactory.create(getActivity(), actionBar, ViewIds.Action_AddCallContact);
			actionBar.onTabAdded(addContactAction, tabCallLogId, true);
			// Stays hidden until onTaskComplete finds that no stored contact matches the number.
			actionBar.setItemVisibility(ViewIds.Action_AddCallContact, View.GONE);
		}

		if (callBackAction == null && !item.isNonNumeric()) {
			callBackAction = ActionButtonFactory.create(getActivity(), actionBar, ViewIds.Action_CallBack);
			host.configureCallAction(callBackAction, this.item.getNumber());
			actionBar.onTabAdded(callBackAction, tabCallLogId, true);
			if (numberView.getVisibility() == View.VISIBLE) {
				actionBar.setItemVisibility(ViewIds.Action_CallBack, View.VISIBLE);
			} else {
				actionBar.setItemVisibility(ViewIds.Action_CallBack, View.GONE);
			}
		}

		if (SettingsStore.getInstance().hasHomeTab()) {
			// Texting back needs the home-tab setting and a number for which
			// UssdHelper.isClirPrefixCode is false.
			if (smsBackAction == null && !item.isNonNumeric() && !UssdHelper.isClirPrefixCode(item.getNumber())) {
				smsBackAction = ActionButtonFactory.create(getActivity(), actionBar, ViewIds.Action_SmsBack);
				actionBar.onTabAdded(smsBackAction, tabCallLogId, true);
				actionBar.setItemVisibility(ViewIds.Action_SmsBack, View.VISIBLE);

			}
		}

		((BaseCallActivity) getActivity()).showCallError(ViewIds.Tab_CallLog, StringResourceIds.tab_call_log);

	}

	@TargetApi(Build.VERSION_CODES.Q)
	private void initViews() {
		nameView = (TextView) rootView.findViewById(ViewIds.call_log_detail_contact_name);
		nameView.setText("");

		numberView = (TextView) rootView.findViewById(ViewIds.call_log_detail_contact_number);
		numberView.setText("");

		avatar = (ContactAvatar) rootView.findViewById(ViewIds.call_log_detail_contactImage);

		host = (CallScreenView) getActivity();

		// don't add fading edges on top and bottom of list
		listView = (ListView) rootView.findViewById(android.R.id.list);
		listView.setVerticalFadingEdgeEnabled(false);
		progressBar = (ProgressBar) rootView.findViewById(ViewIds.progressBar1);
		if (progressBar != null) {
			Context context = getContext();
			if (context != null) {
				// From Android Q the spinner is tinted through a BlendModeColorFilter; older
				// versions use the PorterDuff mode overload with the same colour.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					BlendModeColorFilter mf = new BlendModeColorFilter(
							ContextCompat.getColor(context, ColorResources.primaryRippleColor),
							BlendMode.SRC_ATOP);
					progressBar.getIndeterminateDrawable().setColorFilter(mf);
				} else {
					progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, ColorResources.primaryRippleColor),
							PorterDuff.Mode.SRC_ATOP);
				}
			}
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Reattaching lets a lookup started by an earlier attachment report back to this fragment.
		if (loadTask != null) {
			loadTask.attach(this);
		}
	}

	@SuppressLint("MissingPermission")
	private void addContact() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		String number = item.getNumber();
		// Needs a non-empty number and a passing permission check with code 1006, and opens only
		// when the lookup found no stored contact, shown by a null contact or id -1.
		if (number.length() > 0 && PermissionHelper.arePermissionsGranted(context, 1006)) {
			if (contact == null  || contact.getContactId() == -1L) {
				// Dropping the cached lookup for the number lets the next lookup see the contact
				// once it is saved.
				ContactLookup.invalidateCache(number);
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setData(ContactsContract.Contacts.CONTENT_URI);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
				rootView.getContext().startActivity(intent);
			}
		}
	}

	private void callBack() {
		host.onDialNumber(item.getNumber());
	}

	private void sendSms() {
		ArrayList<String> addresses = new ArrayList<>();
		addresses.add(item.getNumber());
		Bundle args = new Bundle();
		args.putStringArrayList("Addresses", addresses);

		// The SMS tab is selected first, then receives action 10 with a one-element "Addresses"
		// list holding this entry's number.
		actionBar.onPageSelected(ViewIds.Tab_SMS);

		actionBar.onTabAction(ViewIds.Tab_SMS, 10, args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds.fragment_calllog_detail, container, false);
		initViews();
		return rootView;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		UniPhoneLog.d(getClass().getSimpleName(), "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		// Without arguments nothing is set up: item stays null and no lookup starts.
		if (args == null) {
			return;
		}

		item = args.getParcelable("CallLogItem");
		initActionBar();

		showWithheldName();

		// A first creation starts the lookup; otherwise the existing task is reattached and, if it
		// already finished, its result is applied at once.
		if (loadTask == null) {
			loadTask = new ContactLookupTask(this, item);
			loadTask.execute();
		} else {
			loadTask.attach(this);
			if (loadTask.getStatus() == AsyncTask.Status.FINISHED) {
				this.onTaskComplete(loadTask);
			}
		}
	}

	private void showWithheldName() {
		// A null entry is treated like a non-numeric one; INVISIBLE hides the number but keeps its
		// space in the layout.
		if (item == null || item.isNonNumeric()) {
			nameView.setText(getString(StringResourceIds.incoming_view_withheld_name));
			numberView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onScreenBack() {
		return false;// not handled
	}

	@Override
	public void onScreenViewCreated(View view) {
		// Receives action bar views; the three action ids map to the three handlers and any other
		// id is ignored.
		int id = view.getId();
		if (id == ViewIds.Action_AddCallContact) {
			addContact();
		} else if (id == ViewIds.Action_CallBack) {
			callBack();
		} else if (id == ViewIds.Action_SmsBack) {
			sendSms();
		}
	}

	@Override
	public View getTaskProgressView() {
		return progressBar;
	}

	@Override
	public void onDetach() {
		if (loadTask != null) {
			loadTask.detach();
		}

		super.onDetach();
	}

	@Override
	public void onPause() {
		UniPhoneLog.d(getClass().getSimpleName(), "onPause");
		VisibilityHandler.setVisibilityState(512, false);
		super.onPause();
	}

	@Override
	public void onResume() {
		UniPhoneLog.d(getClass().getSimpleName(), "onResume");
		// The 512 visibility flag is set while this screen is resumed and cleared in onPause.
		VisibilityHandler.setVisibilityState(512, true);
		super.onResume();
		// reattach to a running lookup, otherwise start a new one
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.attach(this);
			// Covers a task that finished between the status test above and attach.
			if (loadTask.getStatus() == AsyncTask.Status.FINISHED) {
				this.onTaskComplete(loadTask);
			}
		} else {
			// A missing or finished lookup is replaced, so each resume after completion repeats
			// the lookup, for example picking up a contact just added.
			loadTask = new ContactLookupTask(this, item);
			loadTask.execute();
		}
	}

	@Override
	public void onPageChanged(int pageId) {
		host.configureCallAction(callBackAction, item.getNumber());
	}

	@Override
	public void onTaskComplete(ActivationTask<Contact, CallLogEntry> task) {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		contact = task.getResult();

		String number = item.getNumber();

		// A null result leaves the header as initViews or showWithheldName set it.
		if (contact != null) {
			String name = contact.getName();

			avatar.setAvatar(contact);
			numberView.setText(number);

			nameView.setText(name);

			// When the lookup's name equals the number, for example both are the digits 123, the
			// number line is hidden so the value is not shown twice.
			if (number.equals(name)) {
				numberView.setVisibility(View.INVISIBLE);
			} else {
				numberView.setVisibility(View.VISIBLE);
			}

			// Add contact is offered only when the lookup returned id -1 and the 1006 permission
			// check passes.
			if (contact.getContactId() == -1L
					&& PermissionHelper.arePermissionsGranted(activity, 1006)) {
				actionBar.setItemVisibility(ViewIds.Action_AddCallContact, View.VISIBLE);
			} else {
				actionBar.setItemVisibility(ViewIds.Action_AddCallContact, View.GONE);
			}
		}

		// Non-numeric entries hide the number and both reply actions whatever the lookup returned.
		if (item.isNonNumeric()) {
			numberView.setVisibility(View.INVISIBLE);
			actionBar.setItemVisibility(ViewIds.Action_CallBack, View.GONE);
			actionBar.setItemVisibility(ViewIds.Action_SmsBack, View.GONE);
		}

		// The list is rebuilt from the entry's children on every completion, including a repeated
		// lookup from onResume.
		CallLogAdapter2 adapter = new CallLogAdapter2(activity, item);
		listView.setAdapter(adapter);

		progressBar.setVisibility(View.GONE);
	}
}
