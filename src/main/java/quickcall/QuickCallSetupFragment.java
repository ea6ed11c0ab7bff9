/*
 * Lists the device contacts in a RecyclerView so that one can be picked for a quick action slot.
 * onActivityCreated builds a ContactProvider, wraps it in a ContactListAdapter, registers this
 * fragment with the permission handler and loads the full list with an empty filter. onResult
 * reloads the list after request 5 finishes, and onDestroyView unregisters the fragment and
 * releases the provider. Choosing a contact stores its number for the slot named by the
 * "QuickActionId" argument, sends an event to the Home tab and leaves with a back press. Contacts
 * with several numbers first show a dialog to pick one.
 */
package quickcall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.phone.ContactNumberAdapter;
import com.ixsarix.uniphone.phone.contacts.ContactProvider;
import com.ixsarix.uniphone.wrappers.Contact;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import app.contacts.ContactListAdapter;
import app.permission.ContactActionListener;
import app.permission.ContactsManager;
import app.permission.PermissionHelper;
import app.settings.SettingsStore;

import app.tabbar.StubFragment;
import app.tabbar.TabBarHost;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class QuickCallSetupFragment extends StubFragment implements ContactActionListener {

	private ContactListAdapter contactListAdapter;
	private ContactProvider contactsAdapter;
	/**
	 * Carries the slot number and is forwarded unchanged with the Home tab event; when null, no
	 * number is stored but the event and back press still happen.
	 */
	private Bundle arguments = null;
	/**
	 * Set in onActivityCreated and used by the click handlers and onDestroyView.
	 */
	private BaseCallActivity activity;
	private View rootView;
	
	public QuickCallSetupFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds.fragment_contacts, container, false);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (activity != null) {
			ContactsManager permissionHelper = PermissionHelper.getPermissionHandler(activity);
			// Unregistered so the permission handler no longer calls onResult on this fragment
			// once its view is gone.
			permissionHelper.removeListener(this);
		}
		if (contactsAdapter != null) {
			// Nulled after release so a later onDestroyView does not release it twice.
			contactsAdapter.release();
			contactsAdapter = null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		activity = (BaseCallActivity) getActivity();
		// Without an activity none of the adapters are created and the list stays empty.
		if (activity != null) {
			arguments = getArguments();
			// Set up recycler view
			RecyclerView contactsListView = (RecyclerView) rootView.findViewById(ViewIds.contacts_list);
			contactsListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
			contactsAdapter = new ContactProvider(activity);
			contactListAdapter = new ContactListAdapter(activity, contactsAdapter);
			contactListAdapter.setItemClickListener(contactClickListener);
			contactListAdapter.setListener(activity);
			ContactsManager permissionHelper = PermissionHelper.getPermissionHandler(activity);
			permissionHelper.addListener(this);
			contactsListView.setAdapter(contactListAdapter);
			// An empty filter loads every contact.
			contactListAdapter.filterContacts("");
			activity.setTitle(StringResourceIds.quick_call_setup_title);
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResult(Integer requestCode, boolean granted) {
		// Only request code 5 is handled: the provider is told the outcome first, then the list is
		// filtered again so it reflects it.
		if (requestCode == 5) {
			contactsAdapter.onResult(requestCode, granted);
			contactListAdapter.filterContacts("");
		}
	}

	/**
	 * Created as a field initializer, so it already exists when onActivityCreated attaches it to
	 * the adapter.
	 */
	private final View.OnClickListener contactClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Contact contact = (Contact) v.getTag();
			// The row tag must be a Contact; its numbers are copied into a new list before their
			// count is checked.
			List<PhoneNumber> contactPhoneNumbers = new ArrayList<>(contact.getPhoneNumbers(v.getContext()));
			// Exactly one number is stored at once; more than one opens a picker; a contact with
			// no numbers does nothing.
			if (contactPhoneNumbers.size() == 1) {
				if (arguments != null) {
					// A missing key gives slot 0.
					int actionId = arguments.getInt("QuickActionId", 0);
					SettingsStore.getInstance().getSlot().setPhoneNumber(actionId, contactPhoneNumbers.get(0));
				}
				TabBarHost presenter = activity.getPresenter();
				if (presenter != null)
					presenter.dispatchTabEvent(ViewIds.Tab_Home, 1, arguments);
				
				activity.onBackPressed();
			} else if (contactPhoneNumbers.size() > 1)
			{
				Context context = v.getContext();
				ContactNumberAdapter adapter;
				// If the adapter cannot be created, the exception is swallowed and the click has
				// no effect.
				try {
					adapter = new ContactNumberAdapter(context, LayoutIds.contact_list_single_number_item, contactPhoneNumbers);
					final MaterialDialog dialog = new MaterialDialog.Builder(context)
						.backgroundColorRes(ColorResources.backgroundColor).title(StringResourceIds.contact_details_select_number).
						titleColorRes(ColorResources.backgroundContentColor).contentColorRes(ColorResources.backgroundContentColor).adapter(adapter, null).build();
					adapter.setOnItemClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A row with no PhoneNumber tag stores nothing, yet still closes the
							// dialog and leaves the screen.
							PhoneNumber number = (PhoneNumber) v.getTag();
							if (number != null) {
								if (arguments != null) {
									int actionId = arguments.getInt("QuickActionId", 0);
									SettingsStore.getInstance().getSlot().setPhoneNumber(actionId, number);
								}
							}
							// The dialog is dismissed before the Home event and back press, so it
							// does not outlive the screen it was shown over.
							dialog.dismiss();
							TabBarHost presenter = activity.getPresenter();
							if (presenter != null)
								presenter.dispatchTabEvent(ViewIds.Tab_Home, 1, arguments);
							activity.onBackPressed();
						}
					});
					dialog.show();
				} catch (java.lang.InstantiationException e) {
				}
			}
		}
	};

}
