/*
 * Exercises HomeFragment's club and wallet channels: it appends a channel to the fragment's static
 * list through reflection, taps it, and reads either the started activity or the latest dialog's
 * message. setUp resets the data and signs in a user with a CPF and a photo URL, so each test
 * starts from a complete profile and changes one piece at a time with put. The club test swaps in
 * a shadow for the server's club-login flag. The wallet tests seed the carteira_cpf,
 * carteira_digital and empresas nodes and follow through into TelaCarteira and TelaConta.
 */
package com.selmerel.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.FirebaseDatabase;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selmerel.R;
import com.selmerel.TestSupport;
import com.selmerel.extras.AplicationID;
import com.selmerel.extras.Preferencias;
import com.selmerel.modal.Canal;
import com.selmerel.telas.MainActivity;
import com.selmerel.telas.TelaAcesso;
import com.selmerel.telas.TelaCarteira;
import com.selmerel.telas.TelaCategoria;
import com.selmerel.telas.TelaConta;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static com.selmerel.TestSupport.map;
import static com.selmerel.TestSupport.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The home grid's "clube" and "carteira" channels (this city lists neither, so the test adds them). */
@RunWith(RobolectricTestRunner.class)
public class ClubeCarteiraTest {

    /**
     * Used both as the stored profile's CPF and as the QR code's expected text; the screens show
     * it as 529.982.247-25.
     */
    private static final String CPF = "52998224725";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity main;
    private String uid;

    @Before
    public void setUp() {
        TestSupport.reset();
        uid = TestSupport.signIn("ana@example.com", "Ana", CPF, "http://localhost/ana.jpg");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    /** Taps a channel of that type in HomeFragment; returns the Intent it started, or null. */
    private Intent tap(String type) throws Exception {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("frag_home");
        Field f = HomeFragment.class.getDeclaredField("mData");
        f.setAccessible(true);
        List<Canal> mData = (List<Canal>) f.get(null);
        mData.add(new Canal(type, type, type, false, false, null));
        home.onClickListener(null, mData.size() - 1);
        TestSupport.idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private String opened(String type) throws Exception {
        return tap(type).getComponent().getClassName();
    }

    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void withoutClubLoginTheCouponsOpenAtOnce() throws Exception {
        assertEquals(TelaCategoria.class.getName(), opened("clube"));
    }

    /**
     * For the annotated test only, Robolectric runs this in place of
     * AplicationID.Server.getLoginClub; instrumentedPackages lets that class be shadowed.
     */
    @Implements(AplicationID.Server.class)
    public static class ShadowLoginClub {
        @Implementation
        protected Boolean getLoginClub() {
            return true;
        }
    }

    /** A deployment with club login: a shadow, since this city's AplicationID has none. */
    @Test
    @Config(shadows = ShadowLoginClub.class, instrumentedPackages = "com.selmerel.extras")
    public void theClubStatusDecidesWhatOpens() throws Exception {
        // The status walk: no status or 0 opens TelaAcesso, 1 opens TelaCategoria, 2 and 3 each
        // show their own dialog, and a denied read shows descricao15.
        assertEquals(TelaAcesso.class.getName(), opened("clube"));
        put("/users_clube/" + uid + "/status", 0);
        assertEquals(TelaAcesso.class.getName(), opened("clube"));
        put("/users_clube/" + uid + "/status", 1);
        assertEquals(TelaCategoria.class.getName(), opened("clube"));
        put("/users_clube/" + uid + "/status", 2);
        tap("clube");
        assertEquals(main.getString(R.string.descricao133), dialogMessage());
        put("/users_clube/" + uid + "/status", 3);
        tap("clube");
        assertEquals(main.getString(R.string.descricao134), dialogMessage());
        FirebaseDatabase.denyAccess("users_clube");
        tap("clube");
        assertEquals(main.getString(R.string.descricao15), dialogMessage());
        // No stored profile: the checks fail without leaving their spinner up
        Preferencias.savePref(main, "Preferencias.PREF_KEY_PERFIL", "");
        // onResume is called directly, so the fragment runs its resume step again with the emptied
        // profile before the taps.
        main.getSupportFragmentManager().findFragmentByTag("frag_home").onResume();
        tap("clube");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap("carteira");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCompleteWalletChainOpensTheCardWithItsQrCode() throws Exception {
        // Seeds three nodes: the CPF's company id, that company's wallet entry for the CPF, and
        // the company node whose name comes back as nome_empresa.
        put("/carteira_cpf/" + CPF, map("id_empresa", "emp1"));
        put("/carteira_digital/emp1/" + CPF, map("email", "ana@example.com"));
        put("/empresas/emp1", map("nome", "Mercado Central"));
        Intent next = tap("carteira");
        assertEquals("Mercado Central", next.getStringExtra("nome_empresa"));

        TelaCarteira card = Robolectric.buildActivity(TelaCarteira.class, next).setup().get();
        assertEquals("Ana", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals("Mercado Central", ((TextView) card.findViewById(R.id.empresa)).getText().toString());
        assertEquals("529.982.247-25", ((TextView) card.findViewById(R.id.cpf)).getText().toString());
        assertEquals("ana@example.com", ((TextView) card.findViewById(R.id.email)).getText().toString());
        // Copies the ImageView's bitmap pixels into ZXing and decodes them, so the check covers
        // the encoded content and not just the presence of an image.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(CPF, new QRCodeReader().decode(read).getText());
    }

    /** The account completed from the wallet's prompts: TelaConta's save reaches the stored profile. */
    @Test
    public void theWalletOpensOnceTheAccountIsCompletedFromItsPrompts() throws Exception {
        // Signing in again without CPF or photo rewrites /users/<uid> and the stored profile
        // without them, so the wallet first prompts for the account to be completed.
        TestSupport.signIn("ana@example.com", "Ana");
        put("/carteira_cpf/" + CPF, map("id_empresa", "emp1"));
        put("/carteira_digital/emp1/" + CPF, map("email", "ana@example.com"));
        tap("carteira");
        // ok() presses the prompt's positive button and returns the Intent it started, which opens
        // TelaConta.
        TelaConta conta = Robolectric.buildActivity(TelaConta.class, ok()).setup().get();
        ((EditText) conta.findViewById(R.id.cpf)).setText(CPF);
        conta.findViewById(R.id.next).performClick();
        TestSupport.idle();

        // With the CPF saved but still no photo, the next prompt is descricao138.
        tap("carteira");
        assertEquals(main.getString(R.string.descricao138), dialogMessage());
        conta = Robolectric.buildActivity(TelaConta.class, ok()).setup().get();
        assertEquals("529.982.247-25", ((EditText) conta.findViewById(R.id.cpf)).getText().toString());
        conta.findViewById(R.id.photo).performClick();
        File foto = tmp.newFile("foto.jpg");
        // Answers the photo picker's request with a temporary file's Uri, as if a picture had been
        // chosen.
        shadowOf(conta).receiveResult(shadowOf(conta).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        TestSupport.idle();
        conta.findViewById(R.id.next).performClick();
        TestSupport.idle();

        TelaCarteira card = Robolectric.buildActivity(TelaCarteira.class, tap("carteira")).setup().get();
        assertEquals("529.982.247-25", ((TextView) card.findViewById(R.id.cpf)).getText().toString());
    }

    /** Presses the dialog's OK; returns the Intent it started. */
    private Intent ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The Intent is taken from main, because the dialog belongs to MainActivity.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aMissingCpfPhotoOrWalletEntryIsSaid() throws Exception {
        // Each missing piece has its own message: no CPF gives descricao136, no photo gives
        // descricao138, and a missing wallet entry or user email gives descricao135 with no
        // activity started.
        put("/users/" + uid + "/cpf", null);
        tap("carteira");
        assertEquals(main.getString(R.string.descricao136), dialogMessage());
        put("/users/" + uid + "/cpf", CPF);
        put("/users/" + uid + "/url_photo", null);
        tap("carteira");
        assertEquals(main.getString(R.string.descricao138), dialogMessage());
        put("/users/" + uid + "/url_photo", "http://localhost/ana.jpg");
        assertEquals(null, tap("carteira"));
        assertEquals(main.getString(R.string.descricao135), dialogMessage());
        put("/carteira_cpf/" + CPF, map("id_empresa", "emp1"));
        put("/carteira_digital/emp1/" + CPF, map("email", "ana@example.com"));
        put("/users/" + uid + "/email", null);
        assertEquals(null, tap("carteira"));
        assertEquals(main.getString(R.string.descricao135), dialogMessage());
    }
}
