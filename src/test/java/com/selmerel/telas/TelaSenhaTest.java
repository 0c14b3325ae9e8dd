/*
 * Tests the password change screen, opened from the settings password row. A matching password of
 * six or more characters saves and closes the screen. Empty fields, a mismatch, or a password the
 * account service refuses keep it open. salvar fills both fields, submits and idles, and the tests
 * then read the field errors or the snackbar text.
 */
package com.selmerel.telas;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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
public class TelaSenhaTest {

    private TelaSenha tela;
    private EditText senha;
    private EditText confirmar;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("ana@example.com", "Ana");
        TelaAjustes ajustes = Robolectric.buildActivity(TelaAjustes.class).setup().get();
        ajustes.findViewById(R.id.relative1_senha).performClick();
        Intent it = shadowOf(ajustes).getNextStartedActivity();
        assertEquals(TelaSenha.class.getName(), it.getComponent().getClassName());
        tela = Robolectric.buildActivity(TelaSenha.class, it).setup().get();
        // The fields are looked up once here and reused by every salvar call.
        senha = tela.findViewById(R.id.senha);
        confirmar = tela.findViewById(R.id.confirmar);
    }

    /**
     * Sets both fields and taps save, then idles so that the update's result has arrived.
     */
    private void salvar(String nova, String confirmacao) {
        senha.setText(nova);
        confirmar.setText(confirmacao);
        tela.findViewById(R.id.next).performClick();
        TestSupport.idle();
    }

    @Test
    public void changesThePassword() {
        // Eight characters and equal in both fields, so the account update accepts it.
        salvar("segredo7", "segredo7");
        assertTrue(tela.isFinishing());
    }

    @Test
    public void refusesEmptyDifferentAndShortPasswords() {
        salvar("", "");
        assertEquals(tela.getString(R.string.campo_invalido), senha.getError().toString());

        // With a different confirmation, the error goes on the confirmation field, not on the
        // first one.
        salvar("segredo7", "segredo8");
        assertEquals(tela.getString(R.string.senhas_diferentes), confirmar.getError().toString());

        // The Auth stand-in refuses it as the real service refuses a weak password.
        salvar("abc", "abc");
        // The snackbar's text view is found by the material library's id in the activity's view
        // tree.
        TextView aviso = tela.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(tela.getString(R.string.senha_fraca), aviso.getText().toString());
        assertFalse(tela.isFinishing());
    }
}
