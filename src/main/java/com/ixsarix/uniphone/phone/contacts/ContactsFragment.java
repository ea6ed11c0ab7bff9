package com.ixsarix.uniphone.phone.contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tabbar.StubFragment;

import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.phone.ContactNumberAdapter;
import com.ixsarix.uniphone.wrappers.Contact;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

/**
 * Contact detail screen (screen 2 of the contacts tab): picture, name and the phone numbers of
 * the address book contact whose lookup key is passed as argument "contactLookUpKey". Tapping a
 * number dials it.
 */
public class ContactsFragment extends StubFragment implements View.OnClickListener {
	private View rootView;
	private Contact contact = null;

	/**
	 * Reads the contact named by the lookup key argument, or null when there is none.
	 */
	private Contact loadContact(Context context) {
		Bundle args = getArguments();
		// An absent or empty key leaves the screen without content.
		String lookupKey = args != null ? args.getString("contactLookUpKey") : null;
		if (lookupKey == null || lookupKey.length() == 0) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The Contact is built from a pick intent whose data is the contact's lookup URI for the
		// key.
		intent.setData(Uri.parse(ContactsContract.Contacts.CONTENT_LOOKUP_URI + "/" + lookupKey));
		return new Contact(context, intent);
	}

	private void initViews(Context context) {
		contact = loadContact(context);
		if (contact == null) {
			UniPhoneLog.e(ContactsFragment.class.getSimpleName(), "No contact to show");
			// Without a contact, the views keep their layout defaults.
			return;
		}
		ContactAvatar avatar = rootView.findViewById(ViewIds.avatar);
		avatar.setAvatar(contact);
		TextView nameView = rootView.findViewById(ViewIds.title);
		nameView.setText(contact.getName());

		RecyclerView numbersList = rootView.findViewById(ViewIds.contacts_list);
		numbersList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
		// If the adapter cannot be built, the list stays empty. The name and avatar are already
		// set.
		try {
			ContactNumberAdapter adapter = new ContactNumberAdapter(context, LayoutIds.contact_list_single_number_item, contact.getPhoneNumbers(context));
			adapter.setOnItemClickListener(this);
			numbersList.setAdapter(adapter);
		} catch (java.lang.InstantiationException e) {
			UniPhoneLog.e(ContactsFragment.class.getSimpleName(), e.toString());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Context context = getContext();
		// With no context, the fragment is detached and nothing is filled in.
		if (context != null) {
			initViews(context);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept for initViews, which runs later in onActivityCreated.
		return this.rootView = inflater.inflate(R.layout.fragment_contact_detail, container, false);
	}

	/**
	 * A tapped number row carries its PhoneNumber as tag; the number is dialled by the host.
	 */
	@Override
	public void onClick(View view) {
		BaseCallActivity activity = (BaseCallActivity) getActivity();
		// Rows without a PhoneNumber tag are ignored, and so are taps on a detached fragment. The
		// cast assumes the host is a BaseCallActivity.
		if (activity != null && view.getTag() instanceof PhoneNumber) {
			activity.onDialNumber(((PhoneNumber) view.getTag()).m_sNumber);
		}
	}
}
