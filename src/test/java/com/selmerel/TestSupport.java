/*
 * Static helpers the tests share: resetting database and auth, running the main looper, writing
 * and reading database paths, signing a user in with a stored profile, cutting the network and
 * searching a view tree for text. Writes and reads go through FirebaseDatabase's root reference
 * and end with idle(), so a helper returns only after the looper has delivered the callbacks it
 * posted. signIn builds on put and map and leaves the profile under the preferences key that
 * TelaValidar reads.
 */
package com.selmerel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.selmerel.extras.Preferencias;
import com.selmerel.modal.User;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the database stand-in's data, the signed-in user, the network. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Empties the database stand-in and signs out. */
    public static void reset() {
        FirebaseDatabase.reset();
        FirebaseAuth.getInstance().signOut();
    }

    /** Runs the main looper, giving background work (Picasso, services) time to post back. */
    public static void idle() {
        // Ten rounds of 100 ms advance the looper clock by one second in all; the 10 ms real sleep
        // in each round lets work on other threads post back before the next round.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * This is a one-path update at the root; tests pass null as the value to remove a field.
     */
    public static void put(String path, Object value) {
        Map<String, Object> update = new HashMap<>();
        update.put(path, value);
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
        idle();
    }

    /**
     * Takes alternating keys and values: map("a", 1, "b", 2) gives {a=1, b=2}. An odd count throws
     * ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a repeated
     * key keeps its last value.
     */
    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    public static Object read(String path) {
        // A one-element array, because the anonymous listener can only write through an
        // effectively final local.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // Null when the node is empty or the read was cancelled.
        return value[0];
    }

    /** Signs in through the Auth stand-in and stores the profile as TelaLogin does; returns the uid. */
    public static String signIn(String email, String nome) {
        return signIn(email, nome, null, null);
    }

    public static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Whether a shown TextView under this view has this text (e.g. a Snackbar's message). */
    public static boolean shows(View view, String text) {
        // isShown also requires every ancestor to be visible, so text inside a hidden container
        // doesn't count; the search is depth-first and stops at the first match.
        boolean found = view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString());
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    public static String signIn(String email, String nome, String cpf, String urlPhoto) {
        String uid = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1").getResult().getUser().getUid();
        User user = new User();
        user.setId(uid);
        user.setNome(nome);
        user.setEmail(email);
        user.setCpf(cpf);
        user.setUrl_photo(urlPhoto);
        // The two-argument overload passes null cpf and photo, which leaves those fields out of
        // the rewritten /users/<uid> node, so a later signIn wipes what an earlier one stored.
        put("/users/" + uid, map("nome", nome, "email", email, "cpf", cpf, "url_photo", urlPhoto));
        Preferencias.savePref(app(), "Preferencias.PREF_KEY_PERFIL", new Gson().toJson(user));
        Preferencias.savePref(app(), "Preferencias.PREF_KEY_LOGADO", true);
        return uid;
    }

    /** idle() until the condition holds, for work on real threads (Picasso); at most 50 rounds. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // Runs at most 50 rounds of idle(), up to 50 s of looper time, checking the condition
        // before each round.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            idle();
        }
        return condition.getAsBoolean();
    }
}
