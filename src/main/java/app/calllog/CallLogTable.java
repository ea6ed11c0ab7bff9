/*
 * Creates and upgrades the SQLite call_log table and maps call type codes.
 */
package app.calllog;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CallLogTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(
                "create table call_log(" +
                        "_id integer primary key autoincrement, name TEXT, number TEXT, date INTEGER, " +
                        "duration INTEGER, calltype INTEGER, new INTEGER, read INTEGER );");
    }

    /**
     * The missing break in case 1 is needed: version 1 gains both new (default 0) and read
     * (default 1), version 2 gains only read, and any other old version is left unchanged.
     */
    static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("CallLogTable",
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion);
        switch (oldVersion) {
            case 1:
                db.execSQL("ALTER TABLE call_log ADD COLUMN new INTEGER DEFAULT 0;");
            case 2:
                db.execSQL("ALTER TABLE call_log ADD COLUMN read INTEGER DEFAULT 1;");
                break;
        }
    }

    /**
     * Maps 1 to 0, 3 to 1 and 10 to 5, keeps 2 and 4 through 7 unchanged, and turns any other
     * value into 3; for example, 8 returns 3.
     */
    static int convertCallType(int calltype) {
        switch (calltype) {
            case 1:
                return 0;
            case 2:
                return 2;
            case 3:
                return 1;
            case 4:
                return 4;

            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 10:
                return 5;
        }
        return 3;
    }
}
