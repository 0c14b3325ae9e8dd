/*
 * Drives the club access form and its code check under Robolectric against the test database.
 * setUp signs a user in and opens TelaAcesso; fill types valid values, send taps next and idles,
 * and request builds TelaValidar from the intent TelaAcesso started for a result. The tests read
 * users_sms for the six-digit code sent to the phone. They check that the right code writes
 * users_clube and finishes both screens, and that bad input, no connection or a recent earlier
 * request keeps the user in place with nothing written.
 */
package com.selmerel.telas;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.selmerel.R;
import com.selmerel.TestSupport;
import com.selmerel.extras.Preferencias;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The club access request (TelaAcesso) and its code check (TelaValidar). */
@RunWith(RobolectricTestRunner.class)
public class ClubeAcessoTest {

    private String uid;
    /**
     * Every helper except request acts on this screen, and request relies on it having started
     * TelaValidar for a result.
     */
    private TelaAcesso acesso;

    @Before
    public void setUp() {
        TestSupport.reset();
        // The CPF given here is the same one fill types, so the form's CPF matches the signed-in
        // user's.
        uid = TestSupport.signIn("ana@example.com", "Ana", "52998224725", "http://localhost/ana.jpg");
        acesso = Robolectric.buildActivity(TelaAcesso.class).setup().get();
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private String error(Activity a, int id) {
        // Gives null when the field shows no error, so assertEquals with an expected message fails
        // on a field that passed.
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private void send(Activity a) {
        a.findViewById(R.id.next).performClick();
        // Idling lets the database callbacks started by the click finish before the caller asserts
        // on screens or stored data.
        TestSupport.idle();
    }

    private void fill() {
        // Valid values for every field; later steps blank or replace a single field to isolate one
        // error at a time.
        type(acesso, R.id.numero, "1234");
        type(acesso, R.id.nome, "Ana Souza");
        type(acesso, R.id.dependente, "Bia Souza");
        type(acesso, R.id.cpf, "52998224725");
        type(acesso, R.id.phone, "5517991234567");
    }

    /** Requests access; returns TelaValidar as TelaAcesso starts it. */
    private TelaValidar request() {
        fill();
        send(acesso);
        // Building TelaValidar from this very intent hands it whatever TelaAcesso put in the
        // intent, as a real launch would.
        Intent it = shadowOf(acesso).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TelaValidar.class, it).setup().get();
    }

    @Test
    public void theRightCodeRecordsTheRequestAndClosesBothScreens() {
        TelaValidar validar = request();
        Map<String, Object> sms = (Map<String, Object>) TestSupport.read("users_sms/" + uid);
        assertEquals("5517991234567", sms.get("phone"));
        String code = sms.get("code").toString();
        // The stored code must be exactly six digits, for example "048213", and the same value
        // then unlocks the screen.
        assertTrue(code.matches("\\d{6}"));

        type(validar, R.id.codigo, code);
        send(validar);
        assertEquals(TestSupport.map("titular", false, "titulo", "1234", "nome_titular", "Ana Souza",
                "nome_dependente", "Bia Souza", "cpf", "52998224725", "phone", "5517991234567", "status", 2L),
                TestSupport.read("users_clube/" + uid));
        assertEquals(Activity.RESULT_OK, shadowOf(validar).getResultCode());
        assertTrue(validar.isFinishing());

        // Delivers TelaValidar's RESULT_OK back to TelaAcesso as Android would, and that result
        // alone must make TelaAcesso finish.
        shadowOf(acesso).receiveResult(validar.getIntent(), Activity.RESULT_OK, null);
        assertTrue(acesso.isFinishing());
    }

    @Test
    public void aWrongOrEmptyCodeOrNoConnectionKeepsTheUserThere() {
        TelaValidar validar = request();
        // Sending with the code field empty gives campo_invalido, while the six zeros below give
        // codigo_invalido, so the two errors are told apart.
        send(validar);
        assertEquals(validar.getString(R.string.campo_invalido), error(validar, R.id.codigo));
        type(validar, R.id.codigo, "000000");
        send(validar);
        assertEquals(validar.getString(R.string.codigo_invalido), error(validar, R.id.codigo));
        TestSupport.offline();
        // The right code is sent while offline, so only the missing connection can stop it.
        type(validar, R.id.codigo, TestSupport.read("users_sms/" + uid + "/code").toString());
        send(validar);
        assertEquals(validar.getString(R.string.sem_conexao), snackbar(validar));
        assertFalse(validar.isFinishing());
        assertNull(TestSupport.read("users_clube/" + uid));
    }

    private String snackbar(Activity a) {
        return ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void theFormRefusesWhatIsMissingOrWrong() {
        send(acesso);
        assertEquals(acesso.getString(R.string.campo_invalido), error(acesso, R.id.numero));
        fill();
        type(acesso, R.id.nome, "");
        send(acesso);
        assertEquals(acesso.getString(R.string.campo_invalido), error(acesso, R.id.nome));
        fill();
        type(acesso, R.id.dependente, "");
        send(acesso);
        assertEquals(acesso.getString(R.string.campo_invalido), error(acesso, R.id.dependente));
        ((Switch) acesso.findViewById(R.id.switch1)).setChecked(true);
        // The dependente field is still empty here, yet the expected error is on cpf; this CPF
        // differs from fill's only in its last two digits.
        type(acesso, R.id.cpf, "52998224700");
        send(acesso);
        assertEquals(acesso.getString(R.string.cpf_invalido), error(acesso, R.id.cpf));
        fill();
        // Twelve digits, one fewer than fill's phone, gives campo_invalido.
        type(acesso, R.id.phone, "551799123456");
        send(acesso);
        assertEquals(acesso.getString(R.string.campo_invalido), error(acesso, R.id.phone));
        // None of the refused sends above may have opened TelaValidar.
        assertNull(shadowOf(acesso).getNextStartedActivity());

        // Marks the last code request as 20000 ms ago, so this otherwise valid request must be
        // held back.
        Preferencias.savePref(acesso, "Preferencias.PREF_KEY_CODE_SMS", System.currentTimeMillis() - 20000);
        fill();
        send(acesso);
        // time7 is formatted with the seconds left; accepting 40, 39 or 38 lets up to two seconds
        // pass while the test runs.
        assertTrue(snackbar(acesso).matches(acesso.getString(R.string.time7, "(40|39|38)")));
        assertNull(shadowOf(acesso).getNextStartedActivity());
        // A request that is held back writes no code to users_sms.
        assertNull(TestSupport.read("users_sms/" + uid));
    }
}
