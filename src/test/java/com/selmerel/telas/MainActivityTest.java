/*
 * Checks MainActivity's start, its bottom tabs and badges, the home grid and the messages tab
 * against seeded database nodes and stored counters. start builds MainActivity from a given intent
 * and returns the home RecyclerView. tab and tap click a bottom item or a list row and return the
 * intent that click started, and content gives the fragment currently shown in R.id.content. The
 * home grid holds two fixed entries followed by the active links sorted by name. Tests also check
 * TelaLink's menu actions, the message list's order and badge reset, the notification intent that
 * opens the messages tab, and the offline message.
 */
package com.selmerel.telas;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.selmerel.R;
import com.selmerel.TestSupport;
import com.selmerel.extras.Preferencias;
import com.selmerel.fragments.HomeFragment;
import com.selmerel.fragments.MensagensFragment;
import com.selmerel.modal.Noticia;
import com.selmerel.service.MyIDRegistraGCM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's tabs and badges, the home grid (HomeFragment, TelaLink) and the messages tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by every call to start; the other helpers act on whichever MainActivity was built last.
     */
    private MainActivity main;
    private String uid;

    @Before
    public void setUp() {
        TestSupport.reset();
        uid = TestSupport.signIn("ana@example.com", "Ana");
    }

    @Test
    public void homeGridOfChannelsAndActiveLinks() {
        TestSupport.put("/links/a", TestSupport.map("nome", "Zeta", "url", "https://zeta.example", "ativo", true, "intern", false));
        TestSupport.put("/links/b", TestSupport.map("nome", "Alfa", "url", "https://alfa.example", "ativo", true, "intern", true));
        TestSupport.put("/links/c", TestSupport.map("nome", "Beta", "url", "https://beta.example", "ativo", false));
        // Stored counters that the badges must show on launch; opening the messages tab later
        // resets the message counter to zero.
        Preferencias.savePref(TestSupport.app(), "Preferencias.PREF_KEY_COUNT_MENSAGEM", 3);
        Preferencias.savePref(TestSupport.app(), "Preferencias.PREF_KEY_COUNT_FEED", 2);
        RecyclerView grid = start(new Intent());
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
        assertEquals(3, MainActivity.mBadgeMensagens.getBadgeNumber());
        assertEquals(2, MainActivity.mBadgeNoticias.getBadgeNumber());
        // Launching MainActivity must start the MyIDRegistraGCM service.
        assertEquals(MyIDRegistraGCM.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals(TelaRelatar.class.getName(), tab(1).getComponent().getClassName());

        // Two fixed entries, TelaRelatar and TelaNoticias, plus the active links b "Alfa" and a
        // "Zeta"; c is inactive and left out.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(TelaRelatar.class.getName(), tap(grid, 0).getComponent().getClassName());
        assertEquals(TelaNoticias.class.getName(), tap(grid, 1).getComponent().getClassName());
        // Sorted by name, Alfa is at position 2, and its tap gives an intent whose data is its
        // URL.
        assertEquals("https://alfa.example", tap(grid, 2).getDataString());
        shadowOf(main).clickMenuItem(R.id.menu);
        assertEquals(TelaAjustes.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TestSupport.put("/links/d", TestSupport.map("nome", "Gama", "url", "https://gama.example", "ativo", true));
        ((HomeFragment) content()).onRefresh();
        TestSupport.idle();
        // Gama is active and lands between Alfa and Zeta, so the count becomes 5 and Zeta moves to
        // position 4.
        assertEquals(5, grid.getAdapter().getItemCount());

        // Link com intern false: TelaLink com a página e o menu (navegador, copiar, compartilhar)
        TelaLink link = Robolectric.buildActivity(TelaLink.class, tap(grid, 4)).setup().get();
        assertEquals("Zeta", link.getTitle().toString());
        assertEquals("https://zeta.example", shadowOf((WebView) link.findViewById(R.id.web_view)).getLastLoadedUrl());
        shadowOf(link).clickMenuItem(R.id.navegador);
        assertEquals("https://zeta.example", shadowOf(link).getNextStartedActivity().getDataString());
        shadowOf(link).clickMenuItem(R.id.copy);
        ClipboardManager copia = (ClipboardManager) link.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://zeta.example", copia.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(link).clickMenuItem(R.id.share);
        // Sharing starts a chooser, and the intent it wraps carries the URL as its text.
        Intent share = shadowOf(link).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://zeta.example", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksAllSwitchedOffLeaveTheGridOnRefresh() {
        TestSupport.put("/links/a", TestSupport.map("nome", "Alfa", "url", "https://alfa.example", "ativo", true));
        RecyclerView grid = start(new Intent());
        // The two fixed entries plus the one active link.
        assertEquals(3, grid.getAdapter().getItemCount());
        TestSupport.put("/links/a/ativo", false);
        ((HomeFragment) content()).onRefresh();
        TestSupport.idle();
        // With no active link left, only the two fixed entries remain.
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void theMessagesTabListsTheUsersMessagesNewestFirst() {
        // m1 is older than m2 by 100000 ms, so m2 "Nova" must come first.
        TestSupport.put("/mensagens/" + uid + "/m1", TestSupport.map("title", "Antiga", "body", "Primeira", "created_timestamp", 1600000000000L));
        TestSupport.put("/mensagens/" + uid + "/m2", TestSupport.map("title", "Nova", "body", "Segunda", "created_timestamp", 1600000100000L));
        Preferencias.savePref(TestSupport.app(), "Preferencias.PREF_KEY_COUNT_MENSAGEM", 3);
        start(new Intent());
        tab(2);
        assertEquals(main.getString(R.string.tab_mensagens), main.getSupportActionBar().getTitle());
        // Opening the messages tab resets both the stored counter and the badge, not just one of
        // them.
        assertEquals(0, Preferencias.getPrefInt(main, "Preferencias.PREF_KEY_COUNT_MENSAGEM"));
        assertEquals(0, MainActivity.mBadgeMensagens.getBadgeNumber());
        RecyclerView list = main.findViewById(R.id.rv_problemas);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Nova", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        Intent aberta = tap(list, 0);
        assertEquals(TelaNoticia.class.getName(), aberta.getComponent().getClassName());
        // The tapped message travels as a Noticia extra, with the message body as its description.
        assertEquals("Segunda", ((Noticia) aberta.getSerializableExtra("noticia")).getDescricao());

        TestSupport.put("/mensagens/" + uid + "/m3", TestSupport.map("title", "Outra", "body", "Terceira", "created_timestamp", 1600000300000L));
        ((MensagensFragment) content()).onRefresh();
        TestSupport.idle();
        // A refresh reloads the list from the database, picking up m3.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aMessageNotificationOpensTheMessagesTabEmptyOrOffline() {
        Intent push = new Intent().putExtra("notification", "mensagens");
        start(push);
        // The notification extra selects the third bottom item at launch, and with no messages for
        // this user the empty-list info view shows.
        assertEquals(R.id.tab3, ((BottomNavigationViewEx) main.findViewById(R.id.bnve)).getSelectedItemId());
        assertTrue(main.findViewById(R.id.info_problemas).isShown());
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        // An activity that is already running must also switch to the messages fragment when the
        // same intent arrives through onNewIntent.
        running.newIntent(push);
        TestSupport.idle();
        assertTrue(running.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof MensagensFragment);

        // Sem conexão, nas mensagens e na tela inicial
        TestSupport.offline();
        start(push);
        // Offline, the no-connection text appears both when launched from the notification and on
        // the plain home screen.
        assertTrue(TestSupport.shows(main.getWindow().getDecorView(), main.getString(R.string.sem_conexao)));
        start(new Intent());
        assertTrue(TestSupport.shows(main.getWindow().getDecorView(), main.getString(R.string.sem_conexao)));
    }

    private RecyclerView start(Intent intent) {
        // setClass turns any caller's intent into an explicit MainActivity launch while keeping
        // its extras.
        main = Robolectric.buildActivity(MainActivity.class, intent.setClass(TestSupport.app(), MainActivity.class)).setup().get();
        TestSupport.idle();
        return main.findViewById(R.id.rv_problemas);
    }

    private Intent tab(int position) {
        ((BottomNavigationViewEx) main.findViewById(R.id.bnve)).getBottomNavigationItemView(position).performClick();
        TestSupport.idle();
        // Returns the intent the tab started, or null if it only swapped the fragment.
        return shadowOf(main).getNextStartedActivity();
    }

    private Intent tap(RecyclerView list, int position) {
        // Scrolling first binds the holder for positions below the visible area, such as the fifth
        // grid entry; otherwise the lookup gives null.
        list.scrollToPosition(position);
        TestSupport.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
