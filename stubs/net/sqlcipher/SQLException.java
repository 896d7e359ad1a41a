/*
 * Stand-in for SQLCipher's SQLException (stubs/): SQLCipher's native library does not load on
 * this JVM, so this folder replaces the members the app calls.
 */
package net.sqlcipher;

public class SQLException extends android.database.SQLException {

    public SQLException(String message) {
        super(message);
    }
}
