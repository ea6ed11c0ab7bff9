/*
 * Static helpers on the app's call_log table, all going through the CallLogDatabase singleton.
 * getNewCalls gathers rows with calltype '1' that still have new=1, oldest first, into a
 * MissedCallSummary; markAllRead sets new to 0 on every such row; updateDuration writes a finished
 * call's length into the row whose date matches the call's start. getNewCalls and updateDuration
 * do nothing when no UniPhoneService instance exists.
 */
package app.calllog;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.phone.MissedCallSummary;
import com.ixsarix.uniphone.wrappers.CcallLogItem;

public class CallLogQueries {

    @SuppressLint({"Range"})
    public static MissedCallSummary getNewCalls() {
        MissedCallSummary summary = new MissedCallSummary();
        Service service = UniPhoneService.getInstance();
        // Without a service the summary is returned empty.
        if (service != null) {
            SQLiteDatabase wrapper = CallLogDatabase.getInstance(service).getReadableDatabase();
            String incomingQuery = "SELECT * FROM call_log WHERE calltype='1' AND new=1 ORDER BY date";
            Cursor cursor = wrapper.rawQuery(incomingQuery, null);
            while (cursor.moveToNext()) {
                String accountId = service.getString(StringResourceIds.subscription_id);
                String number = cursor.getString(cursor.getColumnIndex("number"));
                int type = cursor.getInt(cursor.getColumnIndex("calltype"));
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                // The duration of these entries is fixed at 0; only number, type and date come
                // from the row.
                CallLogEntry entry = new CallLogEntry(accountId, number, date, 0L);
                entry.setType(type);
                summary.addCall(entry);
            }
            cursor.close();
        }
        return summary;
    }

    public static void markAllRead(Context context) {
        ContentValues values = new ContentValues();
        values.put("new", 0);

        SQLiteDatabase wrapper = CallLogDatabase.getInstance(context).getReadableDatabase();
        wrapper.update("call_log", values, "new=1", null);
    }

    @SuppressLint({"Range"})
    public static void updateDuration(long endTime, CcallLogItem lastCall) {
        UniPhoneService service = UniPhoneService.getInstance();
        if (service != null) {
            UniPhoneLog.d("CallLogDatabaseMethods", "Updating end time for name: " + lastCall.getName() + " with Number: " + lastCall.getNumber());
            // The stored date is in units 1000 times the start time's, e.g. a start time of 1700
            // matches a date of 1700000.
            long dur = endTime - lastCall.getStartTime();
            String query = "SELECT * FROM call_log WHERE number=? ORDER BY date DESC";
            SQLiteDatabase wrapper = CallLogDatabase.getInstance(service).getWritableDatabase();
            Cursor cursor = wrapper.rawQuery(query, new String[]{String.valueOf(lastCall.getNumber())});
            boolean first = true;
            // Rows come newest first and first turns false at the first match, so only the newest
            // row with this number and start time is updated.
            while (cursor != null && cursor.moveToNext() && first) {
                if (cursor.getLong(cursor.getColumnIndex("date")) == lastCall.getStartTime() * 1000L) {
                    first = false;
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    ContentValues values = new ContentValues();
                    values.put("duration", dur);
                    // The update targets that row's _id alone, not every row with the same number.
                    wrapper.update("call_log", values, "_ID=" + id, null);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

}
