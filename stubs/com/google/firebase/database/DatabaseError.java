/*
 * Stand-in for the Firebase Realtime Database client: the error given to onCancelled and to a
 * CompletionListener. Only the permission-denied case is produced by the stand-in.
 */
package com.google.firebase.database;

public class DatabaseError {

    public static final int PERMISSION_DENIED = -3;

    private DatabaseError() {
    }

    public static DatabaseError fromCode(int code) {
        return new DatabaseError();
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: Permission denied");
    }
}
