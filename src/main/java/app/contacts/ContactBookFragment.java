/*
 * Shows the contact book: it inflates a contact list, adds action buttons or a search field to the
 * host's tab bar, and lets the search text and optional filter tabs drive what the list shows.
 * onActivityCreated runs setupActions, setupFilterTabs and setupContactsList in that order.
 * setupActions sets searchView and actionHost, setupContactsList reads searchView, and the adapter
 * does not exist until setupContactsList runs. The list reloads through the adapter's
 * filterContacts whenever the search text changes, a filter tab is picked, the fragment resumes or
 * permission result page 5 arrives. Each reload uses the current search text, or "" when there is
 * no search view.
 */
package app.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.permission.ContactActionListener;
import app.permission.ContactSelectionListener;
import app.permission.PermissionHelper;

import app.tabbar.ActionButtonFactory;
import app.tabbar.ActionItem;
import app.tabbar.EditableActionItem;
import app.tabbar.StubFragment;
import app.tabbar.TabBarHost;

import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.phone.contacts.ContactProvider;
import com.ixsarix.uniphone.wrappers.Contact;

/**
 * Fragment showing the contact book with search and filter tabs.
 */
public class ContactBookFragment extends StubFragment implements View.OnClickListener, ContactActionListener {
	/**
	 * Holds the filter tab views by index. When internal filters are off, slot 1 stays null, and
	 * selectTab stops at that null slot before refreshing.
	 */
	private final TextView[] filterTabs = new TextView[2];
	private final int contactsTabId = ViewIds.Tab_Contacts;
	/**
	 * Created in setupContactsList; released and cleared in onDestroyView.
	 */
	private ContactProvider contactSource;
	private ContactListAdapter contactAdapter = null;
	private View rootView;
	/**
	 * Set only to the tab-bar search button (when the tab bar is visible) or to the standalone
	 * search field. Otherwise it stays null, and every reload falls back to an empty filter.
	 */
	private EditableActionItem searchView;
	/**
	 * The presenter of the host BaseCallActivity, fetched lazily by setupActions or toggleSearch.
	 */
	private TabBarHost actionHost = null;
	private final TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			// STUB
		}

		@Override
		public void onTextChanged(CharSequence text, int i, int i1, int i2) {
			UniPhoneLog.d("ContactBookFragment", "onTextChanged");
			// Text changes that arrive before setupContactsList has created the adapter are
			// ignored.
			if(contactAdapter != null) {
				contactAdapter.filterContacts(text.toString());
			}

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Remove newline symbol.
			for (int pos = editable.length(); pos > 0; pos--) {
				int idx = pos - 1;
				if (editable.subSequence(idx, pos).toString().equals("\n")) {
					editable.replace(idx, pos, "");
				}
			}
		}
	};
	private final View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(
				View that) {    // the row view carries its Contact as tag
			// The row highlight is kept only while the tab bar is visible. The lookup key is sent
			// to the host with action code 2 in either case.
			if (actionHost.isTabBarVisible())
				contactAdapter.setSelectedView(that);
			Bundle bundle = new Bundle();
			bundle.putString("contactLookUpKey", ((Contact) that.getTag()).getLookupKey());
			actionHost.onTabAction(contactsTabId, 2, bundle);
		}
	};

	/**
	 * Change visibility of the AddContact and Search action buttons.
	 *
	 * @param visible true when buttons must be shown.
	 */
	private void setActionsVisible(boolean visible) {
		// GONE, rather than INVISIBLE, also removes the buttons from the layout.
		int visibility = visible ? View.VISIBLE : View.GONE;
		actionHost.setItemVisibility(ViewIds.Action_AddContact, visibility);
		actionHost.setItemVisibility(ViewIds.Action_Search, visibility);
	}

	/**
	 * Prepare and display the host's action buttons
	 */
	private void setupActions(Bundle savedInstanceState) {
		Activity attachedContext = getActivity();
		if (attachedContext == null)
			return;
		// create and insert host's action buttons
		ActionItem actionItem;
		// Checked once here; each button created below is shown or hidden by this result.
		boolean permissionStatus = PermissionHelper.arePermissionsGranted(attachedContext, 1006);

		// The presenter is fetched only once and then reused on later calls.
		if (this.actionHost == null) {
			// Requires the activity to be a BaseCallActivity; without a presenter no actions are
			// created.
			if ((this.actionHost = ((BaseCallActivity) attachedContext).getPresenter()) == null)
				return;
		}

		// The main tab activity gets individual buttons. Any other activity gets a single search
		// field, and the fragment's filter bar is hidden.
		if (attachedContext instanceof UniPhoneMainTabActivity) {
			// Craft the buttons and insert into host TabBar
			int i = 0;
			// Starting at 2 skips Edit (0) and Invite (1) when the tab bar is hidden.
			if (!actionHost.isTabBarVisible())
				i = 2;    // no edit and invite buttons

			// Index 4 falls into default and continues, so only indexes 0 to 3 create buttons.
			for (; i < 5; i++) {

				int actionType;    // Get the action button type
				switch (i) {
					case 0:
						actionType = ViewIds.Action_Edit;
						break;
					case 1:
						// Invite is skipped when the feature is off or the device has no phone
						// radio; continue also skips registration and the visibility step.
						if (!FeatureManager.isInviteFriendsOption())
							continue;

						// If the device has no telephony, don't invite
						TelephonyManager tm = (TelephonyManager) attachedContext.getSystemService(Context.TELEPHONY_SERVICE);
						if (tm == null || tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
							continue;

						actionType = ViewIds.Action_Invite;
						break;
					case 2:
						actionType = ViewIds.Action_AddContact;
						break;
					case 3:
						actionType = ViewIds.Action_Search;
						break;
					default:
						continue;
				}

				// create and register the item
				actionItem = ActionButtonFactory.create(attachedContext, this.actionHost, actionType);
				// Edit, Invite and AddContact are added with the flag i <= 1, which is true only
				// for Edit and Invite, and then passed to onItemChanged. Search is added with
				// false and is not passed to onItemChanged.
				if (i != 3) {
					this.actionHost.onTabAdded(actionItem, this.contactsTabId, i <= 1);
					this.actionHost.onItemChanged(actionItem, false);
				} else {
					this.actionHost.onTabAdded(actionItem, this.contactsTabId, false);
					// Search becomes searchView with the watcher only when the tab bar is visible.
					// Otherwise searchView stays null and reloads use "".
					if (this.actionHost.isTabBarVisible()) {
						this.searchView = (EditableActionItem) actionItem;
						this.searchView.addTextWatcher(this.searchWatcher);

						// restore the previous search state
						if (savedInstanceState != null) {
							// Restores the expanded state that onSaveInstanceState stored under
							// "SearchExpanded".
							this.searchView.setFieldVisible(savedInstanceState.getBoolean("SearchExpanded", false));
						}
					}
				}

				// set visibility by permission
				if (permissionStatus) {
					this.actionHost.setItemVisibility(actionItem.getId(), View.VISIBLE);
				} else {
					this.actionHost.setItemVisibility(actionItem.getId(), View.GONE);
				}
			}
		} else {
			// Add Search field

			int actionType = ViewIds.Action_SearchField;
			// The cast expects the factory to return an EditableActionItem for Action_SearchField.
			this.searchView = (EditableActionItem) ActionButtonFactory.create(attachedContext, this.actionHost, actionType);

			this.actionHost.onTabAdded(this.searchView, this.contactsTabId, true);
			this.actionHost.onItemChanged(this.searchView, false);
			// The field is shown here without any permission check, unlike the tab-bar buttons.
			this.actionHost.setItemVisibility(actionType, View.VISIBLE);
			this.searchView.addTextWatcher(this.searchWatcher);
			this.searchView.setVisibility(View.VISIBLE);
			// Focusing the field lets typing filter the list right away.
			this.searchView.getEditText().requestFocus();

			// hide the fragment's filter bar
			View descView = this.rootView.findViewById(ViewIds.contact_book_filters);
			// onScreenStart may show this bar again when internal filters are enabled.
			if (descView != null) {
				descView.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * prepare the Contacts filter tabs.
	 */
	private void setupFilterTabs() {
		// With internal filters on, both tabs are looked up and clickable. Otherwise only the
		// first tab is looked up and the whole filter bar is hidden.
		if (FeatureManager.isInternalContactBookFilters()) {
			// Initialize filter tabs
			this.filterTabs[0] = this.rootView.findViewById(ViewIds.btn_contact_book_all_contacts);
			this.filterTabs[0].setOnClickListener(this);
			this.filterTabs[1] = this.rootView.findViewById(ViewIds.btn_contact_book_land_line_contacts);
			this.filterTabs[1].setOnClickListener(this);
		} else {
			this.filterTabs[0] = this.rootView.findViewById(ViewIds.btn_contact_book_all_contacts);
			this.rootView.findViewById(ViewIds.contact_book_filters).setVisibility(View.GONE);
		}
		// At the very least, select the first tab
		selectTab(0);
	}

	/**
	 * prepare the contacts list and associate the contact source
	 */
	private void setupContactsList(Activity attachedContext) {
		// Connect the recycler view with list adapter
		RecyclerView contactsList = this.rootView.findViewById(ViewIds.contacts_list);
		contactsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		this.contactSource = new ContactProvider(attachedContext);
		this.contactAdapter = new ContactListAdapter(attachedContext, this.contactSource);
		this.contactAdapter.setItemClickListener(this.rowClickListener);
		// Registers this fragment so that permission results reach onResult.
		PermissionHelper.getPermissionHandler(attachedContext).addListener(this);
		if (attachedContext instanceof ContactSelectionListener)
			this.contactAdapter.setListener((ContactSelectionListener) attachedContext);
		contactsList.setAdapter(this.contactAdapter);
		// The first load uses any search text already present, for example a field restored after
		// recreation.
		if (this.searchView != null)
			this.contactAdapter.filterContacts(this.searchView.getText());
		else
			this.contactAdapter.filterContacts("");
	}

	/**
	 * activity UI operation. Shows a contact editor for a new contact.
	 */
	private void openAddContact() {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		// NEW_TASK lets startActivity work even when the view's context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		rootView.getContext().startActivity(intent);
	}

	/**
	 * toggle the search bar in the tab bar. This bar allows the user to enter filter for the contacts.
	 */
	private void toggleSearch() {
		if (this.actionHost == null) {
			BaseCallActivity hostActivity = (BaseCallActivity) getActivity();
			if (hostActivity != null)
				this.actionHost = hostActivity.getPresenter();
		}
		// With no host, or with the tab bar visible, the search field is toggled in place.
		// Collapsing it also clears the text, which re-filters the list through the watcher.
		// Otherwise the host handles the search with action code 8.
		if (this.actionHost == null || this.actionHost.isTabBarVisible()) {

			if (this.searchView.isVisible()) {
				this.searchView.setFieldVisible(false);
				this.searchView.setText("");
			} else
				this.searchView.setFieldVisible(true);
		} else {
			Bundle bundle = new Bundle();
			this.actionHost.onTabAction(this.contactsTabId, 8, bundle);
		}
	}

	// this method takes a tab index and toggles on or off the filter tabs
	private void selectTab(int n) {
		// An out-of-range index is ignored without refreshing.
		if (n < this.filterTabs.length) {
			for (int i = 0; i < this.filterTabs.length; i++) {
				TextView btn = this.filterTabs[i];
				// A null slot (the second tab when filters are off) ends the method before the
				// refresh below.
				if (btn == null)
					return;
				if (i == n) {
					btn.setSelected(true);
				} else {
					btn.setSelected(false);
				}
			}
			// Update contact list
			Context context = this.getContext();
			if (context != null)
				refreshContacts(context);
		}
	}

	@SuppressLint("MissingPermission")
	private void refreshContacts(Context context) {
		// Reloads only when the adapter exists and permission 1006 is granted.
		if (contactAdapter != null && PermissionHelper.arePermissionsGranted(context, 1006))
			contactAdapter.filterContacts(searchView == null ? "" : searchView.getText());
	}

	@Override
	public void onScreenResult(int requestCode, Bundle result) {
		// After a screen result, clears the row highlight when the tab bar is visible.
		if (this.actionHost != null && this.actionHost.isTabBarVisible())
			this.contactAdapter.setSelectedView(null);
	}

	@Override
	public void onResult(Integer page, boolean visible) {
		// Permission code 5 (contacts) triggers a reload with the current search text.
		if (page == 5) {
			contactAdapter.filterContacts(
					searchView == null ? "" : searchView.getText());
		}
	}

	@Override
	public void onScreenStart() {
		if (this.rootView != null) {
			View filerView = this.rootView.findViewById(ViewIds.contact_book_filters);
			// The filter bar is shown again only when internal filters are enabled.
			if (filerView != null && FeatureManager.isInternalContactBookFilters()) {
				filerView.setVisibility(View.VISIBLE);
			}
			// Returns focus to the search field only when it already holds text.
			if (this.actionHost != null
					&& this.actionHost.isTabBarVisible()
					&& this.searchView.getText().length() != 0) {
				this.searchView.getEditText().requestFocusFromTouch();
			}
		}
	}

	@SuppressLint("MissingPermission")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UniPhoneLog.d("ContactBookFragment", "onActivityCreated");
		FragmentActivity attachedContext = getActivity();
		if (attachedContext != null) {

			// FeatureManager is initialized before the setup methods read its flags.
			FeatureManager.initialize(attachedContext);

			setupActions(savedInstanceState);

			setupFilterTabs();

			setupContactsList(attachedContext);
			// A second load after setupContactsList; either branch uses the current search text
			// and requires permission.
			if (FeatureManager.isInternalContactBookFilters()) {
				refreshContacts(attachedContext);
			} else if (contactAdapter != null && PermissionHelper.arePermissionsGranted(attachedContext, 1006)) {
				if(this.searchView != null) {
					contactAdapter.filterContacts(this.searchView.getText());
				} else {
					contactAdapter.filterContacts("");
				}
			}
		}
	}

	@Override
	@SuppressLint("WrongConstant")
	public void onClick(View view) {
		// Loop through filter tabs to see which one matches the view
		for (int i = 0; i < this.filterTabs.length; i++) {
			// Tabs are matched by identity, so clicks from any other view do nothing.
			if (this.filterTabs[i] == view) {
				selectTab(i);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView must be set here, because every setup method in onActivityCreated looks views
		// up through it.
		return this.rootView = inflater.inflate(LayoutIds.fragment_contacts, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (this.contactSource != null) {
			this.contactSource.release();
			this.contactSource = null;
		}
	}

	@SuppressLint("MissingPermission")
	@Override
	public void onResume() {
		super.onResume();
		BaseCallActivity activity = (BaseCallActivity) getActivity();
		if (activity != null) {
			// Each resume re-checks permission 1006. It then either shows AddContact and Search
			// and reloads the list, or hides those buttons.
			if (PermissionHelper.arePermissionsGranted(activity, 1006)) {
				setActionsVisible(true);
				contactAdapter.filterContacts(searchView == null ? "" : searchView.getText());
			} else {
				setActionsVisible(false);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (this.searchView != null)
			outState.putBoolean("SearchExpanded", this.searchView.isVisible());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		Activity activity = getActivity();
		if (activity == null)
			return;
		// Show the soft keyboard when a text field has focus
		if (activity.getCurrentFocus() instanceof EditText) {
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	@Override
	public void onScreenViewCreated(View item) {
		int itemId = item.getId();
		// Dispatches on the item id: AddContact opens the system contact editor and Search toggles
		// the search field; other ids are ignored.
		if (itemId == ViewIds.Action_AddContact) {
			openAddContact();
		} else if (itemId == ViewIds.Action_Search) {
			toggleSearch();
		}
	}
}
