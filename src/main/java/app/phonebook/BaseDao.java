/*
 * Holds a SQLiteDatabase given by a subclass and forwards delete, insert, query and update calls
 * to it. The Android arguments it does not use, the null-column hack, group-by and having, are
 * passed as null. Subclasses supply the table names, where clauses and bound arguments.
 */
package app.phonebook;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

abstract class BaseDao<T> {

    private final SQLiteDatabase database;

    BaseDao(SQLiteDatabase database) {
        this.database = database;
    }

    void delete(String table, String whereClause,
                String[] whereArgs) {
        // The count of deleted rows is discarded.
        database.delete(table, whereClause, whereArgs);
    }

    void insert(String table, ContentValues values) {
        // Passing null as the null-column hack means an empty ContentValues inserts no row. The
        // returned row id is discarded.
        database.insert(table, null, values);
    }

    Cursor query(String table, String[] columns,
                 String selection, String[] selectionArgs,
                 String orderBy) {
        return database.query(table, columns, selection, selectionArgs, null,
                null, orderBy);
    }
    protected Cursor queryWithLimit(String table,
                                    String[] columns,
                                    String selection,
                                    String[] selectionArgs,
                                    String orderBy,
                                    String limit) {

        // limit is a string such as "1" and becomes the LIMIT clause of the query.
        return database.query(table, columns, selection,
                selectionArgs, null, null, orderBy, limit);
    }

    void update(String table, ContentValues values,
                String selection, String[] selectionArgs ){
        // The count of updated rows is discarded.
        database.update(table, values, selection, selectionArgs);
    }
}
