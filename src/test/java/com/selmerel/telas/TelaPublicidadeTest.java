/*
 * Tests the advertising screen. With a photo URL stored under publicidade/marapoama, it loads the
 * image into its view and closes on the close button. With nothing stored, it finishes by itself.
 */
package com.selmerel.telas;

import android.widget.ImageView;

import com.selmerel.R;
import com.selmerel.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TelaPublicidadeTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void showsTheCityPhotoAndClosesOnTheButton() {
        // A file URI of the app's bundled drawable, so the image loads with no network.
        String foto = new File("src/main/res/drawable/noticias.png").toURI().toString();
        TestSupport.put("publicidade/marapoama", TestSupport.map("url_photo", foto));
        TelaPublicidade tela = Robolectric.buildActivity(TelaPublicidade.class).setup().get();
        ImageView iv = tela.findViewById(R.id.iv);
        // Polls for up to thirty idle rounds until the image is set, then stops so that the
        // assertion below reports the failure.
        for (int i = 0; i < 30 && iv.getDrawable() == null; i++) {
            TestSupport.idle(); // Picasso decodifica em outra thread
        }

        assertNotNull(iv.getDrawable());
        assertFalse(tela.isFinishing());
        tela.findViewById(R.id.fechar).performClick();
        assertTrue(tela.isFinishing());
    }

    @Test
    public void finishesAtOnceWhenNothingIsStored() {
        TelaPublicidade tela = Robolectric.buildActivity(TelaPublicidade.class).setup().get();
        TestSupport.idle();
        // Finishing after idle shows that the screen closes once the empty read comes back.
        assertTrue(tela.isFinishing());
    }
}
