/*
 * Tests the two text screens opened from the settings. The privacy screen shows the policy string
 * inside a scroll view. The support screen shows its text with an e-mail link and a telephone
 * link. abrir taps a settings row, checks which activity it started and builds that activity from
 * the intent.
 */
package com.selmerel.telas;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmerel.R;
import com.selmerel.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TelaPrivacidade and TelaSuporte: the texts opened from the settings. */
@RunWith(RobolectricTestRunner.class)
public class TelaTextosTest {

    private TelaAjustes ajustes;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("ana@example.com", "Ana");
        ajustes = Robolectric.buildActivity(TelaAjustes.class).setup().get();
    }

    /**
     * Generic, so each test gets its own screen type back; the class check fails at once if a row
     * opens the wrong screen.
     */
    private <T extends Activity> T abrir(int linha, Class<T> tela) {
        ajustes.findViewById(linha).performClick();
        Intent it = shadowOf(ajustes).getNextStartedActivity();
        assertEquals(tela.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(tela, it).setup().get();
    }

    @Test
    public void privacyShowsThePolicyInAScrollingView() {
        TelaPrivacidade tela = abrir(R.id.relative_politica, TelaPrivacidade.class);
        TextView texto = tela.findViewById(R.id.texto);
        assertEquals(tela.getString(R.string.politica_texto), texto.getText().toString());
        // A ScrollView parent means a long policy can be scrolled.
        assertTrue(texto.getParent() instanceof ScrollView);
    }

    @Test
    public void supportLinksItsEmailAndPhone() {
        TelaSuporte tela = abrir(R.id.relative_suporte, TelaSuporte.class);
        TextView texto = tela.findViewById(R.id.texto);
        assertEquals(tela.getString(R.string.suporte_texto), texto.getText().toString());
        List<String> links = new ArrayList<>();
        // Collects every URL span across the whole text; the links exist only as spans, not in the
        // plain string.
        for (URLSpan span : ((Spanned) texto.getText()).getSpans(0, texto.length(), URLSpan.class)) {
            links.add(span.getURL());
        }
        // The collected list is the failure message, so a missing link shows which links were
        // found.
        assertTrue(links.toString(), links.contains("mailto:suporte@marapoama.sp.gov.br"));
        assertTrue(links.toString(), links.contains("tel:+551735601200"));
    }
}
