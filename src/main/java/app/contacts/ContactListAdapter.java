/*
 * Fills a RecyclerView with contacts sorted by ContactNameComparator: favorites come first and the
 * rest are grouped into sections by their upper-cased first character. filterContacts asks the
 * ContactProvider to fill a map, copies the map's values into the ordered list and sorts them.
 * Every read and write of that list, except one emptiness check in getItemViewType, is
 * synchronized on it. View types 0 to 3 are section flags (1 starts a section, 2 ends one), 4 is
 * the empty list and 5 is the missing-permission row. getItemCount reports at least one row so
 * these placeholders can appear. Selection is tracked by contact id so the highlight survives view
 * recycling.
 */
package app.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.permission.ContactSelectionListener;
import app.permission.PermissionHelper;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.phone.contacts.ContactAvatar;
import com.ixsarix.uniphone.phone.contacts.ContactProvider;
import com.ixsarix.uniphone.wrappers.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> {
	private final String logTag = ContactListAdapter.class.getSimpleName();
	final ContactProvider contactSource;
	/**
	 * Filled by contactSource.loadContacts; its values are copied into contacts on each filter.
	 */
	private final Map<String, Contact> contactsById;
	private final ArrayList<Contact> contacts;
	private final ContactNameComparator nameComparator;
	private final Context context;
	private final String favoriteLabel;
	private ContactSelectionListener listener = null;
	private View.OnClickListener itemClickListener = null;
	/**
	 * -2 means no selection. This differs from the -1 that getItemId returns for the placeholder
	 * row, so the placeholder never matches.
	 */
	private long selectedContactId = -2;
	/**
	 * The currently highlighted row view; cleared when that view is rebound to another contact.
	 */
	private View selectedView = null;
	private Locale locale;

	public ContactListAdapter(Context context, ContactProvider source) {
		this.contacts = new ArrayList<>();
		this.context = context;
		this.contactsById = new HashMap<>();
		this.contactSource = source;
		Configuration configuration = context.getResources().getConfiguration();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Falls back to English if reading the first configured locale throws.
			try {
				locale = configuration.getLocales().get(0);
			} catch (Exception ignored) {
				locale = Locale.ENGLISH;
			}
		} else {
			locale = configuration.locale;
		}
		nameComparator = new ContactNameComparator(locale);
		this.favoriteLabel = context.getString(StringResourceIds.contact_favorite_label);
		// Stable ids come from getItemId: the contact id, or -1 for the placeholder row.
		setHasStableIds(true);
	}

	/**
	 * Compute section header flags.<br>
	 * Uses name comparator to determine if the next contact is in the same section or start new one.
	 *
	 * @param pos Contact row index
	 * @return the flags: 1 - section starts here, 2 - section ends here
	 */
	private int computeSectionFlags(int pos) {
		Contact contact = contacts.get(pos);
		Contact prevContact = null, nextContact = null;
		if (pos > 0)
			prevContact = contacts.get(pos - 1);
		if (pos < contacts.size() - 1)
			nextContact = contacts.get(pos + 1);

		// The section key is the favorite label or the first character upper-cased in the
		// adapter's locale; for example, "anna" gives "A".
		String currentSection = contact.isFavorite() ? favoriteLabel :
				String.valueOf(contact.getName().charAt(0)).toUpperCase(locale);
		boolean flagTop, flagBottom;

		if (prevContact == null) {
			flagTop = true;
		} else {
			String prevSection = prevContact.isFavorite() ? favoriteLabel :
					String.valueOf(prevContact.getName().charAt(0)).toUpperCase(locale);
			// The collator decides whether two keys share a section, so keys it orders together
			// are grouped under one header.
			boolean sameName = nameComparator.isSameOrdered(prevSection, currentSection);
			// A favorite followed by a non-favorite always starts a new section, even when the
			// keys match.
			flagTop = !sameName || (prevContact.isFavorite() && !contact.isFavorite());
		}
		if (nextContact == null) {
			flagBottom = true;
		} else {
			String nextSection = nextContact.isFavorite() ? favoriteLabel :
					String.valueOf(nextContact.getName().charAt(0)).toUpperCase(locale);
			boolean sameName = nameComparator.isSameOrdered(currentSection, nextSection);
			flagBottom = !sameName || (contact.isFavorite() && !nextContact.isFavorite());
		}
		// For example, a contact alone in its section gives 3, the first of several gives 1, the
		// last gives 2 and a middle one gives 0.
		return (flagTop ? 1 : 0) + (flagBottom ? 2 : 0);
	}

	@Override
	public void onBindViewHolder(ContactViewHolder holder, int position) {
		synchronized (contacts) {
			// Types 0 to 3 are contact rows. The size check covers the single placeholder row that
			// getItemCount reports for an empty list.
			if (holder.getItemViewType() <= 3 && contacts.size() > position) {
				Contact contact = contacts.get(position);
				// Bit 1 is set for head and solo rows, which are the only rows that show a section
				// label.
				if ((holder.getItemViewType() & 1) > 0) {
					String name = contact.isFavorite() ? favoriteLabel : String.valueOf(contact.getName().charAt(0)).toUpperCase(locale);
					holder.labelView.setText(name);
				}
				holder.titleView.setText(contact.getName());
				holder.itemView.setTag(contact);
				holder.itemView.setOnClickListener(itemClickListener);

				// The highlight is reapplied from the stored id, because holders are recycled for
				// other positions.
				if (contact.getContactId() == selectedContactId) {
					holder.itemView.setSelected(true);
					selectedView = holder.itemView;
				} else {
					if (selectedView == holder.itemView)
						selectedView = null;
					holder.itemView.setSelected(false);
				}

				holder.avatarView.setAvatar(contact);
			} else if (PermissionHelper.arePermissionsGranted(context, 1006)) {
				holder.titleView.setText(StringResourceIds.contact_book_empty);
			} else {
				holder.titleView.setText(
						PermissionHelper.getPermissionHandler(context)
								.getPermissionMessage(context, 1006, 5));
			}
		}
	}

	@Override
	public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int layoutId;
		// Type 3 (solo) and any unlisted type use the solo layout.
		switch (viewType) {
			case 0:
				layoutId = LayoutIds.atlas_sms_address_bar_item;
				break;
			case 1:
				layoutId = LayoutIds.atlas_sms_address_bar_item_head;
				break;
			case 2:
				layoutId = LayoutIds.atlas_sms_address_bar_item_tail;
				break;
			case 5:
				layoutId = LayoutIds.atlas_sms_address_bar_no_contact_permission;
				break;
			case 4:
				layoutId = LayoutIds.atlas_sms_address_bar_empty;
				break;
			default:
				layoutId = LayoutIds.atlas_sms_address_bar_item_solo;
				break;
		}
		return new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false), viewType);
	}

	/**
	 * Load contacts from the ContactSource
	 *
	 * @param filterValue filter applied to the contacts
	 */
	@SuppressLint({"MissingPermission", "NotifyDataSetChanged"})
	public void filterContacts(String filterValue) {
		synchronized (contacts) {
			try {
				// If loading throws SecurityException, the list is not cleared and keeps its
				// previous contents.
				contactSource.loadContacts(filterValue, contactsById);
				// Clear and sort ordered contact list
				contacts.clear();
				contacts.addAll(contactsById.values());
				Collections.sort(contacts, nameComparator);
			} catch (SecurityException se) {
				UniPhoneLog.e(logTag, se.getMessage());
			}
		}
		// Called outside the lock; the whole list is rebound.
		notifyDataSetChanged();
	}

	public void setItemClickListener(View.OnClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setListener(ContactSelectionListener listener) {
		this.listener = listener;
	}

	public void setSelectedView(View selView) {
		// Null clears both the stored id and the current highlight.
		if (selView == null) {
			selectedContactId = -2;
			if (selectedView != null) {
				selectedView.setSelected(false);
			}
			selectedView = null;
		} else {
			try {
				// The id is stored first, so later binds highlight the same contact. A view whose
				// tag is not a Contact ends up in the empty catch.
				selectedContactId = ((Contact) selView.getTag()).getContactId();
				if (selectedView != null) {
					selectedView.setSelected(false);
				}
				selectedView = selView;
				selView.setSelected(true);
			} catch (Exception e) {
				// Somehow the view was not our contact view
			}
		}
	}

	/**
	 * @return Number of contacts, or 1 for empty list header
	 */
	@Override
	public int getItemCount() {
		synchronized (contacts) {
			int count = contacts.size();
			// An empty list still reports one row, so the empty or permission placeholder can be
			// shown.
			if (count == 0)
				count = 1;
			return count;
		}
	}

	/**
	 * @param position Item position in the list
	 * @return Contact ID, or -1 for permission request or empty list header
	 */
	@Override
	public long getItemId(int position) {
		synchronized (contacts) {
			if (contacts.size() > position)
				return contacts.get(position).getContactId();
			return -1;
		}
	}

	/**
	 * @param position Item position in the list
	 * @return The layout type depending on count of contacts and this contact's position:<br>
	 * 5 when permission is not granted<br>
	 * 4 when number of contacts == 0<br>
	 * 3 when number of contacts == 1<br>
	 * otherwise the section flags: 3 single, 1 head, 2 tail, 0 item
	 */
	@Override
	public int getItemViewType(int position) {
		// Only position 0 can be a placeholder. Permission is checked before emptiness, so type 5
		// takes precedence over type 4.
		if (position == 0) {
			if (!PermissionHelper.arePermissionsGranted(context, 1006))
				return 5;    // SINGLE_EMPTY
			if (contacts.size() == 0)
				return 4;    // EMPTY
			if (contacts.size() == 1)
				return 3;    // SINGLE
		}

		// returns SINGLE, HEAD, TAIL or ITEM based on position
		return computeSectionFlags(position);
	}

	/**
	 * The contact list ViewHolder
	 */
	class ContactViewHolder extends RecyclerView.ViewHolder {
		private final ContactAvatar avatarView;
		private final TextView titleView, labelView;

		ContactViewHolder(View itemView, int layoutType) {
			super(itemView);
			avatarView = itemView.findViewById(ViewIds.avatar);
			titleView = itemView.findViewById(ViewIds.title);
			labelView = itemView.findViewById(ViewIds.label);
			// Label clicks go to a handler that does nothing.
			if (labelView != null)
				labelView.setOnClickListener(v -> onLabelClick(v));

			// Permission request layout
			if (layoutType == 5) {
				View btn = itemView.findViewById(ViewIds.permissionRequestBtn);
				int visibility;

				if (listener != null) {
					btn.setOnClickListener(view -> onPermissionRequestClick(view));
					visibility = View.VISIBLE;
				} else
					visibility = View.GONE;
				btn.setVisibility(visibility);
				titleView.setText(
						PermissionHelper.getPermissionHandler(context)
								.getPermissionMessage(context, 1006, 5));
			}
		}

		private void onPermissionRequestClick(View view) {
			// Passes the permission request for 1006 to the selection listener.
			if (listener != null)
				PermissionHelper.handlePermissionRequest(listener, 1006, false);
		}

		private static void onLabelClick(View view) {
			// No action on label click
		}
	}
}
