/*
 * Stand-in for the Firebase Realtime Database client: the unchecked exception it throws for an
 * invalid path or value, a failed conversion in DataSnapshot.getValue(Class), and that
 * DatabaseError.toException() returns.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DatabaseException(String message) {
        super(message);
    }
}
