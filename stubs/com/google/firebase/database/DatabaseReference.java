/*
 * Stand-in for the Firebase Realtime Database client: a reference to a location in the
 * in-process tree. Writes go through updateChildren (multi-path, null deletes).
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DatabaseReference extends Query {

    /** Told on the main thread whether a write was applied (null error) or refused. */
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String path) {
        super(path, null, false, null, false, null, 0);
    }

    /** A reference below this one; pathString may hold several segments ("a/b"). */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(Store.join(path, pathString));
    }

    /** The last segment of the path, or null for the root. */
    public String getKey() {
        return Store.lastKey(path);
    }

    /**
     * Writes several paths relative to this location at once: a null value deletes the node, any
     * other value (a Map, String, Boolean or number) replaces it.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        DatabaseError error = Store.update(path, update);
        return error == null ? Tasks.<Void>forResult(null) : Tasks.<Void>forException(error.toException());
    }

    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        final DatabaseError error = Store.update(path, update);
        if (listener != null) {
            Store.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(error, DatabaseReference.this);
                }
            });
        }
    }

    @Override
    public String toString() {
        return "stand-in:/" + path;
    }
}
