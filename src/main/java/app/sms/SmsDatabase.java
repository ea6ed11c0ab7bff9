/*
 * Opens the sms.db SQLite file at schema version 4 through one shared helper, handing table
 * creation and version upgrades to SmsTable.
 */
package app.sms;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixsarix.uniphone.UniPhoneLog;

public class SmsDatabase extends SQLiteOpenHelper {
    private static SmsDatabase instance;

    private SmsDatabase(Context context) {
        super(context, "sms.db", null, 4);
    }

    /**
     * Builds the single instance on the first call, from the application context so the helper
     * holds no activity; later calls ignore the argument.
     */
    public static SmsDatabase getInstance(Context context) {
        if (instance == null) {
            context = context.getApplicationContext();
            instance = new SmsDatabase(context);
        }

        return instance;
    }

    public void onCreate(SQLiteDatabase db) {
        UniPhoneLog.d("SmsDatabase", "onCreate");
        SmsTable.createTable(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        UniPhoneLog.d("SmsDatabase", "onUpgrade");
        SmsTable.upgradeTable(db, oldVersion, newVersion);
    }
}
