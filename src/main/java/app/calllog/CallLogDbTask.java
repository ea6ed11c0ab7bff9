/*
 * Loads call log rows from the app's own call_log table on a background thread and wraps them in a
 * CallLogAdapter. doInBackground picks a query from the mode, readEntries folds the rows into the
 * entries shown, and onPostExecute stores the adapter and hands the task to the host. The host is
 * held through a weak reference that detach clears and attach replaces, so a host that is
 * recreated while the task runs can reconnect and see its progress view shown again. getKey
 * returns the mode as the task's key.
 */
package app.calllog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.view.View;

import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.phone.contacts.ContactLookup;

import app.tasks.ActivationTask;
import app.tasks.TaskListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to populate the call log.
 */
class CallLogDbTask extends AsyncTask<SQLiteDatabase, Void, CallLogAdapter> implements ActivationTask<CallLogAdapter, Integer> {
    private final String logTag = CallLogDbTask.class.getSimpleName();
    private final int mode;
    private CallLogAdapter result = null;
    private WeakReference<TaskListener<CallLogAdapter, Integer>> hostRef;

    /**
     * Class constructor. Keeps the listener as a {@link java.lang.ref.WeakReference}
     * and stores the tab mode.
     */
    CallLogDbTask(TaskListener<CallLogAdapter, Integer> host, final int mode) {
        this.hostRef = new WeakReference<>(host);
        this.mode = mode;
    }

    /**
     * Retrive all existing records for this mode.
     *
     * @param cursor The result set to iterate over.
     * @return A list of {@link CallLogEntry}
     */
    @SuppressLint({"Range"})
    private List<CallLogEntry> readEntries(Context context, Cursor cursor) {
        // Rows arrive newest first. Each row is compared with the entries kept so far: with the
        // same number and type on the same day it is not shown, only copied into the kept entry's
        // children. Example: A at 10:00 is kept with children [A10]; A at 09:00 the same day with
        // the same type only extends them to [A10, A9].
        List<CallLogEntry> entries = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Every row gets the subscription id string as its account id, so the adapter shows
            // the account label on every row from this source.
            String accountId = context.getString(StringResourceIds.subscription_id);
            String number = cursor.getString(cursor.getColumnIndex("number"));
            int type = cursor.getInt(cursor.getColumnIndex("calltype"));

            long date = cursor.getLong(cursor.getColumnIndex("date"));
            long dur = cursor.getLong(cursor.getColumnIndex("duration"));
            CallLogEntry entry = new CallLogEntry(accountId, number, date, dur);
            entry.setType(type);

            boolean displayEntry = true;
            boolean takeAllDayCalls = true;
            for (CallLogEntry current : entries) {
                if (number.equals(current.getNumber())) {
                    // displayEntry is overwritten for each same-type match, so the last kept entry
                    // with this number and type decides whether the row is shown.
                    if (type == current.getType()) {
                        displayEntry = !current.isSameDay(entry);
                    }
                    // Only the first matching entry, and only while the row is still to be shown,
                    // passes its children to the new row.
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
                // The contact lookup runs once for each shown row and not for rows folded into an
                // earlier entry.
                String displayName = ContactLookup.lookupContact(context, number).getName();
                entry.setDisplayName(displayName);
                // The entry lists itself among its own children.
                entry.addCopy(entry);
                entries.add(entry);
            }
        }
        return entries;
    }

    @Override
    public void detach() {
        UniPhoneLog.d(CallLogDbTask.class.getSimpleName(), "AsyncPopulateView Detached");
        // After clearing, the callbacks skip all host work, and doInBackground returns null if it
        // has not yet read the host.
        hostRef.clear();
    }

    @Override
    public void attach(TaskListener<CallLogAdapter, Integer> host) {
        UniPhoneLog.d(CallLogDbTask.class.getSimpleName(), "AsyncPopulateView Attached");
        hostRef = new WeakReference<>(host);
        // Re-running onPreExecute while the task runs makes the new host's progress view visible;
        // onPreExecute does nothing besides that.
        if (getStatus() == Status.RUNNING) {
            onPreExecute();
        }
    }

    @Override
    protected CallLogAdapter doInBackground(SQLiteDatabase... wrapperDb) {
        // The host is read once; without a host or context no query is made and the result is
        // null.
        TaskListener<CallLogAdapter, Integer> host = hostRef.get();
        if (host != null) {
            Context context = host.getContext();
            if (context == null) {
                return null;
            }
            SQLiteDatabase db = wrapperDb[0];
            // A closed database is replaced by a writable one from the shared helper; a null
            // argument stays null and gives a null result.
            if (db != null && !db.isOpen()) {
                SQLiteOpenHelper helper = CallLogDatabase.getInstance(context);
                if (helper != null) {
                    db = helper.getWritableDatabase();
                }
            }
            if (db == null) {
                return null;
            } else {
                UniPhoneLog.d(logTag, "getCursor");
                String query;
                // Mode 0 reads all rows and mode 1 only calltype '1', each limited to the 200
                // newest by date; any other mode returns null without querying.
                switch (mode) {
                    case 0:
                        query = "select * from call_log ORDER BY date DESC LIMIT 200";
                        break;
                    case 1:
                        query = "select * from call_log WHERE calltype='1' ORDER BY date DESC LIMIT 200";
                        break;
                    default:
                        return null;
                }
                Cursor cursor = db.rawQuery(query, null);
                CallLogAdapter logAdapter = null;
                if (cursor == null) {
                    UniPhoneLog.e(logTag, "Cursor is NULL");
                } else {
                    // Cancellation is checked before the rows are read, and the cursor is closed
                    // in both cases.
                    if (!isCancelled()) {
                        logAdapter = new CallLogAdapter(context, readEntries(context, cursor));
                    }
                    cursor.close();
                }
                return logAdapter;
            }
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
        // The result is stored even when null, so getResult reflects the last run.
        this.result = listAdapter;
        TaskListener<CallLogAdapter, Integer> host = hostRef.get();
        // A null adapter hides the progress view, but the host is not told the task has finished.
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
        // Runs on the main thread before doInBackground, and again from attach for a host that
        // reconnects.
        TaskListener<CallLogAdapter, Integer> host = hostRef.get();
        if (host != null) {
            View progressView = host.getTaskProgressView();
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
        }
    }

}
