/*
 * Stand-in for the Firebase Realtime Database client: listener for the whole data at a location
 * or query. Callbacks arrive on the main thread.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
