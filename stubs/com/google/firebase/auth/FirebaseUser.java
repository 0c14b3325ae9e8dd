/*
 * Stand-in for Firebase Auth: the signed-in user (a uid fixed for each e-mail, and the e-mail).
 * updateEmail changes the e-mail and keeps the uid; updatePassword refuses a password shorter than
 * 6 characters as the real service refuses a weak one.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Locale;

public class FirebaseUser {

    private final String uid;
    private volatile String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public Task<Void> updateEmail(String email) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Tasks.forException(new IllegalArgumentException("The email address is badly formatted."));
        }
        this.email = email.trim().toLowerCase(Locale.ROOT);
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String password) {
        if (password == null || password.length() < 6) {
            return Tasks.forException(new IllegalArgumentException("Password should be at least 6 characters"));
        }
        return Tasks.forResult(null);
    }
}
