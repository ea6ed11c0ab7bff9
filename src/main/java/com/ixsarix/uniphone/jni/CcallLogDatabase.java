/*
 * Writes, updates and reads call-history entries for VoIP calls, choosing per call between the
 * platform call log (through a ContentResolver) and an app-owned SQLite table named call_log.
 * addItem, updateEndTime and clearNrOfMissedCalls use the platform log only when
 * FeatureManager.isUnrestrictedDevice is false and permission group 1010 is granted; otherwise
 * they use the internal table. getLastDialedNumber applies a similar test with group 1005. An
 * entry written by addItem is found again by updateEndTime through its number, or its caller name
 * when withheld, plus its start time in milliseconds, so both calls must see the same start time.
 * Item type codes 1 and 5 map to missed, 2 and 4 to outgoing, and 0, 6 and 7 to incoming.
 */
package com.ixsarix.uniphone.jni;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.wrappers.CcallLogItem;

import app.permission.PermissionHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.calllog.CallLogDatabase;
import app.calllog.CallLogQueries;

public class CcallLogDatabase {
    /**
     * Marker for a withheld caller: stored when an item's number is empty, and tested in
     * updateEndTimeNativeCallLog to search by caller name instead of number.
     */
    private static final String WITHHELD_NUMBER_STRING = "-1";
    private static final String LOG_TAG = "CcallLogDatabase";
    /**
     * Expected row counts from ContentResolver.delete, used to sort the outcome of
     * removeLatestItem into success, no match or more than one row.
     */
    private static final int ONE_ROW = 1;
    private static final int NO_ROWS = 0;

    /**
     * Gets items.
     */
    public static void getItems() {
        UniPhoneLog.e(LOG_TAG, "getItems NOT IMPLEMENTED");
    }

    /**
     * Remove intercepted item.
     *
     * @param s the s
     */
    public static void removeInterceptedItem(String s) {
        UniPhoneLog.i(LOG_TAG, "removeInterceptedItem NOT IMPLEMENTED");
    }

    /**
     * Remove latest item boolean.
     *
     * @param calltype the calltype
     * @param number   the number
     * @param limit    the limit
     * @return the boolean
     */
    @SuppressLint({"Range", "MissingPermission"})
    @TargetApi(23)
    public static boolean removeLatestItem(int calltype, String number, int limit) {
        UniPhoneLog.d(LOG_TAG, "removeLatestItem");
        // Becomes true only once a delete removes exactly one row; it also ends the cursor loop
        // below.
        boolean result = false;
        UniPhoneService uniPhoneServiceInstance = UniPhoneService.getInstance();
        if (null != uniPhoneServiceInstance) {
            ContentResolver cr;

            // Maps the native type code to a platform type. For example, calltype 5 gives
            // MISSED_TYPE and 4 gives OUTGOING_TYPE; any code not listed, such as 0 or 3, keeps
            // INCOMING_TYPE.
            int phoneType = CallLog.Calls.INCOMING_TYPE;
            switch (calltype) {
                case 1:
                case 5:
                    phoneType = CallLog.Calls.MISSED_TYPE;
                    break;
                case 2:
                case 4:
                    phoneType = CallLog.Calls.OUTGOING_TYPE;
                    break;
            }
            try {
                // The limit is appended to the sort clause, which orders by date descending, so
                // only the newest limit rows are searched. With limit 10, a matching entry that is
                // the eleventh newest is never found.
                String sortBy = CallLog.Calls.DEFAULT_SORT_ORDER + " LIMIT " + limit;
                String[] projection = new String[]{
                        CallLog.Calls._ID,
                        CallLog.Calls.NUMBER,
                        CallLog.Calls.TYPE,
                        CallLog.Calls.DATE};

                cr = uniPhoneServiceInstance.getContentResolver();
                Cursor c = cr.query(CallLog.Calls.CONTENT_URI, projection, null, null, sortBy);
                // A null cursor means the provider returned nothing, and the method reports false
                // without deleting.
                if (null == c) {
                    UniPhoneLog.e(LOG_TAG, "removeLatestItem, call log is empty");
                    return result;
                }
                if (c.getCount() > 0) {
                    // Rows come newest first and the loop stops after the first successful delete,
                    // so at most the latest matching entry is removed. A delete that removes no
                    // rows lets the search go on to the next match.
                    while (c.moveToNext() && !result) {
                        String id = c.getString(c.getColumnIndex(CallLog.Calls._ID));
                        String num = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
                        int type = c.getInt(c.getColumnIndex(CallLog.Calls.TYPE));
                        long date = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
                        // A null number column in the cursor never matches.
                        if (null != num && num.equals(number) && type == phoneType) {
                            // The formatted timestamp is used only in the log messages below.
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            Date callDate = new Date(date);
                            String datestring = dateFormat.format(callDate);
                            // The row id is bound as a selection argument, so the delete targets
                            // the row just read.
                            int rows = cr.delete(CallLog.Calls.CONTENT_URI, "_ID= ?", new String[]{id});
                            switch (rows) {
                                case ONE_ROW:
                                    result = true;
                                    UniPhoneLog.d(LOG_TAG, "removeLatestItem, Removed entry: " + number + " with timestamp: " + datestring);
                                    break;
                                case NO_ROWS:
                                    UniPhoneLog.e(LOG_TAG, "removeLatestItem, Failed to removed entry: " + number + " with timestamp: " + datestring);
                                    break;
                                default:
                                    UniPhoneLog.e(LOG_TAG, "removeLatestItem, Removed more than one entry, call log just got corrupt");
                                    break;
                            }
                        }
                    }
                }
                c.close();
            } catch (SecurityException ex) {
                // A missing call-log permission ends up here. The method then returns the current
                // result, which is false when no delete has succeeded.
                UniPhoneLog.e(LOG_TAG, ex.getMessage());
            }
        }
        return result;
    }

    /**
     * Remove all items.
     */
    public static void removeAllItems() {
        UniPhoneLog.i(LOG_TAG, "removeAllItems NOT IMPLEMENTED");
    }

    /**
     * Remove oldest item.
     */
    public static void removeOldestItem() {
        UniPhoneLog.i(LOG_TAG, "RemoveOldestItem is NOT IMPLEMENTED");
    }

    /**
     * Replace last number.
     *
     * @param number the number
     * @param item   the item
     * @param limit  the limit
     */
    public static void replaceLatestNumber(String number, CcallLogItem item, int limit) {
        UniPhoneLog.i(LOG_TAG, "replaceLastNumber is NOT IMPLEMENTED");
    }

    /**
     * Add item.
     *
     * @param item the item
     */
    @SuppressLint("MissingPermission")
    public static void addItem(CcallLogItem item) {
        UniPhoneLog.d(LOG_TAG, "Adding name: " + item.getName() + " with Number: " + item.getNumber() + " of Type: " + item.getType());
        UniPhoneService uniPhoneServiceInstance = UniPhoneService.getInstance();
        if (null != uniPhoneServiceInstance) {
            // Calls to the configured test number are never logged in either store.
            if (!uniPhoneServiceInstance.getApplicationContext()
                    .getString(StringResourceIds.voip_test_call_number).equals(item.getNumber())) {
                // hasReadCallLogPermission is forced to false on an unrestricted device, so the
                // test reduces to: platform log only when the device is restricted and group 1010
                // is granted. For example, restricted and granted goes native, while restricted
                // and not granted goes internal.
                boolean hasUserAgreedToRestrictedPhoneNumberAccess = FeatureManager.isUnrestrictedDevice(uniPhoneServiceInstance);
                boolean hasReadCallLogPermission = !hasUserAgreedToRestrictedPhoneNumberAccess
                        && PermissionHelper.arePermissionsGranted(uniPhoneServiceInstance, 1010);
                if (hasUserAgreedToRestrictedPhoneNumberAccess || !hasReadCallLogPermission) {
                    addItemToInternalCallLog(item);
                } else {
                    addItemToNativeCallLog(item);
                }
            }
        }
        UniPhoneLog.d(LOG_TAG, "Ending adding of call log entry");
    }

    private static void addItemToInternalCallLog(CcallLogItem item) {
        UniPhoneService uniPhoneServiceInstance = UniPhoneService.getInstance();
        if (null == uniPhoneServiceInstance) {
            return;
        }
        // An empty number is stored as the withheld marker, so the row's number column is never
        // empty.
        String number = WITHHELD_NUMBER_STRING;
        if (item.getNumber().length() > 0) {
            number = item.getNumber();
        }
        String callerName = item.getName();
        // getStartTime is in seconds and the log stores milliseconds. For example, 1700000000
        // becomes 1700000000000. getStartTime already returns a long, so the product cannot
        // overflow int.
        long date = (item.getStartTime() * 1000);
        // Duration is end minus start in the same unit as the start time. For example, start
        // 1700000000 and end 1700000060 give 60.
        long duration = (item.getEndTime() - item.getStartTime());

        // Keys are the column names of the internal call_log table, which are separate from the
        // platform CallLog.Calls constants.
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("name", callerName);
        values.put("date", date);
        values.put("duration", duration);

        // Missed calls get new=1 and read=0, the only case stored unread, which
        // clearNrOfMissedCallsInInternalCallLog later resets by selecting read=0. An unknown type
        // is logged and the row is inserted without calltype, new or read.
        switch (item.getType()) {
            default:
                UniPhoneLog.e(LOG_TAG, "Help, incorrect call log state");
                break;
            case 1:
            case 5:
                values.put("calltype", 1);
                values.put("new", 1);
                values.put("read", 0);
                break;
            case 2:
            case 4:
                values.put("calltype", 2);
                values.put("read", 1);
                values.put("new", 0);
                break;
            case 0:
            case 6:
            case 7:
                values.put("calltype", 0);
                values.put("read", 1);
                values.put("new", 0);
                break;
        }

        CallLogDatabase callLogOpenHelper = CallLogDatabase.getInstance(uniPhoneServiceInstance);
        SQLiteDatabase db = callLogOpenHelper.getWritableDatabase();
        // SQLiteDatabase.insert reports failure by returning -1 instead of throwing, so a failed
        // insert is only logged.
        if (db.insert("call_log", null, values) == -1) {
            UniPhoneLog.d(LOG_TAG, "Failed add entry to internal Call log database");
        }
        // The helper instance is shared, so the database stays open for its other users.
    }

    @TargetApi(23)
    private static void addItemToNativeCallLog(CcallLogItem item) {
        UniPhoneService uniPhoneServiceInstance = UniPhoneService.getInstance();
        if (null == uniPhoneServiceInstance) {
            return;
        }
        ContentResolver cr = uniPhoneServiceInstance.getContentResolver();

        String number = WITHHELD_NUMBER_STRING;
        if (item.getNumber().length() > 0) {
            number = item.getNumber();
        }
        String callerName = item.getName();
        // Same seconds-to-milliseconds conversion as the internal path. updateEndTimeNativeCallLog
        // matches rows on exactly this value.
        long date = (item.getStartTime() * 1000);
        long duration = (item.getEndTime() - item.getStartTime());

        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.CACHED_NAME, callerName);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, duration);
        // For withheld calls the caller name is stored in NUMBER and presentation is marked
        // restricted. updateEndTime later searches these rows by the caller name.
        if (number.equals(WITHHELD_NUMBER_STRING)) {
            values.put(CallLog.Calls.NUMBER_PRESENTATION, CallLog.Calls.PRESENTATION_RESTRICTED);
            values.put(CallLog.Calls.NUMBER, callerName);
        } else {
            values.put(CallLog.Calls.NUMBER_PRESENTATION, CallLog.Calls.PRESENTATION_ALLOWED);
            values.put(CallLog.Calls.NUMBER, number);
        }
        // Tags the entry with the subscription id from resources as its phone account.
        String subscription_id = uniPhoneServiceInstance.getString(StringResourceIds.subscription_id);
        values.put(CallLog.Calls.PHONE_ACCOUNT_ID, subscription_id);

        // Missed entries are stored with NEW=1 and IS_READ=0, the pair
        // clearNrOfMissedCallsInNativeCallLog looks for. An unknown type is logged and the entry
        // is inserted without TYPE, NEW or IS_READ.
        switch (item.getType()) {
            default:
                UniPhoneLog.e(LOG_TAG, "Help, incorrect call log state");
                break;
            case 1:
            case 5:
                values.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
                values.put(CallLog.Calls.NEW, 1);
                values.put(CallLog.Calls.IS_READ, 0);
                break;
            case 2:
            case 4:
                values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
                values.put(CallLog.Calls.IS_READ, 1);
                values.put(CallLog.Calls.NEW, 0);
                break;
            case 0:
            case 6:
            case 7:
                values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
                values.put(CallLog.Calls.IS_READ, 1);
                values.put(CallLog.Calls.NEW, 0);
                break;
        }

        // The outer catch covers both the first insert and the retry, so a permission failure in
        // either is logged and dropped.
        try {
            try {
                cr.insert(CallLog.Calls.CONTENT_URI, values);
            } catch (IllegalArgumentException ex) {
                // Retry without the phone account id
                values.remove(CallLog.Calls.PHONE_ACCOUNT_ID);
                cr.insert(CallLog.Calls.CONTENT_URI, values);
            }
        } catch (SecurityException ex) {
            UniPhoneLog.e(LOG_TAG, ex.getMessage());
        }
    }

    /**
     * Update end time.
     *
     * @param date the date
     * @param item the item
     */
    @SuppressLint("MissingPermission")
    public static void updateEndTime(long date, CcallLogItem item) {
        UniPhoneLog.d(LOG_TAG, "updateEndTime");
        // Writes the withheld marker back into the caller's item, so the native lookup then
        // searches by caller name, the value addItemToNativeCallLog stored in NUMBER for withheld
        // calls.
        if (item.getNumber().length() == 0) {
            item.setNumber(WITHHELD_NUMBER_STRING);
        }
        UniPhoneService uniPhoneService = UniPhoneService.getInstance();
        // Same store choice as addItem, except that a missing service instance also sends the
        // update to the internal table through CallLogQueries.updateDuration.
        if (null != uniPhoneService && !FeatureManager.isUnrestrictedDevice(uniPhoneService)
                && PermissionHelper.arePermissionsGranted(uniPhoneService, 1010)) {
            updateEndTimeNativeCallLog(date, item);
        } else {
            CallLogQueries.updateDuration(date, item);
        }
    }

    @SuppressLint("Range")
    @TargetApi(23)
    private static void updateEndTimeNativeCallLog(long date, CcallLogItem item) {
        UniPhoneService uniPhoneServiceInstance = UniPhoneService.getInstance();
        if (null == uniPhoneServiceInstance) {
            return;
        }
        try {
            UniPhoneLog.d(LOG_TAG, "Updating end time for name: " + item.getName() + " with Number: " + item.getNumber());
            // date is the end time in the same unit as getStartTime. For example, end 1700000090
            // and start 1700000000 give a duration of 90.
            long duration = (date - item.getStartTime());

            ContentResolver cr = uniPhoneServiceInstance.getContentResolver();
            // The selection argument is the caller name for withheld calls and the number
            // otherwise, mirroring what addItemToNativeCallLog wrote, with results sorted newest
            // first.
            Cursor mCallCursor = cr.query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.NUMBER
                    + " = ?", new String[]{
                    WITHHELD_NUMBER_STRING.equals(item.getNumber()) ? item.getName() : item.getNumber()},
                    CallLog.Calls.DEFAULT_SORT_ORDER);
            boolean keep_going = true;
            while (null != mCallCursor && mCallCursor.moveToNext() && keep_going) {
                long item_start_time = mCallCursor.getLong(mCallCursor.getColumnIndex(CallLog.Calls.DATE));
                // A row matches only when its DATE equals the item's start time times 1000. For
                // example, start 1700000000 must equal a stored 1700000000000. Only the first such
                // row is updated, then keep_going stops the loop.
                if (item_start_time == item.getStartTime() * 1000) {
                    String id = mCallCursor.getString(mCallCursor.getColumnIndex(CallLog.Calls._ID));
                    ContentValues values = new ContentValues();
                    values.put(CallLog.Calls.DURATION, duration);

                    // Only the duration column changes. Type, read state and the other columns
                    // stay as addItemToNativeCallLog wrote them.
                    cr.update(CallLog.Calls.CONTENT_URI, values, "_ID=" + id, null);
                    keep_going = false;
                }
            }
            // The cursor may be null when the provider returns nothing, so it is checked before
            // closing.
            if (null != mCallCursor && !mCallCursor.isClosed()) {
                mCallCursor.close();
            }
        } catch (SecurityException ex) {
            UniPhoneLog.e(LOG_TAG, ex.getMessage());
        }
    }

    /**
     * Update item type.
     *
     * @param duration the duration
     * @param item     the item
     */
    public static void updateItemType(int duration, CcallLogItem item) {
        UniPhoneLog.i(LOG_TAG, "updateItemType NOT IMPLEMENTED");
    }

    public static String getLastDialedNumber(Context context) {
        // Uses permission group 1005, unlike the 1010 checks elsewhere. The platform's last
        // outgoing call is returned only when that group is granted and the device is not
        // unrestricted.
        boolean hasReadCallLogPermission = PermissionHelper.arePermissionsGranted(context, 1005);
        boolean hasUserAgreedToRestrictedPhoneNumberAccess = hasReadCallLogPermission
                && FeatureManager.isUnrestrictedDevice(context);
        if (hasReadCallLogPermission && !hasUserAgreedToRestrictedPhoneNumberAccess) {
            return CallLog.Calls.getLastOutgoingCall(context);
        } else {
            return getLastDialedNumberInInternalCallLog(context);
        }
    }

    @SuppressLint("Range")
    private static String getLastDialedNumberInInternalCallLog(Context context) {
        CallLogDatabase callLogOpenHelper = CallLogDatabase.getInstance(context);
        SQLiteDatabase db = callLogOpenHelper.getReadableDatabase();
        // calltype '2' is what addItemToInternalCallLog stores for item types 2 and 4. The newest
        // such row is read, and an empty string is returned when none exists. A withheld outgoing
        // call yields the marker "-1".
        Cursor c = db.rawQuery("SELECT * FROM call_log WHERE calltype='2' ORDER BY date DESC LIMIT 1", null);
        String number = "";
        if (c.moveToNext()) {
            number = c.getString(c.getColumnIndex("number"));
        }
        c.close();
        return number;
    }

    /**
     * Remove item.
     *
     * @param item        the item
     * @param viewedByAll the viewed by all
     */
    public static void removeItem(CcallLogItem item, boolean viewedByAll) {
        UniPhoneLog.i(LOG_TAG, "removeItem NOT IMPLEMENTED");
    }

    /**
     * Clear the number of missed calls in the call log.
     *
     * @param context the context.
     */
    @SuppressLint("MissingPermission")
    public static void clearNrOfMissedCalls(Context context) {
        // Same store choice as addItem, so the missed-call counter is cleared in the store that
        // addItem wrote to.
        boolean hasUserAgreedToRestrictedPhoneNumberAccess = FeatureManager.isUnrestrictedDevice(context);
        boolean hasReadCallLogPermission = !hasUserAgreedToRestrictedPhoneNumberAccess
                && PermissionHelper.arePermissionsGranted(context, 1010);
        if (hasUserAgreedToRestrictedPhoneNumberAccess || !hasReadCallLogPermission) {
            clearNrOfMissedCallsInInternalCallLog(context);
        } else {
            clearNrOfMissedCallsInNativeCallLog(context);
        }
    }

    private static void clearNrOfMissedCallsInInternalCallLog(Context context) {
        ContentValues values = new ContentValues();
        values.put("new", 0);
        values.put("read", 1);
        // Clears every unread row whatever its calltype. Since only missed calls are inserted
        // unread, in practice this resets the missed ones.
        final String selection = "read=0";
        CallLogDatabase callLogOpenHelper = CallLogDatabase.getInstance(context);
        SQLiteDatabase db = callLogOpenHelper.getReadableDatabase();
        db.update("call_log", values, selection, null);
    }

    @TargetApi(23)
    private static void clearNrOfMissedCallsInNativeCallLog(Context context) {
        try {
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.NEW, 0);
            values.put(CallLog.Calls.IS_READ, 1);
            // Selects missed entries still flagged NEW=1, matching how addItemToNativeCallLog
            // stores missed calls, and marks them seen and read.
            String selection = CallLog.Calls.TYPE + "='" + CallLog.Calls.MISSED_TYPE + "' AND " + CallLog.Calls.NEW + "=1";
            cr.update(CallLog.Calls.CONTENT_URI, values, selection, null);
        } catch (SecurityException ex) {
            UniPhoneLog.e(LOG_TAG, ex.getMessage());
        }
    }
}
