/*
 * Robolectric tests for the account screen that opens from the settings screen. Each test signs
 * in, builds TelaAjustes, taps its change-image row and builds TelaConta from the intent that tap
 * started. The first test returns a picked image file through the activity-result path, fills the
 * form and saves. It then checks the stored user record and what the settings screen, still alive,
 * now shows. The second test checks the field errors and that nothing is written. conta() reads
 * the intent that the tap in setUp started, so it only works after setUp has run.
 */
package com.selmerel.telas;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.selmerel.R;
import com.selmerel.TestSupport;
import com.selmerel.extras.Preferencias;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TelaContaTest {

    // A 1x1 PNG.
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Uid returned by the sign-in; the user record is read under users/<uid>.
     */
    private String uid;
    /**
     * Kept alive for the whole test so its live display can be checked after TelaConta saves.
     */
    private TelaAjustes ajustes;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        uid = TestSupport.signIn("ana@example.com", "Ana");
        ajustes = Robolectric.buildActivity(TelaAjustes.class).setup().get();
        // Called after each step whose effect arrives later, here so the settings screen has its
        // data before the tap.
        TestSupport.idle();
        ajustes.findViewById(R.id.alterar_imagem).performClick();
    }

    /**
     * Takes the intent the settings tap started, checks that it targets TelaConta and builds that
     * activity from it, so the screen receives whatever extras the settings screen set.
     */
    private TelaConta conta() {
        Intent it = shadowOf(ajustes).getNextStartedActivity();
        assertEquals(TelaConta.class.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(TelaConta.class, it).setup().get();
    }

    @Test
    public void savesNameCpfAndPhotoAndTheSettingsShowThem() throws Exception {
        TelaConta conta = conta();
        conta.findViewById(R.id.photo).performClick();
        // Tapping the photo must start a content picker limited to images; receiveResult below
        // answers that same intent.
        Intent picker = shadowOf(conta).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // A real PNG file in a temporary folder, deleted by the rule after the test, is the picked
        // image.
        File png = tmp.newFile("foto.png");
        Files.write(png.toPath(), PNG);
        // Delivers RESULT_OK with the file's URI as the result data, the same route a gallery pick
        // takes.
        shadowOf(conta).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        TestSupport.idle();

        ((EditText) conta.findViewById(R.id.nome)).setText("Ana Souza");
        ((EditText) conta.findViewById(R.id.cpf)).setText("52998224725");
        ((EditText) conta.findViewById(R.id.cidade)).setText("Marapoama");
        conta.findViewById(R.id.next).performClick();
        TestSupport.idle();

        // Finishing shows the save went through; the checks below read what it wrote.
        assertTrue(conta.isFinishing());
        Map<?, ?> user = (Map<?, ?>) TestSupport.read("users/" + uid);
        assertEquals("Ana Souza", user.get("nome"));
        assertEquals("52998224725", user.get("cpf"));
        assertEquals("Marapoama", user.get("cidade"));
        // The e-mail is not typed on this form; it comes from the sign-in and must still be in the
        // record after the save.
        assertEquals("ana@example.com", user.get("email"));
        // The stored photo URL must be a file URI whose bytes equal the picked PNG, so the image
        // reached storage unchanged.
        Uri url = Uri.parse((String) user.get("url_photo"));
        assertEquals("file", url.getScheme());
        assertArrayEquals(PNG, Files.readAllBytes(new File(url.getPath()).toPath()));

        // The settings' live listener shows the new name and Picasso loads the photo.
        assertEquals("Ana Souza", ((TextView) ajustes.findViewById(R.id.nome)).getText().toString());
        assertFalse(Preferencias.getPrefString(ajustes, "Preferencias.PREF_KEY_IMAGEM").isEmpty());
    }

    @Test
    public void refusesAnEmptyNameOrCpfAndAnInvalidCpf() {
        TelaConta conta = conta();
        EditText nome = conta.findViewById(R.id.nome);
        EditText cpf = conta.findViewById(R.id.cpf);
        // Both the empty-field and the invalid-CPF cases compare against resource strings, so the
        // test follows translations.
        String campoInvalido = conta.getString(R.string.campo_invalido);

        nome.setText("");
        conta.findViewById(R.id.next).performClick();
        assertEquals(campoInvalido, nome.getError().toString());

        nome.setText("Ana");
        conta.findViewById(R.id.next).performClick();
        assertEquals(campoInvalido, cpf.getError().toString());

        // The field masks the eleven digits as they are set, giving 123.456.789-00; unlike
        // 52998224725 above, this number must be rejected as an invalid CPF.
        cpf.setText("12345678900");
        assertEquals("123.456.789-00", cpf.getText().toString());
        conta.findViewById(R.id.next).performClick();
        assertEquals(conta.getString(R.string.cpf_invalido), cpf.getError().toString());

        // Idles before the checks so that a write started by any of the three taps would already
        // have landed.
        TestSupport.idle();
        assertFalse(conta.isFinishing());
        // Null at the cpf path means no tap wrote the record.
        assertNull(TestSupport.read("users/" + uid + "/cpf"));
    }
}
