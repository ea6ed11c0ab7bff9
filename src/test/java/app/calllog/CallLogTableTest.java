package app.calllog;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallLogTableTest {

    @Test
    public void upgradeFromVersionOneAddsNewAndReadColumns() {
        // create(null) gives an in-memory database, so each run starts from a fresh version-one
        // table.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table call_log(_id integer primary key autoincrement, name TEXT, number TEXT,"
                + " date INTEGER, duration INTEGER, calltype INTEGER)");
        db.execSQL("insert into call_log(number, calltype) values('123', 1)");
        // Rows that already exist must get the new columns' defaults: new 0, read 1.
        CallLogTable.upgradeTable(db, 1, 3);
        Cursor c = db.rawQuery("select new, read from call_log", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        assertEquals(1, c.getInt(1));
        c.close();
    }

    @Test
    public void storedCallTypesMapToAppTypes() {
        // Each pair is the stored type, then the app type. The mapping is not the identity: stored
        // 3 becomes 1, and stored 0 becomes 3.
        assertEquals(0, CallLogTable.convertCallType(1));
        assertEquals(1, CallLogTable.convertCallType(3));
        assertEquals(5, CallLogTable.convertCallType(10));
        assertEquals(3, CallLogTable.convertCallType(0));
    }
}
