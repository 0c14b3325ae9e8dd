/*
 * Tests the login screen started as the launcher activity. A filled form signs in, stores the
 * logged-in flag and a profile string containing the e-mail in preferences, starts MainActivity
 * and finishes. MainActivity, built from that intent, then shows two entries in its home grid. An
 * empty password keeps the user on the form with that field's error and starts nothing.
 */
package com.selmerel.telas;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.selmerel.R;
import com.selmerel.TestSupport;
import com.selmerel.extras.Preferencias;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TelaLoginTest {

    @Before
    public void setUp() {
        // Each test starts from cleared shared state with no one signed in.
        TestSupport.reset();
    }

    @Test
    public void signsInFromTheLauncherAndShowsTheHomeGrid() {
        TelaLogin login = Robolectric.buildActivity(TelaLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.senha)).setText("segredo");
        login.findViewById(R.id.next).performClick();
        TestSupport.idle();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(Preferencias.getPrefBoolean(login, "Preferencias.PREF_KEY_LOGADO"));
        // The profile preference is a string holding the e-mail among other data, so only
        // containment is checked.
        assertTrue(Preferencias.getPrefString(login, "Preferencias.PREF_KEY_PERFIL").contains("ana@example.com"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.idle();
        RecyclerView grid = main.findViewById(R.id.rv_problemas);
        // After loading has run, the grid must hold exactly two entries.
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyFieldStaysOnTheFormWithItsError() {
        TelaLogin login = Robolectric.buildActivity(TelaLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("ana@example.com");
        // Only the e-mail is filled, so the password check fails.
        login.findViewById(R.id.next).performClick();
        TestSupport.idle();

        assertEquals(login.getString(R.string.campo_invalido), ((EditText) login.findViewById(R.id.senha)).getError().toString());
        // Null means no activity was started, so the form never moved on to MainActivity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
