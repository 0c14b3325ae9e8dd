/*
 * Checks the settings screen for a signed-in user: the profile rows it shows, its continuous
 * profile listener, the screens its rows open, and logout. The test seeds a device token under
 * token_municipes, a subscription to the FEED topic and a photo URL pointing at a drawable file in
 * the project. Logout, once confirmed in the dialog, must remove the token, clear the stored
 * profile, login flag and image, unsubscribe the topic, sign out and open TelaLogin. A second test
 * checks that destroying the screen stops its listener; click and text are the helpers that read
 * what a row opens and what a view shows.
 */
package com.selmerel.telas;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.selmerel.R;
import com.selmerel.TestSupport;
import com.selmerel.extras.Preferencias;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TelaAjustesTest {

    /**
     * Logout must remove this topic from the subscribed topics.
     */
    private static final String FEED = "prefeituramarapoama_feed_android";
    private TelaAjustes tela;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void profileRowsAndLogout() throws Exception {
        String uid = TestSupport.signIn("ana@example.com", "Ana");
        // The path is built from this device's instance token, so after logout the same path can
        // be read to check the token node is gone.
        String token = "/token_municipes/" + uid + "/" + FirebaseInstanceId.getInstance().getToken();
        TestSupport.put(token, TestSupport.map("device", "android"));
        FirebaseMessaging.getInstance().subscribeToTopic(FEED);
        // A real image file gives the screen something to load, so the stored image preference
        // gets filled.
        TestSupport.put("/users/" + uid + "/url_photo", "file://" + new File("src/main/res/drawable/noticias.png").getAbsolutePath());
        tela = Robolectric.buildActivity(TelaAjustes.class).setup().get();
        TestSupport.idle();
        assertEquals("Ana", text(R.id.nome));
        assertEquals("ana@example.com", text(R.id.email));
        assertTrue(text(R.id.versao).endsWith("versão: 1.9"));
        // The image is stored asynchronously, so the test idles until the preference is no longer
        // empty.
        assertTrue(TestSupport.idleUntil(() -> !Preferencias.getPrefString(tela, "Preferencias.PREF_KEY_IMAGEM").isEmpty()));

        // O ouvinte é contínuo: a mudança no servidor chega à tela e ao perfil guardado
        TestSupport.put("/users/" + uid + "/nome", "Ana Maria");
        // The screen is read right after the write with no idle step in between, so the listener's
        // update must already be visible.
        assertEquals("Ana Maria", text(R.id.nome));
        assertTrue(Preferencias.getPrefString(tela, "Preferencias.PREF_KEY_PERFIL").contains("Ana Maria"));

        assertEquals(TelaConta.class.getName(), click(R.id.alterar_imagem));
        assertEquals(TelaEmail.class.getName(), click(R.id.relative_email));
        assertEquals(TelaSenha.class.getName(), click(R.id.relative1_senha));
        assertEquals(TelaPrivacidade.class.getName(), click(R.id.relative_politica));
        assertEquals(TelaSuporte.class.getName(), click(R.id.relative_suporte));
        // The version row opens an implicit ACTION_VIEW intent, so click returns its action rather
        // than a class name.
        assertEquals(Intent.ACTION_VIEW, click(R.id.relative_versao));

        // Sair pergunta antes
        tela.findViewById(R.id.relative_sair).performClick();
        // Tapping sair only opens the confirmation dialog; the user stays logged in until the
        // positive button is pressed.
        assertTrue(Preferencias.getPrefBoolean(tela, "Preferencias.PREF_KEY_LOGADO"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertNull(TestSupport.read(token));
        assertEquals("", Preferencias.getPrefString(tela, "Preferencias.PREF_KEY_PERFIL"));
        assertFalse(Preferencias.getPrefBoolean(tela, "Preferencias.PREF_KEY_LOGADO"));
        assertEquals("", Preferencias.getPrefString(tela, "Preferencias.PREF_KEY_IMAGEM"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains(FEED));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(TelaLogin.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tela.isFinishing());
        // Depois de sair, mudanças no servidor não regravam o perfil apagado
        TestSupport.put("/users/" + uid + "/nome", "Ana Souza");
        // The listener must be removed on logout; otherwise this change would write the profile
        // back into the cleared preference.
        assertEquals("", Preferencias.getPrefString(tela, "Preferencias.PREF_KEY_PERFIL"));
    }

    @Test
    public void closingTheScreenStopsItsListener() {
        String uid = TestSupport.signIn("ana@example.com", "Ana");
        // Runs the full lifecycle through destroy before the server change, so only a listener
        // left attached could still react.
        tela = Robolectric.buildActivity(TelaAjustes.class).setup().pause().stop().destroy().get();
        TestSupport.put("/users/" + uid + "/nome", "Ana Maria");
        assertFalse(Preferencias.getPrefString(tela, "Preferencias.PREF_KEY_PERFIL").contains("Ana Maria"));
    }

    /** The screen (or action) the view opens on a tap. */
    private String click(int id) {
        tela.findViewById(id).performClick();
        Intent next = shadowOf(tela).getNextStartedActivity();
        // An explicit intent yields its class name, an implicit one its action; a click that
        // starts nothing makes this lookup throw.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    private String text(int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }
}
