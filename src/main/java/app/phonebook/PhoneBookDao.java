/*
 * Maps PhoneBookEntry objects to and from rows of the phonebook table through BaseDao's helpers,
 * and implements PhoneBook. A row's _id is held in the entry's priority field, so delete and
 * update find their row through getPriority. Number lookups keep only the last seven characters,
 * match them as a LIKE suffix, and take the lowest-_id row. Constraint exceptions thrown by insert
 * and update are logged as warnings and not rethrown.
 */
package app.phonebook;

import app.prirefen.PhoneBook;
import app.prirefen.PhoneBookEntry;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.ixsarix.uniphone.UniPhoneLog;

import java.util.ArrayList;
import java.util.List;

class PhoneBookDao extends BaseDao<PhoneBookEntry>
        implements PhoneBook, PhoneBookColumns {

    /**
     * _id is left out, so SQLite assigns it on insert and update never rewrites it. Entry fields
     * map as name to display_name, kind to type, slot to source and code to extra.
     */
    private ContentValues toContentValues(PhoneBookEntry entry) {
        ContentValues values = new ContentValues();

        values.put("display_name", entry.getName());
        values.put("number", entry.getNumber());
        values.put("type", entry.getKind());
        values.put("source", entry.getSlot());
        values.put("extra", entry.getCode());

        return values;
    }

    /**
     * A column is read only if the cursor has it, so a projection that lacks some columns leaves
     * those setters uncalled. A null cursor yields a new entry with no setters called.
     */
    private PhoneBookEntry fromCursor(Cursor cursor) {
        PhoneBookEntry entry = new PhoneBookEntry();

        if (cursor != null) {
            // getColumnIndex returns -1 for an absent column, which keeps getColumnIndexOrThrow
            // from throwing.
            if (cursor.getColumnIndex("_id") != -1) {
                entry.setPriority(cursor.getInt(
                        cursor.getColumnIndexOrThrow("_id"))
                );
            }

            if (cursor.getColumnIndex("display_name") != -1) {
                entry.setName(cursor.getString(
                        cursor.getColumnIndexOrThrow("display_name"))
                );
            }

            if (cursor.getColumnIndex("number") != -1) {
                entry.setNumber(cursor.getString(
                        cursor.getColumnIndexOrThrow("number"))
                );
            }

            if (cursor.getColumnIndex("type") != -1) {
                entry.setKind(cursor.getInt(
                        cursor.getColumnIndexOrThrow("type"))
                );
            }

            if (cursor.getColumnIndex("source") != -1) {
                entry.setSlot(cursor.getInt(
                        cursor.getColumnIndexOrThrow("source"))
                );
            }

            if (cursor.getColumnIndex("extra") != -1) {
                entry.setCode(cursor.getString(
                        cursor.getColumnIndexOrThrow("extra"))
                );
            }
        }

        return entry;
    }

    PhoneBookDao(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public void delete(PhoneBookEntry entry) {
        delete("phonebook", "_id = ?",
                new String[] { Integer.toString(entry.getPriority()) });
    }

    @Override
    public PhoneBookEntry findByNumber(String number) {
        // For example "+15551234567" becomes "1234567", so stored numbers with a different prefix
        // still match. A number shorter than seven characters is used whole.
        if (number.length()>=7) {
            number = number.substring(number.length() - 7);
        }

        final List<PhoneBookEntry> result = new ArrayList<>();

        String[] castParamArr = new String[1];
        // The leading % makes LIKE match any stored number that ends with the suffix, giving
        // "%1234567" for the example above.
        castParamArr[0] = '%'+number;
        Cursor cursor ;

        // Ordering by _id with a limit of "1" returns at most the lowest-id match, so result never
        // holds more than one entry.
        cursor = queryWithLimit("phonebook",
                 columns,
                "number LIKE ?",
                 castParamArr,
                 "_id",
                "1");

        if (cursor != null) {
            cursor.moveToFirst();
            // With no rows, isAfterLast is true right away, so the loop body is skipped.
            while (!cursor.isAfterLast()) {
                result.add(fromCursor(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        //return null unless exactly one entry matched
        if (result.size() ==1){
            return result.get(0);
        }
        else{
            return null;
        }
    }

    @Override
    public void update(PhoneBookEntry entry) {
        ContentValues values = toContentValues(entry);
        try {
            // An entry whose id matches no row changes nothing.
            update("phonebook", values, "_id = ?",
                    new String[]{Integer.toString(entry.getPriority())});
        } catch (SQLiteConstraintException e) {
            // For example, a null name or number breaks the NOT NULL rule on display_name or
            // number.
            UniPhoneLog.w("PhoneBook database", e.getMessage());
        }
    }

    @Override
    public Integer getContactType(String number){
        // This is the same seven-character suffix lookup as findByNumber, but only the matched
        // row's type value is returned.
        if (number.length()>=7) {
            number = number.substring(number.length() - 7);
        }
        final List<PhoneBookEntry> result = new ArrayList<>();
        String[] castParamArr = new String[1];
        castParamArr[0] = '%'+number;
        Cursor cursor = queryWithLimit("phonebook",
                columns,
                "number LIKE ?",
                castParamArr,
                "_id",
                "1");

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result.add(fromCursor(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        //return 0 unless exactly one entry matched
        if (result.size() ==1){
            return result.get(0).getKind();
        }
        else{
            return 0;
        }
    }


    @Override
    public List<PhoneBookEntry> getAll() {
        final List<PhoneBookEntry> result = new ArrayList<>();

        //only entries of type 1 from source 0
        String[] castParamArr = new String[2];
        // The values are bound as text. SQLite applies the INT columns' numeric affinity to them,
        // so they compare equal to the stored integers.
        castParamArr[0] = Integer.toString(1);
        castParamArr[1] = Integer.toString(0);

        // Rows come back in ascending _id order, which is insertion order under AUTOINCREMENT.
        Cursor cursor = query("phonebook", columns,
                "type = ? AND source =?",castParamArr,"_id");

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result.add(this.fromCursor(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return result;
    }

    @Override
    public void deleteBySource(int source) {
        // Removes every row whose source equals the argument; source is the column filled from an
        // entry's getSlot.
        delete("phonebook", "source = ?",
                new String[] { Integer.toString(source) });
    }

    @Override
    public void insert(PhoneBookEntry entry) {
        ContentValues values = toContentValues(entry);
        try {
            // The new _id is not copied back into the entry, so its priority is not that row's id
            // until the row is read again.
            insert("phonebook", values);
        } catch (SQLiteConstraintException e) {
            UniPhoneLog.w("PhoneBook database", e.getMessage());
        }
    }
}
