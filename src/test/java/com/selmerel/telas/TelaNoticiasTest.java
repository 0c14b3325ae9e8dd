/*
 * Tests the news list and a single news screen against data put into the database before or during
 * each test. The list loads the fifteen newest items by created_timestamp and fetches the next
 * page when its last row is reached. It also reacts live to deletions, offers a retry button when
 * offline, shows an empty state and stops updating once destroyed. A tapped row opens the detail
 * screen, which can retry a failed photo. Each list test assigns the list field before it uses the
 * title and toTheEnd helpers, which scroll it.
 */
package com.selmerel.telas;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.selmerel.R;
import com.selmerel.TestSupport;
import com.selmerel.extras.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news list (TelaNoticias) and a news item opened from it (TelaNoticia). */
@RunWith(RobolectricTestRunner.class)
public class TelaNoticiasTest {

    /**
     * The list under test; title() and toTheEnd() read it, so each list test assigns it right
     * after the activity loads.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void latestFifteenThenPagesDeletionsAndRefresh() {
        Map<String, Object> noticias = new HashMap<>();
        for (int i = 1; i <= 20; i++) {
            // Timestamps are one minute apart, so n20 is the newest and n1 the oldest; keys such
            // as n10 and n2 sort otherwise as strings, so the order must come from the timestamp.
            noticias.put("n" + i, TestSupport.map("title", "Notícia " + i, "descricao", "Texto", "created_timestamp", 1600000000000L + i * 60000L));
        }
        TestSupport.put("/noticias", noticias);
        TelaNoticias tela = Robolectric.buildActivity(TelaNoticias.class).setup().get();
        TestSupport.idle();
        list = tela.findViewById(R.id.rv_list1);
        // Fifteen of twenty: the first page holds the fifteen newest, n20 down to n6.
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("Notícia 20", title(0));

        // Rolar até o fim traz a página seguinte, até a mais antiga
        title(14);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("Notícia 1", title(19));

        // Deleting the newest item removes its row live, without a reload: 20 - 1 = 19 rows, with
        // n19 on top.
        TestSupport.put("/noticias/n20", null);
        assertEquals(19, list.getAdapter().getItemCount());
        assertEquals("Notícia 19", title(0));

        // Sem conexão: o botão de tentar de novo; com ela, a lista volta
        ConnectivityManager cm = (ConnectivityManager) tela.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the connection can be restored after going offline.
        NetworkInfo rede = cm.getActiveNetworkInfo();
        TestSupport.offline();
        // A refresh with no connection must show the retry button.
        tela.onRefresh();
        TestSupport.idle();
        assertTrue(tela.findViewById(R.id.button_atualizar).isShown());
        // Restores the saved network before the retry tap, so the reload can succeed.
        shadowOf(cm).setActiveNetworkInfo(rede);
        tela.findViewById(R.id.button_atualizar).performClick();
        TestSupport.idle();
        assertEquals("Notícia 19", title(0));
    }

    @Test
    public void aPageOfflineDeniedOrOverlappingAChangeLeavesNoLoadingRow() {
        Map<String, Object> noticias = new HashMap<>();
        // Forty items, so more pages remain after the first fifteen.
        for (int i = 1; i <= 40; i++) {
            noticias.put("n" + i, TestSupport.map("title", "Notícia " + i, "created_timestamp", 1600000000000L + i * 60000L));
        }
        TestSupport.put("/noticias", noticias);
        TelaNoticias tela = Robolectric.buildActivity(TelaNoticias.class).setup().get();
        TestSupport.idle();
        list = tela.findViewById(R.id.rv_list1);
        ConnectivityManager cm = (ConnectivityManager) tela.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = cm.getActiveNetworkInfo();
        TestSupport.offline();
        // Reaching the end offline must add neither a loading row nor any item: the count stays at
        // 15.
        title(14);
        assertEquals(15, list.getAdapter().getItemCount());
        shadowOf(cm).setActiveNetworkInfo(rede);

        // Notícias apagadas, uma carregada e outra não, enquanto a página seguinte carrega
        toTheEnd();
        // While the second page is loading, one update deletes n40 (already shown) and n5 (never
        // loaded). The pages are n40..n26 and n25..n11, which makes 30 rows; removing n40 gives
        // 29, and n5 changes nothing.
        FirebaseDatabase.getInstance().getReference().updateChildren(TestSupport.map("/noticias/n40", null, "/noticias/n5", null));
        TestSupport.idle();
        // Exactly 29 means no loading row is left over once the page arrives.
        assertEquals(29, list.getAdapter().getItemCount());
        assertEquals("Notícia 39", title(0));

        toTheEnd();
        // A page request the database refuses must also remove its loading row, leaving the count
        // at 29.
        FirebaseDatabase.denyAccess("noticias");
        TestSupport.idle();
        assertEquals(29, list.getAdapter().getItemCount());
    }

    @Test
    public void aClosedListStopsListening() {
        // No news is stored, so the list opens on its empty-state button.
        ActivityController<TelaNoticias> tela = Robolectric.buildActivity(TelaNoticias.class).setup();
        TestSupport.idle();
        View vazio = tela.get().findViewById(R.id.button_vazio);
        assertTrue(vazio.isShown());
        // After destroy, a newly added item must not reach the list, so the empty view stays
        // VISIBLE.
        tela.pause().stop().destroy();
        TestSupport.put("/noticias/n1", TestSupport.map("title", "Festa", "created_timestamp", 1600000000000L));
        assertEquals(View.VISIBLE, vazio.getVisibility());
    }

    @Test
    public void aNotificationOfADeletedNewsOpensEmpty() {
        // Opened as from a notification, carrying the id of a news item that is not in the
        // database.
        Intent it = new Intent(TestSupport.app(), TelaNoticia.class).putExtra("id_notification", "n9");
        TelaNoticia tela = Robolectric.buildActivity(TelaNoticia.class, it).setup().get();
        TestSupport.idle();
        assertTrue(tela.findViewById(R.id.title).isShown());
        // The screen must still show, with an empty title, rather than closing.
        assertEquals("", ((TextView) tela.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aTappedRowOpensTheNewsAndRetriesAFailedPhoto() throws Exception {
        // A unique path that does not exist yet, so the first photo load fails.
        File foto = new File(System.getProperty("java.io.tmpdir"), "noticia-" + System.nanoTime() + ".png");
        TestSupport.put("/noticias/n1", TestSupport.map("title", "Festa", "descricao", "Na praça", "created_timestamp", 1600000000000L,
                "url_photo", "file://" + foto.getAbsolutePath()));
        TelaNoticias lista = Robolectric.buildActivity(TelaNoticias.class).setup().get();
        TestSupport.idle();
        ((RecyclerView) lista.findViewById(R.id.rv_list1)).findViewHolderForAdapterPosition(0).itemView.performClick();
        TelaNoticia tela = Robolectric.buildActivity(TelaNoticia.class, shadowOf(lista).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        assertEquals("Festa", ((TextView) tela.findViewById(R.id.title)).getText().toString());
        assertEquals("Na praça", ((TextView) tela.findViewById(R.id.subtitle)).getText().toString());
        // The date line must use the same relative-time formatter as the app, so the expected text
        // is whatever that formatter renders.
        assertEquals(Util.getTimeAgoPedro(tela, 1600000000000L), ((TextView) tela.findViewById(R.id.data)).getText().toString());
        // A foto ainda não existe: falha e mostra o botão de baixar de novo
        assertTrue(TestSupport.idleUntil(() -> tela.findViewById(R.id.baixar).isShown()));
        assertFalse(tela.findViewById(R.id.iv).isShown());

        // The app's bundled drawable now fills the missing path, so the retry tap can succeed.
        Files.copy(new File("src/main/res/drawable/noticias.png").toPath(), foto.toPath());
        tela.findViewById(R.id.baixar).performClick();
        assertTrue(TestSupport.idleUntil(() -> tela.findViewById(R.id.iv).isShown()));
        assertFalse(tela.findViewById(R.id.baixar).isShown());
        foto.deleteOnExit();
    }

    /** Scrolls from the top to the last row in one synchronous scroll, so a page request starts now. */
    private void toTheEnd() {
        // Scrolling to the top and idling first lets layout settle; the very large scrollBy is
        // then clamped at the last row.
        list.scrollToPosition(0);
        TestSupport.idle();
        list.scrollBy(0, 1000000);
    }

    /**
     * Scrolls the row into view and idles so that its view holder exists; binding a row also fires
     * any paging that row triggers, and the tests rely on that.
     */
    private String title(int position) {
        list.scrollToPosition(position);
        TestSupport.idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }
}
