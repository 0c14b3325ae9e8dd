/*
 * Tests the report screen, reached either by tapping the first channel in the home grid or by
 * selecting the second bottom tab. A filled report is saved under manifestacoes with the protocol
 * that the confirmation dialog shows, and confirming closes the screen. Empty fields, a refused
 * write and a lost connection each keep the screen open with an error or message. open, fill and
 * shows start the screen from MainActivity's last intent, submit the form, and search the view
 * tree for a text.
 */
package com.selmerel.telas;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.selmerel.R;
import com.selmerel.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TelaRelatarTest {

    private String uid;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        uid = TestSupport.signIn("ana@example.com", "Ana");
    }

    @Test
    public void theReportChannelOpensItAndTheReportIsSavedUnderTheProtocolShown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        ((RecyclerView) main.findViewById(R.id.rv_problemas)).findViewHolderForAdapterPosition(0).itemView.performClick();
        TelaRelatar relatar = open(main);

        fill(relatar, "Buraco na rua", "Rua A, 10");
        Dialog dialog = ShadowDialog.getLatestDialog();
        String texto = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The protocol is the last word of the dialog message, and it is the key the report is
        // stored under.
        String protocolo = texto.substring(texto.lastIndexOf(' ') + 1);
        Map<?, ?> salvo = (Map<?, ?>) TestSupport.read("manifestacoes/" + protocolo);
        // Comparing the whole map also checks that no other field is written; the timestamp is
        // copied from the stored value because its exact time is not known.
        assertEquals(TestSupport.map("id_user", uid, "descricao", "Buraco na rua", "endereco", "Rua A, 10",
                "cidade", "Marapoama", "uf", "São Paulo", "created_timestamp", salvo.get("created_timestamp")), salvo);
        // The timestamp must be stored as a Long.
        assertTrue(salvo.get("created_timestamp") instanceof Long);

        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(relatar.isFinishing());
    }

    @Test
    public void tab2OpensItAndEmptyFieldsFailedWritesAndNoConnectionAreShown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bnve)).setSelectedItemId(R.id.tab2);
        TelaRelatar relatar = open(main);
        String invalido = relatar.getString(R.string.campo_invalido);

        // With both fields empty, the description error is checked; the address error is checked
        // once a description is filled.
        fill(relatar, "", "");
        assertEquals(invalido, ((EditText) relatar.findViewById(R.id.descricao)).getError().toString());
        fill(relatar, "Buraco", "");
        assertEquals(invalido, ((EditText) relatar.findViewById(R.id.endereco)).getError().toString());
        // Null at manifestacoes shows that neither invalid submit wrote anything.
        assertNull(TestSupport.read("manifestacoes"));

        // With writes to manifestacoes refused, the descricao118 message must appear somewhere in
        // the window.
        FirebaseDatabase.denyAccess("manifestacoes");
        fill(relatar, "Buraco", "Rua A");
        assertTrue(shows(relatar.getWindow().getDecorView(), relatar.getString(R.string.descricao118)));

        // Offline, the same valid form must show the no-connection message, and the screen stays
        // open.
        TestSupport.offline();
        fill(relatar, "Buraco", "Rua A");
        assertTrue(shows(relatar.getWindow().getDecorView(), relatar.getString(R.string.sem_conexao)));
        assertFalse(relatar.isFinishing());
    }

    /**
     * Reads the next intent MainActivity started, so each call must follow one tap that starts the
     * report screen.
     */
    private static TelaRelatar open(MainActivity main) {
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(TelaRelatar.class.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(TelaRelatar.class, it).setup().get();
    }

    /**
     * Sets both fields, submits and idles, so any save or error has landed before the caller
     * asserts.
     */
    private static void fill(TelaRelatar relatar, String descricao, String endereco) {
        ((EditText) relatar.findViewById(R.id.descricao)).setText(descricao);
        ((EditText) relatar.findViewById(R.id.endereco)).setText(endereco);
        relatar.findViewById(R.id.next).performClick();
        TestSupport.idle();
    }

    /**
     * Depth-first search from the given view, true if any TextView's text equals the given text,
     * so a message anywhere in the window is found.
     */
    private static boolean shows(View view, String text) {
        boolean found = view instanceof TextView && text.contentEquals(((TextView) view).getText());
        // The loop condition re-checks instanceof on every pass, so for a leaf view the loop ends
        // at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found |= shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }
}
