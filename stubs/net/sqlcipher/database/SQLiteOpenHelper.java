/*
 * Stand-in for SQLCipher's SQLiteOpenHelper (stubs/): SQLCipher's native library does not load on
 * this JVM, so this folder replaces the members the app calls. The app opens its database itself
 * through SQLiteDatabase.openDatabase, never through the helper, so the helper holds no database.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    /**
     * This stub ignores every argument and checks nothing; SQLCipher's helper keeps them for a
     * later open and rejects a version below 1.
     */
    public SQLiteOpenHelper(Context context, String name,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
    }

    /**
     * This stub has no method that opens a database, so onCreate and onUpgrade are never called
     * here, unlike SQLCipher, whose helper calls them on open.
     */
    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Nothing is opened through the helper, so there is nothing of its own to close.
     */
    public synchronized void close() {
    }
}
