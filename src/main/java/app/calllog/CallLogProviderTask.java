/*
 * Builds the call log adapter from the system call log content provider instead of the app's
 * table. Unless interception is enabled, the query is limited to the subscription's account, and a
 * nonzero mode adds a filter on the provider's TYPE column. If the provider rejects that filter
 * with IllegalArgumentException, the query is retried without the account clause; a
 * SecurityException leaves the cursor null, so no adapter is made and the host is not notified.
 * readEntries reads at most 200 rows, converts each type code, and reuses display names already
 * found for the same number. Attach, detach, key and result handling match CallLogDbTask.
 */
package app.calllog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.view.View;

import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.phone.contacts.ContactLookup;

import app.tasks.ActivationTask;
import app.tasks.TaskListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to populate the call log.
 */
public class CallLogProviderTask extends AsyncTask<Void, Void, CallLogAdapter> implements ActivationTask<CallLogAdapter, Integer> {
    private final String logTag = CallLogProviderTask.class.getSimpleName();
    private final int mode;
    private CallLogAdapter result = null;
    private WeakReference<TaskListener<CallLogAdapter, Integer>> hostRef;

    /**
     * Class constructor. Keeps the listener as a {@link java.lang.ref.WeakReference}
     * and stores the tab mode.
     */
    CallLogProviderTask(TaskListener<CallLogAdapter, Integer> host, final int mode) {
        this.hostRef = new WeakReference<>(host);
        this.mode = mode;
    }

    /**
     * Retrive the existing records for this mode, at most maxEntries of them.
     *
     * @param cursor The result set to iterate over.
     * @return A list of {@link CallLogEntry}
     */
    @SuppressLint({"Range"})
    private List<CallLogEntry> readEntries(Context context, Cursor cursor, int maxEntries) {
        List<CallLogEntry> entries = new ArrayList<>();
        // The loop stops at maxEntries or at the end of the cursor, e.g. a cursor of 500 rows with
        // a limit of 200 yields at most the first 200 in DEFAULT_SORT_ORDER.
        for (int i = 0; i < maxEntries && cursor.moveToNext(); i++) {
            String accountId = "";
            // Any exception reading the account column, or a null value, leaves an empty account
            // id.
            try {
                accountId = cursor.getString(cursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID));
                if (accountId == null) {
                    accountId = "";
                }
            } catch(Exception e) {
                // keep the empty account id
            }
            String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            // An empty number takes the place of null so the equals checks below cannot fail and
            // the row can get the withheld name.
            if (number == null) {
                number = "";
            }
            int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
            // Types are stored and compared after CallLogTable.convertCallType, not as the
            // provider's raw codes.
            type = CallLogTable.convertCallType(type);
            long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
            long dur = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
            CallLogEntry entry = new CallLogEntry(accountId, number, date, dur);
            entry.setType(type);
            String displayName = "";
            boolean displayEntry = true;
            boolean takeAllDayCalls = true;
            for (CallLogEntry current : entries) {
                if (number.equals(current.getNumber())) {
                    // The name of the last kept entry with this number is reused, so a number
                    // already looked up is not looked up again.
                    displayName = current.getDisplayName();
                    if (type == current.getType()) {
                        // Same grouping rule as in CallLogDbTask: the last same-type match decides
                        // whether the row is shown.
                        displayEntry = !current.isSameDay(entry);
                    }
                    if (displayEntry && takeAllDayCalls) {
                        for (CallLogEntry prev : current.getChildren()) {
                            entry.addCopy(prev);
                        }
                        takeAllDayCalls = false;
                    }
                    current.addCopy(entry);
                }
            }
            if (displayEntry) {
                // A lookup runs only when no earlier entry supplied a name; an empty number gets
                // the withheld-name string without a lookup.
                if (displayName.length() == 0) {
                    if (number.length() > 0) {
                        displayName = ContactLookup.lookupContact(context, number).getName();
                    } else {
                        displayName = context.getString(StringResourceIds.incoming_view_withheld_name);
                    }
                }
                entry.setDisplayName(displayName);
                entry.addCopy(entry);
                entries.add(entry);
            }
        }
        return entries;
    }

    @Override
    public void detach() {
        UniPhoneLog.d(CallLogProviderTask.class.getSimpleName(), "AsyncPopulateView Detached");
        hostRef.clear();
    }

    @Override
    public void attach(TaskListener<CallLogAdapter, Integer> host) {
        UniPhoneLog.d(CallLogProviderTask.class.getSimpleName(), "AsyncPopulateView Attached");
        hostRef = new WeakReference<>(host);
        if (getStatus() == Status.RUNNING) {
            onPreExecute();
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    @TargetApi(16)
    protected CallLogAdapter doInBackground(Void... wrapperDb) {
        TaskListener<CallLogAdapter, Integer> host = hostRef.get();
        if (host != null) {
            Context context = host.getContext();
            if (context == null) {
                return null;
            }
            String whereString = null;
            // With interception off and mode 3 the filter is PHONE_ACCOUNT_ID='<subscription id>'
            // AND TYPE='3'; with interception on and mode 0 there is no filter, so every call is
            // read. Here the mode is compared with the provider's own type values.
            if (!Csettings.isInterceptEnabled(context)) {
                String accountId = context.getString(StringResourceIds.subscription_id);
                whereString = CallLog.Calls.PHONE_ACCOUNT_ID + "='" + accountId + "'";
                if (mode != 0) {
                    whereString += " AND " + CallLog.Calls.TYPE + "='" + mode + "'";
                }
            } else {
                if (mode != 0) {
                    whereString = CallLog.Calls.TYPE + "='" + mode + "'";
                }
            }
            // Checked before the query, so a task cancelled early does no provider work.
            if (isCancelled()) {
                return null;
            }
            Cursor cursor = null;
            try {
                try {
                    // DEFAULT_SORT_ORDER puts the newest calls first, which the 200-row limit and
                    // the grouping in readEntries depend on.
                    cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, whereString, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                } catch (IllegalArgumentException e) {
                    // retry without the account filter
                    if (mode != 0) {
                        // The retry keeps only the type filter, or none for mode 0.
                        whereString = CallLog.Calls.TYPE + "='" + mode + "'";
                    } else {
                        whereString = null;
                    }
                    cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, whereString, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                }
            } catch (SecurityException e) {
                // no access to the call log; the cursor stays null
            }

            CallLogAdapter logAdapter = null;
            if (cursor == null) {
                UniPhoneLog.e(logTag, "Cursor is NULL");
            } else {
                if (!isCancelled()) {
                    // Only the first 200 rows of the cursor are read, however many it holds.
                    logAdapter = new CallLogAdapter(context, readEntries(context, cursor, 200));
                }
                cursor.close();
            }
            return logAdapter;
        }
        return null;
    }

    @Override
    public Integer getKey() {
        return mode;
    }

    @Override
    public CallLogAdapter getResult() {
        return result;
    }

    @Override
    protected void onPostExecute(CallLogAdapter listAdapter) {
        // The host is told only when an adapter was built; the progress view is hidden either way.
        this.result = listAdapter;
        TaskListener<CallLogAdapter, Integer> host = hostRef.get();
        if (host != null) {
            View progressView = host.getTaskProgressView();
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            if (listAdapter != null) {
                host.onTaskComplete(this);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        TaskListener<CallLogAdapter, Integer> host = hostRef.get();
        if (host != null) {
            View progressView = host.getTaskProgressView();
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
        }
    }

}
