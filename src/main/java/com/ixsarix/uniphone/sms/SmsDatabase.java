/*
 * Keeps the app's SMS history in the "sms_log" SQLite table and turns its rows into SmsMessage2,
 * CsmsHistoryItem and Conversation objects. The table is reached through app.sms.SmsDatabase using
 * the running UniPhoneService. Each public or package-level entry point takes the shared class
 * lock and then calls a private worker. The worker opens the writable database, runs one query,
 * update, insert or delete, logs any failure and returns a neutral value (null, 0, -1, false or an
 * empty list) instead of throwing. Multi-part messages are stored as fragment rows that the
 * concatenation helpers later merge into one row, and multi-recipient and multi-part sends are
 * settled by reading their rows' delivery bits.
 */
package com.ixsarix.uniphone.sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import app.sms.SmsMessage2;
import app.sms.SmsTable;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.wrappers.Csms;
import com.ixsarix.uniphone.wrappers.CsmsHistoryItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class SmsDatabase {

    /**
     * Monitor taken by every entry point; the private workers assume it is already held. Java
     * intrinsic locks are reentrant, so a worker that calls another locked entry point does not
     * deadlock, such as the insert calling countUnreadInThread or the concatenation code calling
     * addSmsHistoryItem.
     */
    private static final Boolean lock = Boolean.TRUE;

    /**
     * Counts rows whose unread column is above zero across all threads, not per conversation. It
     * yields 0 both when no service exists and when the count throws, so callers cannot tell an
     * error from an empty log.
     */
    private static long countUnreadSms() {
        long count = 0;
        UniPhoneService service = UniPhoneService.getInstance();
        if (service != null) {
            try {
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                count = DatabaseUtils.queryNumEntries(db, "sms_log", "unread>0", null);
            } catch (Exception e) {
                count = 0;
            }
        }
        return count;
    }

    /**
     * Locked wrapper for the total unread count.
     */
    static long getUnreadSmsCount() {
        synchronized (SmsDatabase.lock) {
            return countUnreadSms();
        }
    }

    /**
     * Clears the locked flag on every row; afterwards deleteSmsConversations can remove rows it
     * previously could only hide.
     */
    public static void unlockAllSms() {
        synchronized (SmsDatabase.lock) {
            unlockSmsInDatabase();
        }
    }

    /**
     * The locked=1 filter leaves already unlocked rows untouched; a failure is only logged.
     */
    private static void unlockSmsInDatabase() {
        UniPhoneService service = UniPhoneService.getInstance();
        if (service != null) {
            ContentValues values = new ContentValues();
            values.put("locked", 0);
            try {
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                db.update("sms_log", values, "locked=1", null);
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.unlockSmsDatabase()",
                        "Failed to unlock internal Sms database due to exception");
            }
        }
    }

    /**
     * For each thread id, deletes the unlocked rows and then sets hidden=1 on whatever is left, so
     * locked rows drop out of the conversation list but stay in the table. One one-element
     * argument array is reused for every id.
     */
    private static void deleteSmsConversationsInDatabase(String[] threadIds) {
        UniPhoneService service = UniPhoneService.getInstance();
        if (service != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("hidden", 1);
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                String[] threadId = new String[1];
                for (String tid : threadIds) {
                    threadId[0] = tid;
                    // A delete count of zero means the thread had no unlocked rows (all locked, or
                    // an unknown id). The thread's remaining rows are dumped to the debug log, and
                    // the hide step below still runs.
                    if (db.delete("sms_log", "thread_id=? AND locked =0 ", threadId) == 0) {
                        UniPhoneLog.d("SmsDatabase.deleteSmsConversations()",
                                "Failed delete a list of conversations in the internal Sms database");
                        UniPhoneLog.d("SmsDatabase.deleteSmsConversations()",
                                "Tried to delete conversation thread ID: " + tid);
                        Cursor deleteCursor = db.query("sms_log", null, "thread_id=?",
                                threadId, null, null, "date DESC");
                        UniPhoneLog.d("SmsDatabase.deleteSmsConversations()",
                                DatabaseUtils.dumpCursorToString(deleteCursor));
                        deleteCursor.close();
                    }
                    // entries left in the thread (locked ones) get hidden instead of deleted
                    try {
                        // A failure here is swallowed so the loop moves on to the next id. An
                        // exception from the delete or from the diagnostic query instead reaches
                        // the outer catch and stops all remaining ids.
                        db.update("sms_log", values, "thread_id=?", threadId);
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.deleteSmsConversations()",
                        "Failed delete a list of conversations in the internal Sms database due to exception");
            }
        }
    }

    /**
     * Locked check for a type 3 row in the given thread; type 3 is the type updateSmsHistoryRow
     * treats as a draft.
     */
    public static boolean draftExistsForConversation(String threadId) {
        synchronized (lock) {
            return draftExistsInDatabase(threadId);
        }
    }

    /**
     * Returns false when there is no service, when the query throws or when no row matches; a
     * successful moveToFirst already implies a non-zero count.
     */
    private static boolean draftExistsInDatabase(String threadId) {
        boolean istrue = false;
        UniPhoneService service = UniPhoneService.getInstance();
        if (service != null) {
            String wherePart = "thread_id=? AND type=?";
            Cursor itemCursor = null;
            try {
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                itemCursor = db.query("sms_log", null, wherePart, new String[]{threadId, String.valueOf(3)}, null, null, null, null);
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.draftExistsForConversationInInternalSmsDatabase(String)",
                        "Failed to get a entry in the internal Sms database due to Exception");
            }
            if (itemCursor != null) {
                if (itemCursor.moveToFirst()) {
                    istrue = (itemCursor.getCount() > 0);
                }
                itemCursor.close();
            }
        }
        return istrue;
    }

    /**
     * Counts every unread row of the thread by fetching the rows and reading the cursor size. The
     * lock is taken only around the query, after the service check. insertSmsHistoryItem calls
     * this while already holding the lock, which the reentrant monitor allows.
     */
    public static int countUnreadInThread(String threadId) {
        int unreadCount = 0;
        UniPhoneService service = UniPhoneService.getInstance();
        if (service != null) {
            String wherePart = "thread_id = ? AND unread >0";
            String[] threadArgs = {threadId};
            synchronized (lock) {
                Cursor listCursor = null;
                try {
                    SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                    // The date ordering does not affect the count; a failed query leaves the count
                    // at 0.
                    listCursor = db.query("sms_log", null, wherePart, threadArgs, null, null, "date DESC", null);
                } catch (Exception e) {
                    UniPhoneLog.d("SmsDatabase.getUnreadSmsInConversation()",
                            "Failed to get a entry in the internal Sms database due to Exception");
                }
                if (listCursor != null) {
                    unreadCount = listCursor.getCount();
                    listCursor.close();
                }
            }
        }
        return unreadCount;
    }

    /**
     * Collects every row with seen=0 from all threads into one Conversation, newest first. An
     * empty Conversation means nothing is unseen, while null means there is no service or the
     * query failed.
     */
    private static Conversation getUnseenConversationItem() {
        UniPhoneService service = UniPhoneService.getInstance();
        Conversation conversation = null;
        if (service != null) {
            String orderBy = "date DESC";
            Cursor itemCursor = null;
            try {
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                String whereClause = "seen=0";
                itemCursor = db.query("sms_log", null, whereClause, null, null, null, orderBy, null);
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.getConversationItem()",
                        "Failed to get a entry in the internal Sms database due to Exception");
            }
            if (itemCursor != null) {
                if (itemCursor.getCount() > 0) {
                    conversation = new Conversation(itemCursor);
                } else {
                    conversation = new Conversation();
                }
                itemCursor.close();
            } else {
                UniPhoneLog.d("SmsDatabase.getConversationItem()",
                        "Failed to get a entry in the internal Sms database");
            }
        }
        return conversation;
    }

    /**
     * Loads up to limit rows of one thread, newest first; a limit of 0 or less adds no LIMIT
     * clause. A non-empty id selects that thread's rows with hidden=0. An empty id selects rows
     * whose thread_id is null or empty, with no hidden filter. A null id throws inside the try, is
     * logged, and the method returns null.
     */
    private static Conversation loadConversationItem(String threadID, int limit) {
        UniPhoneService service = UniPhoneService.getInstance();
        Conversation conversation = null;
        if (service != null) {
            String limitText = null;
            if (limit > 0) {
                limitText = String.valueOf(limit);
            }
            String orderBy = "date DESC";
            Cursor itemCursor = null;
            try {
                SQLiteDatabase db;
                String wherePart;
                String[] whereArgs;
                if (threadID.length() > 0) {
                    db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                    wherePart = "thread_id=? AND hidden=0";
                    whereArgs = new String[]{threadID};
                } else {
                    db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                    wherePart = "thread_id IS NULL OR thread_id= '' ";
                    whereArgs = null;
                }
                itemCursor = db.query("sms_log", null, wherePart, whereArgs, null, null, orderBy, limitText);
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.getConversationItem()",
                        "Failed to get a entry in the internal Sms database due to Exception");
            }
            if (itemCursor != null) {
                if (itemCursor.getCount() > 0) {
                    conversation = new Conversation(itemCursor);
                } else {
                    conversation = new Conversation();
                }
                // The requested id is set on the result even when no rows matched, so an empty
                // Conversation still names its thread.
                conversation.setThreadId(threadID);
                // resetMode is called only when the page came back full, and with a limit of 0 or
                // less it is always called. Example: limit 20 with 20 rows found calls it; limit
                // 20 with 12 rows found does not.
                if (conversation.getItemCount() >= limit ) {
                    conversation.resetMode();
                }
                itemCursor.close();
            } else {
                UniPhoneLog.d("SmsDatabase.getConversationItem()",
                        "Failed to get a entry in the internal Sms database");
            }
        }
        return conversation;
    }

    /**
     * Locked entry point; loadConversationItem describes what an empty id and the limit mean.
     */
    public static Conversation getConversationItem(String threadID, int limit) {
        synchronized (lock) {
            return loadConversationItem(threadID, limit);
        }
    }

    /**
     * Maps a recipient list to its thread id with SmsTable.joinAddresses and loads that thread.
     * The inner call takes the same lock again, which the reentrant monitor allows. Any exception
     * leaves the result null.
     */
    static Conversation getConversationItemForRecipients(ArrayList<String> addresses, int limit) {
        String threadId = SmsTable.joinAddresses(addresses);
        Conversation result = null;
        try {
            synchronized (lock) {
                result = getConversationItem(threadId, limit);
            }
        } catch (Exception e) {
            // do nothing
        }
        // The addresses are applied only when the loaded conversation has no more participants
        // than the list given, so a stored conversation with more recipients keeps its own.
        if (result != null && result.getParticipantCount() <= addresses.size()) {
            result.initAddresses(addresses);
        }
        return result;
    }

    /**
     * Locked entry point returning one Conversation per thread; the list is never null and is
     * empty on failure.
     */
    public static List<Conversation> getConversationList(int limit) {
        synchronized (lock) {
            return loadConversationList(limit);
        }
    }

    /**
     * An empty list comes back both when there is no service and when the query fails; a limit of
     * 0 or less lists every thread.
     */
    private static List<Conversation> loadConversationList(int limit) {
        List<Conversation> cvisitems = new ArrayList<>();
        UniPhoneService service = UniPhoneService.getInstance();
        if (service != null) {
            String limitText = null;
            if (limit > 0) {
                limitText = String.valueOf(limit);
            }
            String orderBy = "date DESC";
            try {
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                // Distinct query grouped by thread_id that keeps rows which are either not hidden
                // or type 3, so a thread whose only visible row is a type 3 row still appears.
                // SQLite chooses which row represents each group, and the date ordering applies to
                // the grouped results.
                Cursor listCursor = db.query(true, "sms_log", null, "(hidden=0 OR type=3)", null, "thread_id",
                        null, orderBy, limitText);
                if (listCursor != null) {
                    // Column indexes are resolved once and reused for every row, since all rows
                    // share the same cursor layout.
                    int[] columnIndexes = SmsTable.columnIndexes(listCursor);
                    while (listCursor.moveToNext()) {
                        cvisitems.add(new Conversation(listCursor, columnIndexes));
                    }
                    listCursor.close();
                } else {
                    UniPhoneLog.d("SmsDatabase.getConversationList()",
                            "Failed to get a list of entries in the internal Sms database");
                }
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.getConversationList()",
                        "Failed to get a list of entries in the internal Sms database due to Exception");
            }
        }
        return cvisitems;
    }

    /**
     * Reads only the delivery column of the row with the given _id. It returns 0 when there is no
     * service, no such row or a failed query, so these cases cannot be told apart from a stored
     * status of 0.
     */
    private static int getDeliveryStatusInDatabase(long id) {
        String deliveryWhere = "_id=" + id;
        UniPhoneService service = UniPhoneService.getInstance();
        int deliveryStatus = 0;
        if (service != null) {
            Cursor mrCursor = null;
            try {
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                mrCursor = db.query("sms_log", new String[]{"delivery"},
                        deliveryWhere, null, null, null, null, null);
            } catch (Exception e) {
                UniPhoneLog.e("SmsDatabase.getDraftForConversationInInternalSmsDatabase(String)",
                        "Failed to get a entry in the internal Sms database due to Exception");
            }
            if (mrCursor != null) {
                if (mrCursor.moveToFirst()) {
                    if (mrCursor.getCount() > 0) {
                        deliveryStatus = mrCursor.getInt(0);
                    }
                }
                mrCursor.close();
            }
        }
        return deliveryStatus;
    }

    /**
     * Locked read of the delivery bits; bit 1 is the bit the concatenation and multi-address code
     * treat as delivered.
     */
    public static int getDeliveryStatus(long id) {
        synchronized (SmsDatabase.lock) {
            return getDeliveryStatusInDatabase(id);
        }
    }

    /**
     * Returns the first type 3 row of the thread as an SmsMessage2, or null. The query has no
     * ordering, so when several rows match, SQLite's natural order decides which one is returned.
     */
    private static SmsMessage2 queryDraftForConversation(String threadId) {
        UniPhoneService service = UniPhoneService.getInstance();
        SmsMessage2 item = null;
        if (service != null) {
            String wherePart = "thread_id=? AND type=?";
            Cursor itemCursor = null;
            try {
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                itemCursor = db.query("sms_log", null, wherePart, new String[]{threadId, String.valueOf(3)}, null, null, null, null);
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.getDraftForConversationInInternalSmsDatabase(String)",
                        "Failed to get a entry in the internal Sms database due to Exception");
            }
            if (itemCursor != null) {
                if (itemCursor.moveToFirst()) {
                    if (itemCursor.getCount() > 0) {
                        item = new SmsMessage2(itemCursor, SmsTable.columnIndexes(itemCursor));
                    }
                }
                itemCursor.close();
            }
        }
        return item;
    }

    static SmsMessage2 getDraftForConversation(String threadId) {
        synchronized (SmsDatabase.lock) {
            return queryDraftForConversation(threadId);
        }
    }

    /**
     * Reads one row by primary key and takes no lock itself; it is called only by workers that
     * already hold the lock. Returns null when the row is missing or the query throws.
     */
    private static SmsMessage2 getSmsById(long id) {

        UniPhoneService service = UniPhoneService.getInstance();
        SmsMessage2 item = null;
        if (service != null) {
            // The id is a long, so concatenating it into the clause produces a plain number.
            String wherePart = "_id=" + id;
            UniPhoneLog.d("SmsDatabase.getSmsFromInternalSmsDatabase()", "Searching for message width id: " + id);
            try {
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                Cursor itemCursor = db.query("sms_log", null, wherePart, null, null, null, null, "1");
                if (itemCursor != null && itemCursor.moveToFirst()) {
                    if (itemCursor.getCount() > 0) {
                        item = new SmsMessage2(itemCursor,SmsTable.columnIndexes(itemCursor));
                    }
                    itemCursor.close();
                } else {
                    if (itemCursor != null) {
                        itemCursor.close();
                    }
                    UniPhoneLog.d("SmsDatabase.getSmsFromInternalSmsDatabase()",
                            "Failed to get a entry in the internal Sms database");
                }
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.getSmsFromInternalSmsDatabase()",
                        "Failed to get a entry in the internal Sms database due to Exception");
            }
        }
        return item;
    }

    /**
     * Finds the newest row carrying the given message reference (MR); with several matches the
     * LIMIT 1 after date DESC keeps the latest. Rows whose MR updateSmsHistoryRow reset to -1 no
     * longer match a real MR.
     */
    private static Csms queryItemByMr(int mr) {
        UniPhoneService service = UniPhoneService.getInstance();
        CsmsHistoryItem item = null;
        if (service != null) {
            // search for message with suggested MR
            String whereClause = "msg_reference=?";
            String[] whereArgs = {String.valueOf(mr)};
            UniPhoneLog.d("SmsDatabase.getItemFromInternalSmsDatabase()",
                    "Searching for message with MR: " + mr);
            try {
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                Cursor itemCursor = db.query("sms_log", null, whereClause, whereArgs, null, null, "date DESC", "1");
                if (itemCursor != null && itemCursor.moveToFirst()) {
                    if (itemCursor.getCount() > 0) {
                        item = new CsmsHistoryItem(itemCursor, SmsTable.columnIndexes(itemCursor));
                    }
                    itemCursor.close();
                } else {
                    if (itemCursor != null) {
                        itemCursor.close();
                    }
                    UniPhoneLog.d("SmsDatabase.getItemFromInternalSmsDatabase(int)",
                            "Failed to get a entry in the internal Sms database with MR: " + mr);
                }
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.getItemFromInternalSmsDatabase(int)",
                        "Failed to get a entry in the internal Sms database due to Exception");
            }
        }
        return item;
    }

    /**
     * The query runs under the lock, while encodeMessage runs on the returned object after the
     * lock is released, since it works on the object and not on the database.
     */
    public static Csms getSmsByMr(int mr) {
        Csms item;
        synchronized (SmsDatabase.lock) {
            item = queryItemByMr(mr);
        }
        if (item != null){
            item.encodeMessage();
        }
        return item;
    }

    /**
     * Looks up one row by call_id with LIMIT 1 and no ordering, so when several rows match, SQLite
     * decides which is returned. setItemCallId writes the call id this lookup searches for.
     */
    private static Csms queryItemByCallId(String callId) {
        UniPhoneService service = UniPhoneService.getInstance();
        CsmsHistoryItem item = null;
        if (service != null) {
            // search for message with suggested callId
            String whereClause = "call_id=?";
            String[] whereArgs = {callId};
            UniPhoneLog.d("SmsDatabase.getItemFromInternalSmsDatabase()",
                    "Searching for message width call id: " + callId);
            try {
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                Cursor itemCursor = db.query("sms_log", null, whereClause, whereArgs, null, null, null, "1");
                if (itemCursor != null && itemCursor.moveToFirst()) {
                    if (itemCursor.getCount() > 0) {
                        item = new CsmsHistoryItem(itemCursor, SmsTable.columnIndexes(itemCursor));
                    }
                    itemCursor.close();
                } else {
                    if (itemCursor != null) {
                        itemCursor.close();
                    }
                    UniPhoneLog.d("SmsDatabase.getItemFromInternalSmsDatabase()",
                            "Failed to get a entry in the internal Sms database");
                }
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.getItemFromInternalSmsDatabase()",
                        "Failed to get a entry in the internal Sms database due to Exception");
            }
        }
        return item;
    }

    /**
     * Same pattern as getSmsByMr: a locked lookup, then encodeMessage outside the lock on a
     * non-null result.
     */
    public static Csms getSmsByCallId(String callId) {
        Csms item;
        synchronized (SmsDatabase.lock) {
            item = queryItemByCallId(callId);
        }
        if (item != null){
            item.encodeMessage();
        }
        return item;
    }

    /**
     * Locked entry point; null means no service or a failed query, and an empty Conversation means
     * nothing is unseen.
     */
    public static Conversation getUnseenConversations() {
        synchronized (lock) {
            return getUnseenConversationItem();
        }
    }

    /**
     * Returns all type 6 rows oldest first. It uses the given Context instead of the service
     * instance, so it works even when no UniPhoneService exists. It never returns null; a failure
     * yields an empty list or the rows collected so far.
     */
    private static List<SmsMessage2> queryQueuedSms(Context context) {
        String whereClause = "type=6";
        String orderBy = "date ASC ";
        List<SmsMessage2> items = new ArrayList<>();
        UniPhoneLog.d("SmsDatabase.getQueuedSmsList()", "Fetching all queued Sms");
        try {
            SQLiteDatabase db = app.sms.SmsDatabase.getInstance(context).getWritableDatabase();
            Cursor itemCursor = db.query("sms_log", null, whereClause, null, null, null, orderBy, null);
            if (itemCursor != null && itemCursor.moveToFirst()) {
                if (itemCursor.getCount() > 0) {
                    while (!itemCursor.isAfterLast()) {
                        // SmsTable.columnIndexes is evaluated again for every row here, although
                        // the layout is the same for all rows.
                        items.add(new SmsMessage2(itemCursor, SmsTable.columnIndexes(itemCursor)));
                        itemCursor.moveToNext();
                    }
                }
                itemCursor.close();
            } else {
                if (itemCursor != null) {
                    itemCursor.close();
                }
                UniPhoneLog.d("SmsDatabase.getItemFromInternalSmsDatabase()",
                        "Failed to get a entry in the internal Sms database");
            }
        } catch (Exception e) {
            UniPhoneLog.d("SmsDatabase.getItemFromInternalSmsDatabase()",
                    "Failed to get a entry in the internal Sms database due to Exception");
        }
        return items;
    }

    /**
     * Locked entry point for the type 6 rows; addHiddenLockedItem creates rows of this type.
     */
    static List<SmsMessage2> getQueuedSms(Context context) {
        synchronized (SmsDatabase.lock) {
            return queryQueuedSms(context);
        }
    }

    /**
     * Sweeps multi-part rows dated at or before date and settles the ones older than missedLimit.
     * Type 7 rows that have a part count and are older than the limit are made permanent: their
     * fragment rows are deleted and the row itself is updated. Other rows with more than one part
     * go to concatenatePartialSms, which builds a partial message and finalizes it when the row is
     * older than missedLimit. Returns null when nothing matched, otherwise a Conversation of the
     * items produced, which may be empty.
     */
    private static Conversation processIncompleteConcatenatedSms(long date, long missedLimit, String timestampString) {
        UniPhoneService service = UniPhoneService.getInstance();
        Conversation conversation = null;
        if (service != null) {
            try {
                String whereClause = "date <=? AND (msg_frag_count>1 OR type=7)";
                String[] whereArgs = {String.valueOf(date)};
                String orderBy = "date DESC";
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                // Grouping by thread_id and msg_id yields one row per message, so each multi-part
                // message is handled once even though it has several fragment rows. SQLite chooses
                // which fragment represents the group.
                Cursor itemCursor = db.query("sms_log", null, whereClause, whereArgs, "thread_id, msg_id", null, orderBy, null);
                if (itemCursor != null) {
                    if (itemCursor.getCount() > 0 && itemCursor.moveToFirst()) {
                        conversation = new Conversation();
                        do {
                            SmsMessage2 imp = new SmsMessage2(itemCursor, SmsTable.columnIndexes(itemCursor));
                            String messageIdText = String.valueOf(imp.getConcatenatedMessageId());
                            String threadIdText = imp.getThreadId();
                            // Type 7 is the type buildConcatenatedSms gives to a message built
                            // with parts missing.
                            if (imp.getSmsHistoryItemType() == 7) {
                                // process partial items
                                if (imp.getConcatenatedPartsCount() > 0 && imp.getTimestamp() < missedLimit) {
                                    // end this partial message
                                    imp.setConcatenationInfo(imp.getConcatenatedMessageId(), 0 , 0);
                                    imp.setIsConcatenated(false);
                                    imp.setIsHidden(false);
                                    String[] partialWhereArgs = {threadIdText, messageIdText};
                                    // Only rows with msg_frag_index above zero are removed, which
                                    // leaves this row in place. The concatenation and hidden
                                    // changes above exist on imp only, because
                                    // updateSmsHistoryItem writes just the columns listed in
                                    // updateSmsHistoryRow.
                                    db.delete("sms_log", "thread_id=? AND msg_id=? AND msg_frag_index>0", partialWhereArgs);
                                    UniPhoneLog.d("SmsDatabase.processIncompleteConcatenatedSms()",
                                            "Made Incomplete sms with id: " + imp.getItemId() + " Permanent");
                                    // updateSmsHistoryItem takes the lock again while the caller
                                    // already holds it, which the reentrant monitor permits.
                                    updateSmsHistoryItem(imp);
                                    conversation.addItem(imp);
                                }
                            } else if (imp.getConcatenatedPartsCount() > 1) {
                                // process incomplete messages
                                SmsMessage2 message = concatenatePartialSms(imp, timestampString, imp.getTimestamp() < missedLimit);
                                // A null result means the parts could not be combined, for example
                                // when no type 1 fragment rows remain for the message.
                                if (message != null) {
                                    conversation.addItem(message);
                                }
                            }
                        } while (itemCursor.moveToNext());
                    }
                    itemCursor.close();
                } else {
                    UniPhoneLog.d("SmsDatabase.processIncompleteConcatenatedSms()",
                            "Failed to get a entry in the internal Sms database");
                }
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.processIncompleteConcatenatedSms()",
                        "Failed to get a entry in the internal Sms database due to Exception");
            }
        }
        return conversation;
    }

    /**
     * Locked entry point; date bounds which rows are examined, and missedLimit decides which are
     * finalized rather than left partial.
     */
    static Conversation processIncompleteConcatenated(long date, long missedLimit, String timestampString) {
        synchronized (lock) {
            return processIncompleteConcatenatedSms(date, missedLimit, timestampString);
        }
    }

    /**
     * Rewrites the common columns of the row whose _id is the item's id and returns true when at
     * least one row changed. Body and date are written only for type 3 rows, so every other type
     * keeps its stored text and time. The concatenation, hidden, seen and unread columns are never
     * touched here.
     */
    private static boolean updateSmsHistoryRow(CsmsHistoryItem hi) {
        UniPhoneService service = UniPhoneService.getInstance();
        boolean isUpdated = false;
        int rows = -1;
        if (service != null) {
            String whereClause = "_id=?";
            String[] whereArgs = {String.valueOf(hi.getItemId())};
            int messagetype = hi.getSmsHistoryItemType();
            int deliveryStatus = hi.getDeliveryStatus();
            ContentValues values = new ContentValues();
            values.put("thread_id", hi.getThreadId());
            values.put("address", hi.getAddress());
            values.put("call_id", hi.getCallId());
            values.put("subject", hi.getSubject());
            values.put("type", messagetype);
            values.put("locked", hi.isLocked() ? 1 : 0);
            values.put("reply_path_present", hi.hasReplied() ? 1 : 0);
            values.put("sub_id", hi.getSubscriptionId());
            values.put("person", hi.getPerson());
            values.put("delivery", deliveryStatus);
            if (hi.getSmsHistoryItemType() == 3) {//draft
                values.put("body", hi.getMessage());
                values.put("date", hi.getTimestamp());
            }
            // msg_reference is set to -1 when the row is type 5, when delivery bit 1 is set, or
            // when it is type 2 without bit 2. Bit 2 is the bit setMessageReference stores when
            // delivery reports are enabled. Example: type 2 with delivery 0 is cleared, type 2
            // with delivery 2 keeps its MR, and delivery 3 is cleared because bit 1 is set. A
            // cleared row no longer matches getSmsByMr.
            if (messagetype == 5
                    || ((deliveryStatus & 1) > 0)
                    || (((deliveryStatus & 2) == 0)
                    && (messagetype == 2))) {
                values.put("msg_reference", -1);
                UniPhoneLog.d("SmsDatabase.updateSmsHistoryItem()",
                        "Clearing Mr for item: " + hi.getItemId() + " MR: " + hi.getMessageReference());
            }
            try {
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                rows = db.update("sms_log", values, whereClause, whereArgs);
                if (rows < 1) {
                    UniPhoneLog.d("SmsDatabase.updateSmsHistoryItem()",
                            "Failed to update entry in internal Sms database");
                }
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.updateSmsHistoryItem()",
                        "Failed to update entry in internal Sms database due to exception");
            }
        }
        // rows stays -1 when there is no service or the update threw, so both cases give false, as
        // does an id that matches no row.
        if (rows > 0) {
            isUpdated = true;
        }
        return isUpdated;
    }

    /**
     * Locked entry point; returns false when no row was updated.
     */
    static boolean updateSmsHistoryItem(CsmsHistoryItem hi) {
        synchronized (lock) {
            return updateSmsHistoryRow(hi);
        }
    }

    /**
     * Stores the call id on the row and sets its type to 8 in the same update. Type 8 rows are
     * among those processUnsentSms later changes to type 5 once they are old enough.
     */
    private static boolean updateCallIdInDatabase(long id, String callId) {
        long result = -1;
        UniPhoneService service = UniPhoneService.getInstance();
        boolean isUpdated = false;
        if (service != null) {
            String whereClause = "_id=?";
            String[] whereArgs = {String.valueOf(id)};
            ContentValues values = new ContentValues();
            values.put("call_id", callId);
            values.put("type", 8);
            try {
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                result = db.update("sms_log", values, whereClause, whereArgs);
                if (result < 1) {
                    UniPhoneLog.d("SmsDatabase.setCallIdForItemInInternalSmsDatabase()",
                            "Failed to update entry in internal Sms database");
                }
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.setCallIdForItemInInternalSmsDatabase()",
                        "Failed to open internal Sms database due to exception");
            }
        }
        if (result > 0) {
            isUpdated = true;
        }
        return isUpdated;
    }

    /**
     * Locked entry point; returns true only when a row with that id existed and was updated.
     */
    public static boolean setItemCallId(long id, String callId) {
        synchronized (SmsDatabase.lock) {
            return updateCallIdInDatabase(id, callId);
        }
    }

    /**
     * Stores the MR on the row so getSmsByMr can find it later; returns false when no row was
     * updated.
     */
    private static boolean updateMessageReferenceInDatabase(long id, int messageRef) {
        long result = -1;
        UniPhoneLog.d("SmsDatabase.setMrForItemInInternalSmsDatabase()",
                "Setting MR: " + messageRef);
        UniPhoneService service = UniPhoneService.getInstance();
        boolean isUpdated = false;
        if (service != null) {
            String whereClause = "_id=?";
            String[] whereArgs = {String.valueOf(id)};
            ContentValues values = new ContentValues();
            values.put("msg_reference", messageRef);
            // With delivery reports on, the whole delivery value is replaced by 2 rather than ORed
            // in, so any earlier bits on the row are dropped. Bit 2 is what keeps
            // updateSmsHistoryRow from clearing the MR of a type 2 row.
            if (Csettings.isSmsDeliveryReportsEnabled()) {
                values.put("delivery", 2);
            }
            try {
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                result = db.update("sms_log", values, whereClause, whereArgs);
                if (result < 1) {
                    UniPhoneLog.d("SmsDatabase.setMrForItemInInternalSmsDatabase()",
                            "Failed to update entry in internal Sms database");
                }
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.setMrForItemInInternalSmsDatabase()",
                        "Failed to open internal Sms database due to exception");
            }
        }
        if (result > 0) {
            isUpdated = true;
        }
        return isUpdated;
    }

    public static boolean setMessageReference(long id, int messageRef) {
        synchronized (SmsDatabase.lock) {
            return updateMessageReferenceInDatabase(id, messageRef);
        }
    }

    /**
     * Sets unread=0 and seen=1 on every row of the thread; an update of zero rows is logged as
     * nothing to mark, not as a failure.
     */
    private static void markConversationAsReadInDatabase(String threadId) {
        UniPhoneService service = UniPhoneService.getInstance();
        if (service != null) {
            String whereClause = "thread_id=?";
            String[] whereArgs = {threadId};
            ContentValues values = new ContentValues();
            values.put("unread", 0);
            values.put("seen", 1);
            try {
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                int result = db.update("sms_log", values, whereClause, whereArgs);
                UniPhoneLog.d("SmsDatabase.markSmsConversationAsRead()",
                        (result < 1) ? "No unread entries in the database" : "Conversation marked as read");
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.markSmsConversationAsRead()",
                        "Failed to update entry in internal Sms database due to exception");
            }
        }
    }

    /**
     * Runs the database update and always raises notification event 7 on the main thread. Called
     * on the main thread, it moves the update to a new thread and raises the event at once,
     * without waiting for that thread. Called on any other thread, it runs the update
     * synchronously and then posts the event to the main looper.
     */
    public static void markConversationAsRead(final String threadId) {
        // A thread with no Looper gets null here, which never equals the main looper, so such a
        // thread takes the synchronous branch.
        Boolean isUIthread = Looper.myLooper() == Looper.getMainLooper();

        if (isUIthread) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        markConversationAsReadInDatabase(threadId);
                    }
                }
            });
            t.start();

            final UniPhoneService service = UniPhoneService.getInstance();
            if (service != null) {
                service.getNotificationFactory().handleNotificationEvent(7);
            }
        } else {
            synchronized (lock) {
                markConversationAsReadInDatabase(threadId);
            }

            // The posted runnable looks up the service only when it runs on the main thread, and
            // it skips the event if no instance exists by then.
            Handler uphandler = new Handler(Looper.getMainLooper());
            uphandler.post(new Runnable() {
                @Override
                public void run() {
                    UniPhoneService service = UniPhoneService.getInstance();
                    if (service != null) {
                        service.getNotificationFactory().handleNotificationEvent(7);
                    }
                }
            });
        }
    }

    /**
     * Sets seen=1 on every unseen row in all threads without changing unread, so unread counts
     * survive while getUnseenConversations becomes empty.
     */
    private static void markSeenInDatabase() {
        UniPhoneService service = UniPhoneService.getInstance();
        if (service != null) {
            ContentValues values = new ContentValues();
            values.put("seen", 1);
            try {
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                db.update("sms_log", values, "seen=0", null);
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.markSmsConversationsAsSeen()",
                        "Failed to update entry in internal Sms database due to exception");
            }
        }
    }

    /**
     * Locked entry point for marking every row seen.
     */
    public static void markAllSeen() {
        synchronized (lock) {
            markSeenInDatabase();
        }
    }

    /**
     * Decides whether a message sent to several recipients is finished, using the rows whose
     * msg_id equals imp's concatenated message id and whose isFragment is 0. The row updated is
     * the one whose _id equals that msg_id. Returns imp unchanged when the id is negative and the
     * reloaded row when the outcome is decided. Returns null when the outcome is still open, when
     * there is no service, or when an exception occurred.
     */
    private static SmsMessage2 updateMultiAddressInDatabase(SmsMessage2 imp) {
        long id = imp.getConcatenatedMessageId();
        if (id < 0) {
            return imp;
        }
        UniPhoneService service = UniPhoneService.getInstance();
        if (service != null) {
            try {
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                Boolean impDone = null;
                // A type 5 item settles the whole message as failed without reading the other
                // rows.
                if (imp.getSmsHistoryItemType() == 5) {
                    impDone = Boolean.FALSE;
                } else {
                    String wherePart = "msg_id=" + id + " AND isFragment=0";
                    Cursor itemCursor = db.query("sms_log", new String[]{"type", "delivery"}, wherePart, null, null, null, null);
                    if (itemCursor != null) {
                        if (itemCursor.getCount() > 0) {
                            itemCursor.moveToFirst();
                            boolean process = true;
                            boolean allDelivered = false;
                            // Walks the rows in order: a type 5 row means failed, a row without
                            // delivery bit 1 means still pending, and either case stops the scan.
                            // Success needs the scan to reach the end with every row delivered.
                            // Example: delivery values 1, 1, 0 stop on the third row with impDone
                            // null, while 1, 1, 1 set allDelivered. With no matching rows impDone
                            // stays null.
                            while (process) {
                                int type = itemCursor.getInt(0);
                                if (type == 5) {
                                    impDone = Boolean.FALSE;
                                    process = false;
                                } else if ((itemCursor.getInt(1) & 1) == 0) {
                                    impDone = null;
                                    process = false;
                                } else {
                                    process = itemCursor.moveToNext();
                                    // every entry has been checked and delivered
                                    allDelivered = !process;
                                }
                            }
                            if (allDelivered) {
                                impDone = Boolean.TRUE;
                            }
                        }
                        itemCursor.close();
                    }
                }

                // On success the row becomes type 2 with delivery bit 1 ORed onto imp's status; on
                // failure only its type changes, to 5.
                if (impDone != null) {
                    ContentValues values = new ContentValues();
                    if (impDone.booleanValue()) {
                        values.put("type", 2);
                        int status = imp.getDeliveryStatus();
                        values.put("delivery", status | 1);
                    } else {
                        values.put("type", 5);
                    }
                    // The update targets the row by _id, and the row is then read back so the
                    // caller gets stored values rather than imp's fields.
                    db.update("sms_log", values, "_id= " + id, null);
                    imp = getSmsById(id);
                } else {
                    imp = null; // no value - not completed
                }
            } catch (Exception e) {
                imp = null;
                UniPhoneLog.d("SmsDatabase.updateMultiAddressInInternalSmsDatabase()",
                        "Failed to get an entries in the internal Sms database due to Exception");
            }
        } else {
            imp = null;
        }
        return imp;
    }

    /**
     * Locked entry point; a null result means the recipients are not all settled yet.
     */
    static SmsMessage2 updateMultiAddress(SmsMessage2 imp) {
        synchronized (lock) {
            return updateMultiAddressInDatabase(imp);
        }
    }

    /**
     * Settles a multi-part sent message once every part is accounted for. It reads the rows whose
     * msg_id equals imp's concatenated id, in fragment order; the first row is the message
     * returned. Each following row must carry index 1, 2 and so on up to the part count. When
     * exactly partCount-1 such rows follow and none is undelivered, the row whose _id equals the
     * id is updated and reloaded. It becomes type 5 if any part or imp failed, otherwise type 2
     * with delivery bit 1 set.
     */
    private static SmsMessage2 updateConcatenatedItemInDatabase(SmsMessage2 imp) {
        UniPhoneService service = UniPhoneService.getInstance();
        SmsMessage2 result = null;
        if (service != null) {
            try {
                String id = String.valueOf(imp.getConcatenatedMessageId());
                int partCount = imp.getConcatenatedPartsCount();
                // The outcome starts as failed when imp itself is not delivered, so a failed part
                // passed in fails the whole message even when the stored parts are fine.
                boolean failed = (!imp.isDelivered());
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                if (id.length() > 0) {
                    String whereClause = "msg_id=?";
                    Cursor itemCursor = db.query("sms_log", null, whereClause, new String[]{id}, null, null, "msg_frag_index ASC");
                    if (itemCursor != null) {
                        // Fewer rows than parts leaves the result null. Enough rows with unsettled
                        // parts returns the first row unchanged, not null.
                        if (itemCursor.getCount() >= partCount && itemCursor.moveToFirst()) {
                            result = new SmsMessage2(itemCursor, SmsTable.columnIndexes(itemCursor));
                            try {
                                int entryIndexPartNum = 0;
                                boolean unfinished = false;
                                int indexPartNum = itemCursor.getColumnIndex("msg_frag_index");
                                int indexDeliveryColumn = itemCursor.getColumnIndex("delivery");
                                int indextype = itemCursor.getColumnIndex("type");
                                while (itemCursor.moveToNext()) {
                                    entryIndexPartNum++;
                                    int thisEntryPartNum = itemCursor.getInt(indexPartNum);
                                    int deliverybits = itemCursor.getInt(indexDeliveryColumn);
                                    boolean delivered = ((deliverybits & 1) > 0);
                                    int sms_type = itemCursor.getInt(indextype);
                                    // A row is checked only when its fragment index matches its
                                    // position. Type 5 marks the message failed, and a missing
                                    // delivery bit 1 marks it unfinished.
                                    if (thisEntryPartNum == entryIndexPartNum && entryIndexPartNum <= partCount) {
                                        if (sms_type == 5) {
                                            failed = true;
                                        } else if (!delivered) {
                                            unfinished = true;
                                        }
                                    }
                                }
                                // Example: partCount 3 and rows with indexes 0, 1 and 2 give
                                // entryIndexPartNum 2, and if parts 1 and 2 are delivered the
                                // message is settled. A fourth row makes the count 3, and nothing
                                // is updated.
                                if (entryIndexPartNum == (partCount - 1) && !unfinished) {
                                    ContentValues values = new ContentValues();
                                    if (failed) {
                                        values.put("type", 5);
                                    } else {
                                        values.put("type", 2);
                                        int status = imp.getDeliveryStatus();
                                        values.put("delivery", status | 1);
                                    }
                                    db.update("sms_log", values, "_id= " + id, null);
                                    result = getSmsById(imp.getConcatenatedMessageId());
                                }
                            } catch (Exception e) {
                                UniPhoneLog.d("SmsDatabase.updateConcatenateItem()",
                                        "Failed to get an entry in the internal Sms database due to Exception");
                                // When reading the part rows fails, the first row is returned
                                // unchanged.
                                return result;
                            }
                        } else {
                            UniPhoneLog.d("SmsDatabase.updateConcatenateItem()",
                                    "Failed to get an entry in the internal Sms database");
                        }
                        itemCursor.close();
                    }
                }
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.updateConcatenateItem()",
                        "Failed to get an entry in the internal Sms database due to Exception");
            }
        }
        return result;
    }

    /**
     * Locked entry point; null means too few rows were found or the lookup failed.
     */
    static SmsMessage2 updateConcatenatedItem(SmsMessage2 imp) {
        synchronized (lock) {
            return updateConcatenatedItemInDatabase(imp);
        }
    }

    /**
     * Inserts a new row built from every field of the item and returns its row id, or -1 on any
     * failure. The hidden, seen, fragment and concatenation columns are written only here, since
     * updateSmsHistoryRow leaves them alone.
     */
    private static long insertSmsHistoryItem(CsmsHistoryItem hi) {
        UniPhoneService service = UniPhoneService.getInstance();
        long result = -1;
        if (service != null) {
            ContentValues values = new ContentValues();
            String threadIdText = hi.getThreadId();
            int hideBit = hi.isHidden() ? 1 : 0;
            int typeNum = hi.getSmsHistoryItemType();
            int unreadBit = hi.getUnreadCount();
            values.put("thread_id", threadIdText);
            values.put("address", hi.getAddress());
            values.put("call_id", hi.getCallId());
            values.put("date", hi.getTimestamp());
            values.put("subject", hi.getSubject());
            values.put("body", hi.getMessage());
            values.put("type", typeNum);
            values.put("locked", hi.isLocked() ? 1 : 0);
            values.put("seen", hi.hasSeen() ? 1 : 0);
            values.put("reply_path_present", hi.hasReplied() ? 1 : 0);
            values.put("sub_id", hi.getSubscriptionId());
            values.put("person", hi.getPerson());
            values.put("hidden", hideBit);
            values.put("isFragment", hi.isConcatenated() ? 1 : 0);
            values.put("msg_id", hi.getConcatenatedMessageId());
            values.put("msg_frag_index", hi.getConcatenatedPartNumber());
            values.put("msg_frag_count", hi.getConcatenatedPartsCount());
            values.put("delivery", hi.getDeliveryStatus());
            values.put("msg_reference", hi.getMessageReference());
            // Raw encoded bytes are kept only for fragments of encoding type 3, which
            // buildConcatenatedSms reads back from msg_encoded; other fragments are joined from
            // their body text.
            if (hi.isConcatenated() && hi.getEncodingType() == 3) {
                values.put("msg_encoded", hi.getEncodedMessage());
            }
            // The unread column holds a running position, not a flag: an unread item gets one more
            // than the number of unread rows already in its thread. Example: two unread rows in
            // the thread give the new row unread 3, and a read item stores 0. Readers only ever
            // compare the value with zero.
            int unread = 0;
            if (unreadBit > 0) {
                unread = countUnreadInThread(threadIdText) + 1;
            }
            values.put("unread", unread);
            try {
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                try {
                    result = db.insert("sms_log", null, values);
                    if (result == -1) {
                        UniPhoneLog.d("SmsDatabase.addSmsHistoryItem()", "Failed add entry to internal Sms database");
                    }
                } catch (Exception e) {
                    UniPhoneLog.d("SmsDatabase.addSmsHistoryItem()", "Failed add entry to internal Sms database due to database insert exception");
                }
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.addSmsHistoryItem()", "Failed add entry to internal Sms database due to database exception");
            }
        }
        return result;
    }

    /**
     * Locked entry point; buildConcatenatedSms calls it while the lock is already held.
     */
    static long addSmsHistoryItem(CsmsHistoryItem hi) {
        synchronized (lock) {
            return insertSmsHistoryItem(hi);
        }
    }

    /**
     * Deletes one row by primary key whether it is locked or not; a missing id is only logged.
     */
    private static void deleteSmsHistoryItemInDatabase(long id) {
        UniPhoneService service = UniPhoneService.getInstance();
        if (service != null) {
            String whereClause = "_id=?";
            String[] whereArgs = {String.valueOf(id)};
            try {
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                int result = db.delete("sms_log", whereClause, whereArgs);
                if (result == 0) {
                    UniPhoneLog.d("SmsDatabase.deleteSmsHistoryItem()",
                            "Failed delete a entry in the internal Sms database");
                }
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.deleteSmsHistoryItem()",
                        "Failed delete a entry in the internal Sms database due to exception");
            }
        }
    }

    /**
     * Locked single-row delete.
     */
    static void deleteSmsHistoryItem(long id) {
        synchronized (lock) {
            deleteSmsHistoryItemInDatabase(id);
        }
    }

    /**
     * Locked entry point; deleteSmsConversationsInDatabase hides locked rows instead of removing
     * them.
     */
    public static void deleteSmsConversations(String[] threadIds) {
        synchronized (lock) {
            deleteSmsConversationsInDatabase(threadIds);
        }
    }

    /**
     * Joins fragment rows into one message; itemCursor must be on its first row and ordered by
     * fragment index. mode 0 needs every part. mode 1 builds a partial message with
     * timestampString marking the gaps and leaves it open, while mode 2 builds the same message
     * but closes it. The first row supplies the message fields and the total part count, and imp
     * supplies the encoding and message class. Returns the built message, already stored unless
     * its class is 16, or null when the parts cannot be combined.
     */
    private static SmsMessage2 buildConcatenatedSms(SmsMessage2 imp, Cursor itemCursor, int mode, String timestampString) {
        int maxPart = imp.getConcatenatedPartsCount();
        // found counts rows, not distinct parts, so duplicate rows can pass the mode 0
        // completeness check; the loop below then skips the duplicates.
        int found = itemCursor.getCount();
        // check cursor for message completeness
        if ((found >= maxPart) || mode > 0) {
            // combine the message parts
            SmsMessage2 completeSms = new SmsMessage2(itemCursor, SmsTable.columnIndexes(itemCursor));
            String messageText = "";
            ByteArrayOutputStream contentBytesOut = new ByteArrayOutputStream();
            int expected = 1;
            int thisColumnIndexPartNum = completeSms.getConcatenatedPartNumber();
            int totalParts = completeSms.getConcatenatedPartsCount();
            int encodingType = imp.getEncodingType();
            // account for missing parts
            if ((mode > 0) && (thisColumnIndexPartNum > 1)) {
                // A partial message that starts after part 1 begins with the marker, and expected
                // jumps to the first part present. Example: rows 2 and 3 of 3 in mode 2 give "T "
                // followed by parts 2 and 3.
                String insert = (timestampString + " ");
                if (encodingType == 3) {
                    try {
                        byte[] bytesArray = insert.getBytes("utf-16be");
                        contentBytesOut.write(bytesArray);
                    } catch (Exception e) {
                        UniPhoneLog.e("SmsDatabase", "Failed writing encoded user data part with error: " + e.toString());
                    }
                } else {
                    messageText += insert;
                }
                expected = thisColumnIndexPartNum;
            }

            // In mode 0 a first row other than part 1 fails this test, and the method returns
            // null.
            if (thisColumnIndexPartNum == expected) {
                if (encodingType == 3) {
                    try {
                        contentBytesOut.write(completeSms.getEncodedMessage());
                    } catch (Exception e) {
                        UniPhoneLog.e("SmsDatabase", "Failed writing encoded user data part with error: " + e.toString());
                    }
                } else {
                    messageText += completeSms.getMessage();
                }
                int indexPartNum = itemCursor.getColumnIndex("msg_frag_index");
                int indexPartMessage = itemCursor.getColumnIndex("body");
                int indexPartContentBytes = itemCursor.getColumnIndex("msg_encoded");
                while (itemCursor.moveToNext()) {

                    int entry = itemCursor.getInt(indexPartNum);
                    expected += 1;
                    // In modes 1 and 2 a gap inserts the marker and moves expected up to the row's
                    // index. Example: rows 1 and 3 of 3 with marker T. Reading part 3 raises
                    // expected to 2, finds 3 > 2, appends " T " and sets expected to 3, so the
                    // text becomes part1 + " T " + part3.
                    if ((mode > 0) && (entry > expected)) {
                        String insert = " " + timestampString + " ";
                        if (encodingType == 3) {
                            try {
                                byte[] bytesArray = insert.getBytes("utf-16be");
                                contentBytesOut.write(bytesArray);
                            } catch (Exception e) {
                                UniPhoneLog.e("SmsDatabase", "Failed writing encoded user data part with error: " + e.toString());
                            }
                        } else {
                            messageText += insert;
                        }
                        expected = entry;
                    }

                    // No part beyond maxPart is ever appended. In mode 0 a gap reaches the break,
                    // which leaves expected short of totalParts, so no message is built. A lower
                    // index, such as a second part 2, undoes the increment so the duplicate is
                    // skipped.
                    if (entry == expected && expected <= maxPart) {
                        if (encodingType == 3) {
                            try {
                                byte[] partialUD = itemCursor.getBlob(indexPartContentBytes);
                                contentBytesOut.write(partialUD);
                            } catch (Exception e) {
                                UniPhoneLog.e("CsmsDatabase", "Failed writing encoded user data part with error: " + e.toString());
                            }
                        } else {
                            messageText += itemCursor.getString(indexPartMessage);
                        }
                    } else if (entry >= expected) {
                        // missing parts or entry out of range
                        break;
                    } else {
                        // possibly duplicate entry
                        expected -= 1;
                    }
                }

                // In modes 1 and 2 a missing tail gets a trailing marker and counts as complete,
                // so the message can still be finished.
                if ((mode > 0) && (expected < totalParts)) {
                    // found less parts than wanted
                    String insert = " " + timestampString;
                    if (encodingType == 3) {
                        try {
                            byte[] bytesArray = insert.getBytes("utf-16be");
                            contentBytesOut.write(bytesArray);
                        } catch (Exception e) {
                            UniPhoneLog.e("CsmsDatabase", "Failed writing encoded user data part with error: " + e.toString());
                        }
                    } else {
                        messageText += insert;
                    }
                    expected = totalParts;
                }
                // finish combination
                if (expected == totalParts) {
                    // Encoding type 3 parts were collected as bytes, with markers encoded as
                    // UTF-16BE, and are decoded once over the whole buffer. A character whose
                    // bytes span two fragments is therefore decoded as one.
                    if (encodingType == 3) { // 16 bit encoding formating - combining bytes arrays
                        try {
                            // convert message to desired format
                            byte[] messageBytes = contentBytesOut.toByteArray();
                            completeSms.setEncodedMessage(messageBytes);
                            completeSms.setEncodingType(3);
                            completeSms.decodeMessage();
                        } catch (Exception e) {
                            UniPhoneLog.e("CsmsDatabase", "Failed decoding encoded user data part with error: " + e.toString());
                        }
                    } else { // other encodings combine the text parts
                        completeSms.setMessage(messageText);
                    }
                    // The joined message is stored as a single visible unread row rather than as a
                    // fragment.
                    completeSms.setIsConcatenated(false); // reset field
                    completeSms.setUnread(1);
                    completeSms.setIsHidden(false);
                    // build concatenated message
                    if (mode > 0 && found < totalParts) {
                        // Fewer rows than the total means the text has gaps, so the result is type
                        // 7. In mode 1 it stays marked as concatenated, with the number of rows
                        // found passed as the third concatenation value; in mode 2 that value is
                        // cleared. Example: 2 of 3 parts in mode 1 give type 7 with the value 2.
                        completeSms.setSmsHistoryItemType(7);
                        if (mode != 2){
                            completeSms.setIsConcatenated(true);
                            completeSms.setConcatenationInfo(completeSms.getConcatenatedMessageId(), 0, itemCursor.getCount());
                        } else {
                            // finalize the partial sms
                            completeSms.setConcatenationInfo(completeSms.getConcatenatedMessageId(), 0, 0);
                        }
                    } else {
                        completeSms.setConcatenationInfo(completeSms.getConcatenatedMessageId(), 0, 0); // mark the sms as completed
                    }
                    // The timestamp becomes the current time, not the time of any fragment.
                    completeSms.setTimestamp(System.currentTimeMillis());
                    completeSms.unlock();
                    // store the message unless it has message class 16
                    if (imp.getMessageClass() != 16){
                        // addSmsHistoryItem re-enters the lock the caller already holds; a failed
                        // insert sets the item id to -1.
                        long concatenatedMessageId = addSmsHistoryItem(completeSms);
                        completeSms.setItemId(concatenatedMessageId);
                    } else {
                        // A class 16 message is returned but never stored, and it keeps the first
                        // fragment's item id.
                        completeSms.setIsHidden(true);
                    }
                    return completeSms;
                }
            }
        }
        // Reached when the mode 0 completeness check failed or the parts did not line up with
        // totalParts.
        return null;
    }

    /**
     * Looks up the type 1 fragment rows with index above 0 for imp's thread and message id,
     * ordered by index, and passes them to buildConcatenatedSms. When a build will be attempted,
     * older type 7 partial rows for the same message are deleted first, so the new row replaces
     * them. After a complete build, or any build in mode 2, the fragment rows are deleted. A mode
     * 1 partial keeps them so later parts can still be joined. Returns the built message or null.
     */
    private static SmsMessage2 concatenateLogFragments(SmsMessage2 imp, int mode, String timestampString) {
        // look for any concatenated SMS entries in database
        UniPhoneService service = UniPhoneService.getInstance();
        SmsMessage2 completeSms = null;

        if (service != null) {
            try {
                String id = String.valueOf(imp.getConcatenatedMessageId());
                String thread_id = imp.getThreadId();
                // A null thread id throws here and ends in the catch, which gives null; a message
                // id string made from a long is never empty.
                if ((thread_id.length() > 0) && (id.length() > 0)){
                    String whereClause = "thread_id=? AND msg_id=? AND type=1 AND msg_frag_index>0";
                    String[] whereArgs = {thread_id, id};
                    String orderBy = "msg_frag_index ASC";
                    SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();

                    Cursor itemCursor = db.query("sms_log", null, whereClause, whereArgs, null, null, orderBy);
                    // move the curser to 1st entry in the query and check if query was successful
                    if ((itemCursor != null) && itemCursor.moveToFirst()) {
                        // check for concatenated sms entries in database (MSG_ID and text)
                        if (itemCursor.getCount() > 0) {

                            // clear old partial messages
                            if ((itemCursor.getCount() >= imp.getConcatenatedPartsCount() ) || mode > 0) {
                                // This condition matches the one buildConcatenatedSms applies
                                // before it builds anything, so old partial rows are removed only
                                // when a new message can be produced.
                                whereClause = "thread_id=? AND msg_id=? AND msg_frag_count>0 AND type=7";
                                int clearCount = db.delete("sms_log", whereClause, whereArgs);
                                if (clearCount > 0) {
                                    UniPhoneLog.d("SmsDatabase.concatenateSmsLogItem()", "deleted  " + clearCount + "old partial completed message");
                                }
                            }

                            // try to build concatenated sms part by part
                            completeSms = buildConcatenatedSms(imp, itemCursor, mode, timestampString);

                            // if a new concatenated complete message had been created
                            // remove old separate parts from the Sms database

                            if (completeSms != null){
                                // Fragments are removed only once they will not be joined again;
                                // otherwise they stay for a later call that has more parts.
                                if (completeSms.getSmsHistoryItemType() != 7 || mode == 2){
                                    whereClause = "thread_id=? AND msg_id=? AND type=1 AND msg_frag_index>0";
                                    int clearCount = db.delete("sms_log", whereClause, whereArgs);
                                    if (clearCount > 0) {
                                        UniPhoneLog.d("SmsDatabase.concatenateSmsLogItem()", "removed " + clearCount + " hidden concatenaded messages");
                                    }
                                }
                            }
                        } else {
                            UniPhoneLog.d("SmsDatabase.concatenateSmsLogItem()", "No concatenated Sms found in database");
                        }
                    }
                    if (itemCursor != null) {
                        itemCursor.close();
                    }
                }
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.concatenateSmsLogItem()", "Failed to get an entry in the internal Sms database due to Exception");
            }
        }
        return completeSms;
    }

    /**
     * finalize selects mode 2, which closes a partial message instead of leaving it open. This is
     * called only from the sweep, which already holds the lock.
     */
    private static SmsMessage2 concatenatePartialSms(SmsMessage2 imp, String timestampString, boolean finalize) {
        int mode = finalize ?  2 : 1; // finalize the Concatenated Message
        return concatenateLogFragments(imp, mode, timestampString);
    }

    /**
     * Locked entry point that builds only complete messages (mode 0). It returns null while parts
     * are missing and leaves the fragments in place.
     */
    static SmsMessage2 concatenateSmsLogEntry(SmsMessage2 imp) {
        synchronized (lock) {
            return concatenateLogFragments(imp, 0, "");
        }
    }

    /**
     * Changes every type 6 and type 8 row dated at or before date to type 5, the type the log line
     * reports as failed. Returns those rows as a Conversation with their type already changed, or
     * null when none matched, there is no service, or an error occurred.
     */
    private static Conversation queryProcessUnsentSmsDatabase(long date) {
        UniPhoneService service = UniPhoneService.getInstance();
        Conversation result = null;
        if (service != null) {
            try {
                String whereClause = "date <=? AND (type=8 OR type=6)";
                String[] whereArgs = {String.valueOf(date)};
                SQLiteDatabase db = app.sms.SmsDatabase.getInstance(service).getWritableDatabase();
                Cursor itemCursor = db.query("sms_log", null, whereClause, whereArgs, null, null, "date DESC", null);
                if (itemCursor != null) {
                    if (itemCursor.getCount() > 0) {
                        if (itemCursor.moveToFirst()) {
                            result = new Conversation();
                            do {
                                SmsMessage2 imp = new SmsMessage2(itemCursor, SmsTable.columnIndexes(itemCursor));
                                UniPhoneLog.d("SmsDatabase.processUnsentSms()",
                                        "Marked SMS with Id: " + imp.getItemId() + " as Failed!");
                                imp.setSmsHistoryItemType(5);
                                result.addItem(imp);
                            } while (itemCursor.moveToNext());
                        }
                    }
                    // The bulk update reuses the same clause and arguments as the query. Because
                    // the lock is held, no entry point of this class can insert rows in between,
                    // so the rows changed are the rows returned.
                    itemCursor.close();
                    ContentValues values = new ContentValues();
                    values.put("type", 5);
                    db.update("sms_log", values, whereClause, whereArgs);
                } else {
                    UniPhoneLog.d("SmsDatabase.processUnsentSms()",
                            "No unsent Sms entries found");
                }
            } catch (Exception e) {
                UniPhoneLog.d("SmsDatabase.processUnsentSms()",
                        "Failed to get a entry in the internal Sms database due to Exception");
            }
        }
        return result;
    }

    /**
     * Locked entry point; date is compared with the stored date column, which insertSmsHistoryItem
     * fills from the item's timestamp.
     */
    static Conversation processUnsentSms(long date) {
        synchronized (SmsDatabase.lock) {
            return queryProcessUnsentSmsDatabase(date);
        }
    }

    /**
     * Copies item into a CsmsHistoryItem and stores it as a hidden, locked type 6 row, returning
     * the new row id or -1. Being hidden keeps it out of the conversation queries, and being
     * locked keeps deleteSmsConversations from removing it until unlockAllSms runs. getQueuedSms
     * and processUnsentSms both pick up type 6 rows.
     */
    public static long addHiddenLockedItem(Csms item) {
        CsmsHistoryItem lockeditem = new CsmsHistoryItem(item);
        lockeditem.setSmsHistoryItemType(6);
        lockeditem.setIsHidden(true);
        lockeditem.lock();
        // The copy and flag changes do not touch the database, so they run before the lock is
        // taken and only the insert is locked. insertSmsHistoryItem may call countUnreadInThread,
        // which takes the lock again.
        synchronized (SmsDatabase.lock) {
            long id = insertSmsHistoryItem(lockeditem);
            return id;
        }
    }

}
