/*
 * Supplies the list rows for call log entries. Each row shows a display name with a same-day count
 * suffix, the formatted date, an account label only when the entry's account equals the
 * subscription id string, and an icon chosen from the entry's type code. Icons, date and time
 * formats and colors are loaded once in the constructor and reused for every row. The host marks
 * one row as selected with setSelectedPosition, and getView reads that position each time it binds
 * a row. notifyDataSetChanged and refreshToday call each other, and the day check in refreshToday
 * ends that recursion after one extra pass.
 */
package app.calllog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;

import app.util.DateFormatHelper;
import androidx.core.content.res.ResourcesCompat;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This class provides the views for the entries in the Call Log.
 */
class CallLogAdapter extends ArrayAdapter<CallLogEntry> {
    final Context context;
    final DateFormat dateFormat;
    final DateFormat timeFormat;
    private final Drawable incomingIcon;
    private final Drawable outgoingIcon;
    private final Drawable missedIcon;
    private final String subscriptionId;
    private final int negativeColor;
    private final int defaultTextColor;
    /**
     * Null until the constructor's refreshToday call, and null forces that first call to store the
     * current day and notify.
     */
    private Calendar today = null;
    /**
     * -1 matches no list position, so no row is selected until the host sets one.
     */
    private int selectedPosition = -1;

    /**
     * Creates the adapter for the given call log entries and loads the icons, formats and colors.
     */
    CallLogAdapter(Context context, List<CallLogEntry> logEntries) {
        super(context, LayoutIds.call_log_row_layout, logEntries);
        this.context = context;
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        Resources resources = context.getResources();
        this.incomingIcon = ResourcesCompat.getDrawable(resources, DrawableRes.ic_call_received_log_24dp, null);
        this.outgoingIcon = ResourcesCompat.getDrawable(resources, DrawableRes.ic_call_made_log_24dp, null);
        this.missedIcon = ResourcesCompat.getDrawable(resources, DrawableRes.ic_call_missed_log_24dp, null);
        this.subscriptionId = resources.getString(StringResourceIds.subscription_id);
        this.negativeColor = ContextCompat.getColor(context, ColorResources.negativeColor);
        // During construction today is null, so this stores the day and calls
        // notifyDataSetChanged, which calls refreshToday again; the second call sees the same day
        // and returns.
        refreshToday();
        this.defaultTextColor = resources.getColor(ColorResources.backgroundContentColor);
    }

    /**
     * If the current day has changed, update the today field and {@link #notifyDataSetChanged() notify} the listeners.
     */
    private void refreshToday() {
        Calendar now = Calendar.getInstance();
        // Only the day of the year is compared, so a new day is noticed the next time the data set
        // is notified, not on a timer.
        if (today == null || now.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {
            // today is assigned before notifying because notifyDataSetChanged calls back into this
            // method; with the new day already stored, that nested call finds no change and stops
            // instead of recursing forever.
            today = (Calendar) now.clone();
            notifyDataSetChanged();
        }
    }

    void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Generate the view for a single record in the call log.
     *
     * @return A {@link View} that can be shown to the user.
     */
    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        // A recycled row is reused as it is, so every text, color, visibility and selection state
        // below is set again on each call to clear what the previous row left behind.
        if (v == null) {
            v = View.inflate(context, LayoutIds.call_log_row_layout, null);
        }
        TextView entryName = (TextView) v.findViewById(ViewIds.call_log_entry_name);
        TextView entryAccount = (TextView) v.findViewById(ViewIds.call_log_entry_account);
        TextView entryDate = (TextView) v.findViewById(ViewIds.call_log_entry_date);
        CallLogEntry rowItem = getItem(pos);
        String displayText = rowItem.getNumber();
        String rowItemDisplay = rowItem.getDisplayName();
        if (!rowItemDisplay.equals(displayText)) {
            displayText = rowItemDisplay;
        }
        Date date = new Date(rowItem.getDate());

        String dateStr = DateFormatHelper.formatDate(context, date, timeFormat, dateFormat);
        // Appends the count only when more than one call shares the day, e.g. a count of 3 gives
        // "Alice (3)" and a count of 1 leaves "Alice".
        int sameDayCount = rowItem.countSameDay();
        if (sameDayCount > 1) {
            displayText += " (" + sameDayCount + ")";
        }

        entryName.setText(displayText);
        entryDate.setText(dateStr);
        entryDate.setTextColor(defaultTextColor);
        // GONE rather than INVISIBLE, so rows from other accounts take no space for the label.
        if (subscriptionId.equals(rowItem.getAccountId())) {
            entryAccount.setText(rowItem.getAccountId());
            entryAccount.setVisibility(View.VISIBLE);
        } else {
            entryAccount.setVisibility(View.GONE);
        }
        ImageView icon = (ImageView) v.findViewById(ViewIds.call_log_entry_icon);
        // The type codes are grouped as written: 2 and 4 get the outgoing icon, 0, 6 and 7 the
        // incoming icon, 1 and 5 the missed icon with the name in the negative color, and any
        // other code an invisible background.
        switch (rowItem.getType()) {
            case 2:
            case 4:
                icon.setImageDrawable(outgoingIcon);
                entryName.setTextColor(defaultTextColor);
                break;
            case 0:
            case 6:
            case 7:
                icon.setImageDrawable(incomingIcon);
                entryName.setTextColor(defaultTextColor);
                break;
            case 1:
            case 5:
                icon.setImageDrawable(missedIcon);
                entryName.setTextColor(negativeColor);
                break;
            default:
                icon.setImageResource(DrawableRes.invisible_background);
        }
        // Set on every bind, so a recycled view only looks selected when its new position is the
        // selected one.
        v.setSelected(selectedPosition == pos);
        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        // The listeners are notified first, then the day check runs; on a new day refreshToday
        // notifies a second time.
        super.notifyDataSetChanged();
        refreshToday();
    }
}
