/*
 * Tests the e-mail change screen, opened from the settings e-mail row. A valid address must change
 * the signed-in account's e-mail and the e-mail field of the user record, while the uid stays the
 * same. An empty or malformed value must show the invalid-field error and leave the account
 * unchanged.
 */
package com.selmerel.telas;

import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.selmerel.R;
import com.selmerel.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TelaEmailTest {

    /**
     * Uid from the sign-in; the test checks that the account keeps it after the change.
     */
    private String uid;
    private TelaEmail tela;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        uid = TestSupport.signIn("ana@example.com", "Ana");
        TelaAjustes ajustes = Robolectric.buildActivity(TelaAjustes.class).setup().get();
        ajustes.findViewById(R.id.relative_email).performClick();
        Intent it = shadowOf(ajustes).getNextStartedActivity();
        assertEquals(TelaEmail.class.getName(), it.getComponent().getClassName());
        tela = Robolectric.buildActivity(TelaEmail.class, it).setup().get();
    }

    @Test
    public void changesTheSignInAndRecordEmail() {
        ((EditText) tela.findViewById(R.id.email)).setText("ana.souza@example.com");
        tela.findViewById(R.id.next).performClick();
        TestSupport.idle();

        assertTrue(tela.isFinishing());
        assertEquals("ana.souza@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // The same uid means the account was updated in place rather than replaced, so the record
        // path users/<uid> still holds.
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("ana.souza@example.com", TestSupport.read("users/" + uid + "/email"));
    }

    @Test
    public void refusesAnEmptyFieldOrNoEmailAddress() {
        EditText email = tela.findViewById(R.id.email);
        // An empty value and a value with no @ or domain; each must show the same invalid-field
        // error.
        for (String valor : new String[]{"", "ana.souza"}) {
            email.setText(valor);
            tela.findViewById(R.id.next).performClick();
            assertEquals(tela.getString(R.string.campo_invalido), email.getError().toString());
        }
        TestSupport.idle();
        assertFalse(tela.isFinishing());
        // The account still carries the sign-in address, so neither tap changed it.
        assertEquals("ana@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }
}
