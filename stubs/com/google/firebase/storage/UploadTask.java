/*
 * Stand-in for Firebase Storage's UploadTask: here only the holder of TaskSnapshot, the result
 * type of StorageReference.putBytes (which gives a plain play-services Task).
 */
package com.google.firebase.storage;

public class UploadTask {

    /** The state of a finished upload; the app reads nothing from it. */
    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}
