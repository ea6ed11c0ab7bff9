/*
 * Lazily creates one SQLiteOpenHelper for the "callLog.db" database at schema version 3, built on
 * the application context, and passes table creation and upgrades on to CallLogTable. clearAll
 * deletes every row of the call_log table.
 */
package app.calllog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixsarix.uniphone.UniPhoneLog;

public class CallLogDatabase extends SQLiteOpenHelper {

    private static CallLogDatabase instance;

    private CallLogDatabase(Context context) {
        // Raising the version number makes SQLiteOpenHelper call onUpgrade with the old and new
        // numbers the next time the database is opened.
        super(context, "callLog.db", null, 3);
    }

    public static CallLogDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the shared instance does not keep the caller's
            // context alive.
            instance = new CallLogDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("call_log", null, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        UniPhoneLog.d("CallLogDatabase", "onCreate");
        CallLogTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        UniPhoneLog.d("CallLogDatabase", "onUpgrade");
        CallLogTable.upgradeTable(db, oldVersion, newVersion);
    }

}
