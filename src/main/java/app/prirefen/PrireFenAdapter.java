package app.prirefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import java.util.List;

/**
 * Row 0 is an extra "(Empty)" row that is not in the list, so list item n is shown at row n+1.
 */
public class PrireFenAdapter extends ArrayAdapter<PhoneBookEntry> {
	private final LayoutInflater	inflater;

	/** Id of layout that is used for default entries. */
	private final int				resourceId;

	/** Id of view in layout that is used to show the name. */
	private final int				nameViewId;

	/** Id of view in layout that is used to show the icon. */
	private final int				iconViewId;

	public PrireFenAdapter(Context context, int resourceId, List<PhoneBookEntry> gatePhones)
			throws InstantiationException {
		// InstantiationException is thrown when the context provides no inflater service.
		super(context, resourceId, gatePhones);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater == null) {
			throw new InstantiationException();
		}
		this.inflater = inflater;
		this.resourceId = resourceId;
		this.nameViewId = ViewIds.name;
		this.iconViewId = ViewIds.icon;
	}

	/**
	 * Row 0 gets a null tag, no icon, and a text that depends on the provisioned flag. Other rows
	 * show the name, or the number in national form when the name is empty.
	 */
	private View bindView(int position, View rowView, ViewGroup parent, int resourceId) {
		/* Inflate the view if necessary. */
		if (rowView == null) {
			rowView = inflater.inflate(resourceId, parent, false);
		}

		/* The first entry is shown as "(Empty)" */
		String displayText = null;

		Context context = getContext();

		PhoneBookEntry entry;

		/* For empty return "(Empty)", for names entries return name. */
		if (position == 0) {
			if (NotificationUtils.isProvisioned()) {
				displayText = context.getString(StringResourceIds.menu_more_gate_phone_auto_empty);
			} else {
				displayText = context.getString(StringResourceIds.menu_more_gate_phone_empty);
			}
			entry = null;
		} else {
			/* Otherwise, return name of entry. */
			entry = getItem(position - 1);
			if (entry != null) {
				if (entry.getName().length() > 0) {
					displayText = entry.getName();
				} else {
					displayText = PhoneNumber.NumberToNational(getContext(), entry.getNumber(), "+");
				}
			} else {
				displayText = context.getString(StringResourceIds.menu_more_gate_phone_name);
			}
		}

		/* Store the entry in the root view. */
		rowView.setTag(entry);

		/* Set icon & textview content. */
		try {
			// A view id that is bound to another view type surfaces here as a ClassCastException.
			TextView nameView = rowView.findViewById(nameViewId);
			if (nameView != null) {
				nameView.setText(displayText);
			}
			ImageView iconView = rowView.findViewById((iconViewId));
			if (iconView != null) {
				if (position == 0) {
					/* For the empty entry we don't want the icon. */
					iconView.setVisibility(View.GONE);
				} else {
					iconView.setVisibility(View.VISIBLE);
				}
			}
		} catch (ClassCastException e) {
			UniPhoneLog.e("PhoneBookEntryAdapter",
					"You must supply a resource ID for a TextView");
			throw new IllegalStateException("PhoneBookEntryAdapter requires the resource ID" +
					" to be a TextView", e);
		}

		/* Return complete view. */
		return rowView;
	}

	/**
	 * To make space for "(Empty)" entry.
	 */
	@Override
	public int getCount() {
		// The count is one more than the list size, so an empty list still gives a count of 1.
		return super.getCount() + 1;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		return bindView(position, rowView, parent, resourceId);
	}
}
