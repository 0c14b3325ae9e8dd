/*
 * Stand-in for Firebase Storage: the bucket is a folder of this machine, made once per process
 * under java.io.tmpdir and starting empty. Only the members the app calls.
 */
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private File bucket;

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    synchronized File bucket() throws IOException {
        if (bucket == null) {
            bucket = Files.createTempDirectory("firebase-storage").toFile();
        }
        return bucket;
    }
}
