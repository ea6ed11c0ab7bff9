/*
 * Opens the phone book's SQLite file and publishes a PhoneBookDao for it through the static dao
 * field. open builds the helper, gets a writable database and sets dao, and close clears dao and
 * closes the helper. close dereferences helper, so it needs an earlier open.
 */
package app.phonebook;

import app.prirefen.PhoneBook;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PhoneBookDatabase {
    private final Context context;

    /**
     * Static, so all instances share it. It is null before open and after close.
     */
    public static PhoneBook dao;

    private PhoneBookOpenHelper helper;

    public PhoneBookDatabase(Context _context){
        context =_context;
    }


    public void close(){
        dao = null;
        helper.close();
    }

    public void open(){
        helper = new PhoneBookOpenHelper(context);
        // On the file's first use, or after a change to DATABASE_VERSION, this call runs onCreate
        // or onUpgrade before it returns.
        final SQLiteDatabase database = helper.getWritableDatabase();
        dao = new PhoneBookDao(database);
    }

    private static class PhoneBookOpenHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "phonebook.db";
        // if you modify the scheme update the version
        private static final int DATABASE_VERSION = 4;

        PhoneBookOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE IF NOT EXISTS phonebook "
                + "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "display_name TEXT NOT NULL, "
                + "number TEXT NOT NULL, "
                + "type INT,"
                + "source INT,"
                + "extra TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("PhoneBookDatabase","Upgrading database from version " + oldVersion
                + " to " + newVersion + " which destroys all old data");
            // Any version change drops the table instead of migrating it, so all stored entries
            // are lost.
            db.execSQL("DROP TABLE IF EXISTS phonebook");
            onCreate(db);
        }

    }

}
