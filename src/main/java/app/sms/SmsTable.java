/*
 * Defines the sms_log table behind SmsDatabase: its creation SQL, one-step upgrades from earlier
 * schema versions, and the cursor column lookup used to build messages. It also normalizes purely
 * numeric addresses toward E.164, joins address lists, and checks whether a typed address is
 * acceptable.
 */
package app.sms;

import app.prirefen.PhoneFormatter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import app.settings.SettingsStore;
import app.telephony.UssdHelper;

import com.ixsarix.uniphone.UniPhoneLog;

import java.util.List;

/**
 * Provides default values and methods to populate SmsDatabase data (incoming and outgoing SMS activities)
 */
public class SmsTable {
    /**
     * Returns column positions by name in a fixed order that callers index by position;
     * Cursor.getColumnIndex gives -1 for a column the cursor lacks. The order differs from the
     * table's (sub_id before person), which is harmless because lookup is by name.
     */
    public static int[] columnIndexes(Cursor cursor) {
        return new int[]{
                cursor.getColumnIndex("_id"),
                cursor.getColumnIndex("thread_id"),
                cursor.getColumnIndex("address"),
                cursor.getColumnIndex("date"),
                cursor.getColumnIndex("subject"),
                cursor.getColumnIndex("body"),
                cursor.getColumnIndex("type"),
                cursor.getColumnIndex("locked"),
                cursor.getColumnIndex("unread"),
                cursor.getColumnIndex("seen"),
                cursor.getColumnIndex("reply_path_present"),
                cursor.getColumnIndex("sub_id"),
                cursor.getColumnIndex("person"),
                cursor.getColumnIndex("last"),
                cursor.getColumnIndex("call_id"),
                cursor.getColumnIndex("hidden"),

                cursor.getColumnIndex("isFragment"),
                cursor.getColumnIndex("msg_id"),
                cursor.getColumnIndex("msg_frag_index"),
                cursor.getColumnIndex("msg_frag_count"),
                cursor.getColumnIndex("delivery"),
                cursor.getColumnIndex("msg_reference"),
                cursor.getColumnIndex("msg_encoded"),
        };
    }

    public static String normalizeAddress(String key) {
        UniPhoneLog.d(SmsTable.class.getSimpleName(), "getThreadIdByAddress: " + key);

        // Only strings made of digits and plus signs are reformatted; anything else, such as "+1
        // 555" with its space, or a name, is returned unchanged.
        if (key.matches("^[+0-9]+$")) {
            key = key.replaceAll("[^[+0-9].]", "");

            try {
                // Formats against the settings slot's country code; when that yields null, the
                // number only gets a leading plus through PhoneFormatter.addPrefix.
                String normalizedNumber = PhoneNumberUtils.formatNumberToE164(key,
                        SettingsStore.getInstance().getSlot().getCountryCode());

                if (normalizedNumber != null) {
                    key = normalizedNumber;
                } else {
                    key = PhoneFormatter.addPrefix(key, "+");
                }
            } catch(IllegalStateException e) {

            }
        }

        UniPhoneLog.d(SmsTable.class.getSimpleName(), "ThreadId: " + key);
        return key;
    }

    /**
     * Normalizes each address and joins with ", ". An empty list gives an empty string, and ["a",
     * "b"] gives "a, b" because non-numeric entries pass through unchanged.
     */
    public static String joinAddresses(List<String> addresses) {
        StringBuilder addresses_joined = new StringBuilder();

        for (String a : addresses) {
            if (addresses_joined.length() > 0) {
                addresses_joined.append(", ");
            }

            addresses_joined.append(SmsTable.normalizeAddress(a));
        }

        return addresses_joined.toString();
    }

    /**
     * Creates table structure by SQL command
     */
    public static void createTable(SQLiteDatabase db) {
        // These 23 columns carry the names columnIndexes looks up, so a new column has to appear
        // there and in upgradeTable too.
        db.execSQL("create table "
                + "sms_log" + "("
                + "_id integer primary key autoincrement, "
                + "thread_id TEXT, "
                + "address TEXT, "
                + "date INTEGER, "
                + "subject TEXT, "
                + "body TEXT, "
                + "type INTEGER, "
                + "locked INTEGER, "
                + "unread INTEGER, "
                + "seen INTEGER, "
                + "reply_path_present INTEGER, "
                + "person INTEGER, "
                + "sub_id INTEGER, "
                + "last INTEGER, "
                + "call_id TEXT, "
                + "hidden INTEGER, "
                + "isFragment INTEGER, "
                + "msg_id INTEGER, "
                + "msg_frag_index INTEGER, "
                + "msg_frag_count INTEGER, "
                + "delivery INTEGER, "
                + "msg_reference INTEGER, "
                + "msg_encoded BLOB "
                + ");");
    }

    /**
     * Upgrades table columns by command for adding new column
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(SmsTable.class.getSimpleName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will copy all old data");

        //NOTE: In case database version changes, alter table sql query must be changed
        //NOTE: New upgrade method must be added for consequent database version changes
        switch (oldVersion) {
            case 1:
                try {
                    //Create backup table in case alter table fails
                    db.execSQL("ALTER TABLE sms_log RENAME TO backup;");

                    //Create new table with new field
                    createTable(db);

                    //Copy all the old data to the new table from backup table
                    db.execSQL("INSERT INTO sms_log(thread_id, address, date, subject, body, type, locked, unread, seen, reply_path_present, person, sub_id, last, call_id, hidden) "
                            + "SELECT thread_id, address, date, subject, body, type, locked, unread, seen, reply_path_present, person, sub_id, last, call_id, copy FROM backup;");

                    //Drop backup table
                    db.execSQL("DROP TABLE backup;");
                } catch (Exception ex) {
                    UniPhoneLog.e("SmsTable Exception", ex.getMessage());
                }
                break;
            // Version 2 gains both newest columns and version 3 only msg_encoded; version 4 and
            // any other value fall to default and change nothing.
            case 2:
                try {
                    //Alter table to new version
                    db.execSQL("ALTER TABLE sms_log ADD COLUMN msg_reference INTEGER;");
                    //Alter table to new version
                    db.execSQL("ALTER TABLE sms_log ADD COLUMN msg_encoded BLOB;");

                } catch (Exception ex) {
                    UniPhoneLog.e("SmsTable Exception", ex.getMessage());
                }
                break;

            case 3:
                try {
                    //Alter table to new version
                    db.execSQL("ALTER TABLE sms_log ADD COLUMN msg_encoded BLOB;");

                } catch (Exception ex) {
                    UniPhoneLog.e("SmsTable Exception", ex.getMessage());
                }
                break;

            default:
                break;
        }
    }

    public static boolean isValidAddress(String address) {
        // Empty strings are rejected. Numeric strings must survive cleaning unchanged, and
        // anything else is valid unless UssdHelper reports a USSD code.
        if (address.isEmpty()) return false;

        if (address.matches("^[+0-9]+$")) {
            String validAddress;

            if (!address.startsWith("+")) {
                validAddress = address.replaceAll("[^[+0-9].]", "");
            } else {
                // A lone "+" is invalid. After a leading plus every further plus is stripped, so
                // "+12+3" becomes "+123" and fails the equality check, while "12+3" without a
                // leading plus passes.
                if (address.length() == 1) return false;
                validAddress = "+" + address.substring(1).replaceAll("[^[0-9].]", "");
            }

            return address.equals(validAddress);
        } else {
            return !UssdHelper.isUssdCode(address);
        }
    }
}
