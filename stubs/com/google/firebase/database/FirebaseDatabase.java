/*
 * Stand-in for the Firebase Realtime Database client: entry point to one in-process tree per
 * process, which starts empty. Test hooks: reset() and denyAccess(String).
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /** Test hook: empties the tree, drops every listener and every denied path. */
    public static void reset() {
        Store.reset();
    }

    /**
     * Test hook: from now on, reads and writes at, below or above this path are refused as the
     * server's security rules would refuse them (onCancelled / CompletionListener with
     * DatabaseError.PERMISSION_DENIED, write not applied); listeners already there are cancelled.
     */
    public static void denyAccess(String path) {
        Store.deny(path);
    }
}
