/*
 * Supplies the rows of the call detail list: one row per child call grouped under a single call
 * log entry, showing its date, time, duration and a direction label coloured by whether the call
 * was missed. Rows recycle views through the detail fragment's view holder, and the three
 * direction labels are read from resources once, at construction, rather than for every row.
 */
package app.calllog;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;

import app.util.DateFormatHelper;

import java.util.Date;

class CallLogAdapter2 extends CallLogAdapter {
	private final String incomingLabel;
	private final String outgoingLabel;
	private final String missedLabel;

	/**
	 * The adapter's items are the entry's children, not the entry itself, so getItem(position)
	 * returns one individual call.
	 */
	CallLogAdapter2(Context context, CallLogEntry item) {
		super(context, item.getChildren());
		Resources resources = context.getResources();
		incomingLabel = resources.getString(StringResourceIds.call_log_details_call_type_incoming);
		outgoingLabel = resources.getString(StringResourceIds.call_log_details_call_type_outgoing);
		missedLabel = resources.getString(StringResourceIds.call_log_details_call_type_missed);
	}

	/**
	 * Every row reports as enabled, whatever its call type.
	 */
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		CallLogDetailFragment.CallLogDetailViewHolder viewHolder;

		// A fresh row inflates the layout and caches its four text views in the tag; a recycled
		// row reads that holder back, so the view lookups run only once per row view.
		if (convertView == null) {
			view = View.inflate(context, LayoutIds.call_log_detail_list_item, null);
			viewHolder = new CallLogDetailFragment.CallLogDetailViewHolder();

			viewHolder.dateView = (TextView) view.findViewById(ViewIds.call_log_details_item_date);
			viewHolder.timeView = (TextView) view.findViewById(ViewIds.call_log_details_item_time);
			viewHolder.durationView = (TextView) view.findViewById(ViewIds.call_log_details_item_duration);
			viewHolder.informationView = (TextView) view.findViewById(ViewIds.call_log_details_item_information);

			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (CallLogDetailFragment.CallLogDetailViewHolder) view.getTag();
		}

		CallLogEntry item = getItem(position);

		// Each view may be absent from the layout, so each is null-checked; the time is written
		// only when the date view exists.
		if (viewHolder.dateView != null) {
			String date = DateFormatHelper.formatDate(context, new Date(item.getDate()), null, dateFormat);
			String time = timeFormat.format(item.getDate());
			viewHolder.dateView.setText(date);
			if (viewHolder.timeView != null) {
				viewHolder.timeView.setText(time);
			}
		}

		if (viewHolder.durationView != null) {
			long duration = item.getDuration();
			// Duration is in seconds, so 75 shows as 01:15; zero or less shows the canceled-call
			// string instead.
			if (duration > 0) {
				viewHolder.durationView.setText(DateUtils.formatElapsedTime(duration));
			} else {
				viewHolder.durationView.setText(StringResourceIds.call_canceled);
			}
		}

		if (viewHolder.informationView != null) {
			boolean inErrorState = false;
			Context context = this.getContext();
			// A type code outside the listed cases leaves the label text untouched and, as
			// inErrorState stays false, gives it the secondary colour.
			switch (item.getType()) {
			case 0:
			case 3:
			case 6:
			case 7:
				viewHolder.informationView.setText(incomingLabel);
				break;

			case 1:
			case 5:
				viewHolder.informationView.setText(missedLabel);
				inErrorState = true;
				break;

			case 2:
			case 4:
				viewHolder.informationView.setText(outgoingLabel);
				break;
			}

			viewHolder.informationView
					.setTextColor(ContextCompat.getColor(context,
							inErrorState ? ColorResources.negativeColor : ColorResources.backgroundSecondaryContentColor));
		}

		return view;
	}
}
