/*
 * Stand-in for the Firebase Realtime Database client: the error given to onCancelled and to a
 * CompletionListener. Only the permission-denied case is produced by the stand-in.
 */
package com.google.firebase.database;

public class DatabaseError {

    public static final int PERMISSION_DENIED = -3;

    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static DatabaseError fromCode(int code) {
        if (code == PERMISSION_DENIED) {
            return new DatabaseError(code, "Permission denied");
        }
        return new DatabaseError(code, "Database error " + code);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
