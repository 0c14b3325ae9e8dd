/*
 * Stand-in for Firebase Storage: a path in the bucket (FirebaseStorage). putBytes keeps the bytes
 * in a file of the bucket folder; getDownloadUrl gives that file's file:// URI, which Picasso
 * loads. Tasks complete at once; their listeners run on the main thread (play-services-tasks).
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** The reference at a path below this one ("a/b" or "a" then "b"). */
    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    /** Stores the bytes at this path, replacing what was there. */
    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes) {
        try {
            File file = new File(storage.bucket(), path);
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return Tasks.forResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** The file:// URI of the stored object; fails when nothing is stored at this path. */
    public Task<Uri> getDownloadUrl() {
        try {
            File file = new File(storage.bucket(), path);
            if (path.isEmpty() || !file.isFile()) {
                return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
            }
            return Tasks.forResult(Uri.fromFile(file));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
