/*
 * Exercises the coupon and partner browsing screens against a fixed database. setUp writes three
 * partners, two coupon categories (c1 with e1 and e2, c2 with e3) and two partner categories (k1
 * with e1, k2 with e2 and e3). Screens are opened with start, and each next screen comes from the
 * intent the previous one started, via a row tap or the options menu. rows reads what rv_problemas
 * shows as "title (subtitle)", so each assertion covers sorting, counts, vouchers and search
 * results at once. Other tests cover empty or offline lists, denied reads, the partner page's
 * contacts and photo retry, and refreshes.
 */
package com.selmerel.telas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.FirebaseDatabase;
import com.selmerel.R;
import com.selmerel.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static com.selmerel.TestSupport.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CuponsParceirosTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        // A single updateChildren at the root seeds every tree, and both category trees hold a
        // "Saúde" entry, so searches for it hit in both screens.
        FirebaseDatabase.getInstance().getReference().updateChildren(map(
                "empresas", map(
                        "e1", map("nome", "Farmácia Saúde", "voucher", "10%", "endereco", "Rua A", "numero", "10",
                                "cidade", "Marapoama", "estado", "SP", "telefone", "1735551234", "whatsapp", "17999990000",
                                "facebook", "https://facebook.com/farm", "instagram", "https://instagram.com/farm",
                                "site", "https://farm.com.br"),
                        "e2", map("nome", "Auto Peças Beto", "voucher", "5%"),
                        "e3", map("nome", "Bar do Zé", "voucher", "Chope")),
                "categorias", map("c1", map("nome", "Saúde"), "c2", map("nome", "Alimentação")),
                "cupons_categorias", map("c1", map("e1", true, "e2", true), "c2", map("e3", true)),
                "categoriasEmp", map("k1", map("nome", "Saúde"), "k2", map("nome", "Automotivo")),
                "empresas_categorias_clube", map("k1", map("e1", true), "k2", map("e2", true, "e3", true))));
    }

    private static <T extends Activity> T start(Class<T> tela) {
        T a = Robolectric.buildActivity(tela).setup().get();
        // Idling after setup lets the database listeners fill the list before the test reads it.
        TestSupport.idle();
        return a;
    }

    /** Starts the screen the app started last from the given one. */
    private static <T extends Activity> T next(Activity from, Class<T> tela) {
        Intent it = shadowOf(from).getNextStartedActivity();
        // Fails at once if the tap or menu item opened some other screen, before the intent is
        // reused to build the expected one.
        assertEquals(tela.getName(), it.getComponent().getClassName());
        T a = Robolectric.buildActivity(tela, it).setup().get();
        TestSupport.idle();
        return a;
    }

    private static <T extends Activity> T tap(Activity from, int row, Class<T> tela) {
        RecyclerView rv = from.findViewById(R.id.rv_problemas);
        // The row must already be bound on screen; findViewHolderForAdapterPosition gives null for
        // one that is not.
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        return next(from, tela);
    }

    private static <T extends Activity> T menu(Activity from, int item, Class<T> tela) {
        MenuBuilder m = new MenuBuilder(from);
        // The screen fills a fresh MenuBuilder with its own menu, so the item can be looked up by
        // id and selected as if tapped.
        from.onCreateOptionsMenu(m);
        from.onOptionsItemSelected(m.findItem(item));
        return next(from, tela);
    }

    /** The rows shown: title, and the subtitle (count or voucher) when visible. */
    private static List<String> rows(Activity a) {
        TestSupport.idle();
        RecyclerView rv = a.findViewById(R.id.rv_problemas);
        List<String> rows = new ArrayList<>();
        // Reads bound view holders for every adapter position; a hidden subtitle adds nothing, so
        // "Alimentação" stays bare while "Saúde (1)" carries its count.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = rv.findViewHolderForAdapterPosition(i).itemView;
            TextView sub = v.findViewById(R.id.subtitle);
            rows.add(((TextView) v.findViewById(R.id.title)).getText() + (sub.getVisibility() == View.VISIBLE ? " (" + sub.getText() + ")" : ""));
        }
        return rows;
    }

    /** Waits for Picasso, which reads the photo on its own thread. */
    private static void esperaFoto(Activity a) {
        // Stops when the loading view leaves VISIBLE or after 50 idle rounds, whichever comes
        // first, so a stuck load cannot hang the test.
        for (int i = 0; i < 50 && a.findViewById(R.id.loading).getVisibility() == View.VISIBLE; i++) {
            TestSupport.idle();
        }
    }

    private static List<String> search(Activity a, String busca) {
        ((SearchView.OnQueryTextListener) a).onQueryTextChange(busca);
        return rows(a);
    }

    @Test
    public void couponCategoriesAreSortedAndOpenTheirPartners() {
        TelaCategoria categorias = start(TelaCategoria.class);
        // Sorted by name rather than by key: c2 "Alimentação" comes before c1 "Saúde", so position
        // 1 is Saúde.
        assertEquals(Arrays.asList("Alimentação", "Saúde"), rows(categorias));

        TelaFiltroCategoria filtro = tap(categorias, 1, TelaFiltroCategoria.class);
        assertEquals("Saúde", filtro.getTitle().toString());
    }

    @Test
    public void partnersOfACouponCategoryOpenThePartnerPage() {
        TelaFiltroCategoria filtro = tap(start(TelaCategoria.class), 1, TelaFiltroCategoria.class);
        // c1 holds e1 and e2, and sorting puts "Auto Peças Beto" first, so position 1 opens
        // Farmácia Saúde.
        assertEquals(Arrays.asList("Auto Peças Beto (5%)", "Farmácia Saúde (10%)"), rows(filtro));

        assertEquals("Farmácia Saúde", tap(filtro, 1, TelaEmpresa.class).getTitle().toString());
    }

    @Test
    public void partnerCategoriesWithCountsOpenTheirPartnersAndThePartnerPage() {
        TelaCategoriaEmp categorias = start(TelaCategoriaEmp.class);
        // The count is the number of partners under each category in empresas_categorias_clube: k2
        // has two and k1 has one.
        assertEquals(Arrays.asList("Automotivo (2)", "Saúde (1)"), rows(categorias));

        TelaCategoriaParceiros parceiros = tap(categorias, 0, TelaCategoriaParceiros.class);
        assertEquals("Automotivo", parceiros.getTitle().toString());
        assertEquals(Arrays.asList("Auto Peças Beto (5%)", "Bar do Zé (Chope)"), rows(parceiros));

        assertEquals("Bar do Zé", tap(parceiros, 1, TelaEmpresa.class).getTitle().toString());
    }

    @Test
    public void anEmptyCategoryOffersToTryAgainAndRetriesWhenBackOnline() {
        TelaCategoriaEmp categorias = start(TelaCategoriaEmp.class);
        // k2 is removed after the categories have loaded, so row 0 still reads Automotivo but
        // opens an empty list.
        TestSupport.put("/empresas_categorias_clube/k2", null);
        TelaCategoriaParceiros parceiros = tap(categorias, 0, TelaCategoriaParceiros.class);
        View vazio = parceiros.findViewById(R.id.button_vazio);
        View atualizar = parceiros.findViewById(R.id.button_atualizar);
        assertEquals(View.VISIBLE, vazio.getVisibility());

        TestSupport.put("/empresas_categorias_clube/k2/e3", true);
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved before going offline so it can be restored later.
        NetworkInfo rede = cm.getActiveNetworkInfo();
        TestSupport.offline();
        // Offline, the empty-list button gives way to the refresh button instead of reloading.
        vazio.performClick();
        TestSupport.idle();
        assertEquals(View.VISIBLE, atualizar.getVisibility());
        assertEquals(View.GONE, vazio.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(rede);
        atualizar.performClick();
        // Back online, the refresh reloads k2 from the database, which now holds only e3.
        assertEquals(Arrays.asList("Bar do Zé (Chope)"), rows(parceiros));
        assertEquals(View.GONE, atualizar.getVisibility());
    }

    @Test
    public void theMenuOfBothCategoryScreensOpensAllPartners() {
        for (Class<? extends Activity> tela : Arrays.asList(TelaCategoria.class, TelaCategoriaEmp.class)) {
            TelaParceiro todos = menu(start(tela), R.id.action_parceiros, TelaParceiro.class);
            // Both category screens use the same menu action, and the full partner list is sorted
            // by name across all categories.
            assertEquals(Arrays.asList("Auto Peças Beto (5%)", "Bar do Zé (Chope)", "Farmácia Saúde (10%)"), rows(todos));
        }
    }

    @Test
    public void thePartnerPageShowsAndOpensItsContactsAndRefreshes() throws Exception {
        File foto = new File(TestSupport.app().getCacheDir(), "foto.png");
        // Points e1's photo at a cache file that does not exist yet, so the first load must fail.
        TestSupport.put("/empresas/e1/url_photo", foto.toURI().toString());
        // Path: partner categories, row 1 (Saúde, k1), then row 0 (Farmácia Saúde) on its partner
        // list.
        TelaEmpresa empresa = tap(tap(start(TelaCategoriaEmp.class), 1, TelaCategoriaParceiros.class), 0, TelaEmpresa.class);
        String[][] vistos = {{"title", "Farmácia Saúde"}, {"subtitle", "Benefício: 10%"}, {"endereco", "Rua A, 10 - Marapoama, SP"},
                {"phone", "(17) 35551234"}, {"whatsapp", "(17) 999990000"}};
        for (String[] v : vistos) {
            // Each pair is a view id name and the text expected there; ids are resolved by name.
            // Phones are split after two digits, as in "(17) 35551234".
            int id = empresa.getResources().getIdentifier(v[0], "id", empresa.getPackageName());
            assertEquals(v[1], ((TextView) empresa.findViewById(id)).getText().toString());
        }

        int[] linhas = {R.id.linearlayout_whatsapp, R.id.linearlayout_facebook, R.id.linearlayout_instagram, R.id.linearlayout_site};
        // The WhatsApp link is built from the stored whatsapp number, while the other three are
        // the stored addresses unchanged.
        String[] links = {"https://api.whatsapp.com/send?1=pt_BR&phone=17999990000", "https://facebook.com/farm",
                "https://instagram.com/farm", "https://farm.com.br"};
        for (int i = 0; i < linhas.length; i++) {
            empresa.findViewById(linhas[i]).performClick();
            Intent it = shadowOf(empresa).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, it.getAction());
            assertEquals(links[i], it.getDataString());
        }

        // The photo is missing: the download button shows, and retries once it is there.
        View baixar = empresa.findViewById(R.id.baixar);
        esperaFoto(empresa);
        assertEquals(View.VISIBLE, baixar.getVisibility());
        // Writes bytes decoded from the Base64 text into the photo file, so the retry finds a file
        // where the first load found none.
        Files.write(foto.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"));
        baixar.performClick();
        esperaFoto(empresa);
        assertEquals(View.VISIBLE, empresa.findViewById(R.id.iv).getVisibility());
        assertEquals(View.GONE, baixar.getVisibility());

        SwipeRefreshLayout swipe = empresa.findViewById(R.id.swipe);
        swipe.setRefreshing(true);
        // A refresh started with the spinner on must leave it off when it ends.
        empresa.onRefresh();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void searchesWithAndWithoutAccentsFindTheRowsAndOpenTheFoundPartner() {
        TelaCategoria cupons = start(TelaCategoria.class);
        assertEquals(Arrays.asList("Saúde"), search(cupons, "Saúde"));
        // Matching ignores case and accents: "alimentacao" finds "Alimentação".
        assertEquals(Arrays.asList("Alimentação"), search(cupons, "alimentacao"));

        TelaCategoriaEmp categorias = start(TelaCategoriaEmp.class);
        assertEquals(Arrays.asList("Saúde (1)"), search(categorias, "Saúde"));
        assertEquals(Arrays.asList("Saúde (1)"), search(categorias, "saude"));
        // Clears the filter so that position 0 below is again Automotivo.
        search(categorias, "");

        TelaCategoriaParceiros parceiros = tap(categorias, 0, TelaCategoriaParceiros.class);
        assertEquals(Arrays.asList("Bar do Zé (Chope)"), search(parceiros, "zé"));
        // Position 0 is in the filtered list, so the tap opens the one partner found.
        assertEquals("Bar do Zé", tap(parceiros, 0, TelaEmpresa.class).getTitle().toString());

        // The categories screen is still present, so its menu opens the full partner list
        // directly.
        TelaParceiro todos = menu(categorias, R.id.action_parceiros, TelaParceiro.class);
        // Matching is on the partner name only: "Saúde" finds Farmácia Saúde but no partner of the
        // Saúde category.
        assertEquals(Arrays.asList("Farmácia Saúde (10%)"), search(todos, "Saúde"));
        assertEquals(Arrays.asList("Farmácia Saúde (10%)"), search(todos, "farmacia"));
        assertEquals("Farmácia Saúde", tap(todos, 0, TelaEmpresa.class).getTitle().toString());
    }

    @Test
    public void aDeniedCategoryNameOrPartnerStillEndsTheLoad() {
        // Reading c2's name and e3 is refused, so those reads end in errors rather than data.
        FirebaseDatabase.denyAccess("categorias/c2");
        FirebaseDatabase.denyAccess("empresas/e3");
        TelaCategoria cupons = start(TelaCategoria.class);
        assertEquals(Arrays.asList("Saúde"), rows(cupons));
        // A refused category read must still end the load and stop the spinner, leaving only the
        // category that could be read.
        assertFalse(((SwipeRefreshLayout) cupons.findViewById(R.id.swipeRefreshLayout)).isRefreshing());

        TelaCategoriaParceiros parceiros = tap(start(TelaCategoriaEmp.class), 0, TelaCategoriaParceiros.class);
        assertFalse(((SwipeRefreshLayout) parceiros.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        // Likewise, a refused partner drops out of Automotivo while the spinner still stops.
        assertEquals(Arrays.asList("Auto Peças Beto (5%)"), rows(parceiros));
    }

    @Test
    public void aPartnerWithAPhoneButNoAddressShowsThePhone() {
        TestSupport.put("/empresas/e2/telefone", "1735550000");
        // Sorting puts e2, Auto Peças Beto, at position 0; it has a phone but no address fields.
        TelaEmpresa empresa = tap(start(TelaParceiro.class), 0, TelaEmpresa.class);
        assertEquals("(17) 35550000", ((TextView) empresa.findViewById(R.id.phone)).getText().toString());
    }

    @Test
    public void aRefreshDuringASearchShowsTheRowsThatTapsOpen() {
        TelaCategoria cupons = start(TelaCategoria.class);
        search(cupons, "saude");
        cupons.onRefresh();
        // A refresh during a search shows every row again, and a tap follows the shown list, so
        // position 0 is Alimentação.
        assertEquals(Arrays.asList("Alimentação", "Saúde"), rows(cupons));
        assertEquals("Alimentação", tap(cupons, 0, TelaFiltroCategoria.class).getTitle().toString());
    }

    @Test
    public void aSecondPartnerListLeavesTheFirstItsOwnPartners() {
        TelaCategoriaEmp categorias = start(TelaCategoriaEmp.class);
        TelaCategoriaParceiros automotivo = tap(categorias, 0, TelaCategoriaParceiros.class);
        // Opens a second partner list from the same categories screen, for Saúde this time.
        tap(categorias, 1, TelaCategoriaParceiros.class);
        automotivo.onRefresh();
        // After refresh the first list must still show Automotivo's two partners, so the two
        // screens must not share the partner data.
        assertEquals(Arrays.asList("Auto Peças Beto (5%)", "Bar do Zé (Chope)"), rows(automotivo));
    }
}
