/*
 * Shows a searchable list of partners read from the Firebase "empresas" node, and opens a detail
 * screen for the partner that is tapped. Loads start from onCreate, from the two buttons and from
 * swipe-to-refresh. Each of these checks the connection first and then calls reset, whose one-time
 * read rebuilds mData, sorts it and hands it to the adapter that init set up. Search text is
 * debounced on the shared handler and filtered by verificaString into arrayFilter, which the
 * adapter shows and the tap handler indexes. ViewTela switches between the list and the "nothing"
 * text, and the buttons cover the empty-node and offline cases.
 */
package com.selmerel.telas;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selmerel.R;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.selmerel.adapter.ParceiroAdapter;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.RemoverAcentos;
import com.selmerel.extras.Util;
import com.selmerel.interfaces.RecyclerViewOnClickListenerHack;
import com.selmerel.modal.Endereco;
import com.selmerel.modal.Parceiro;
import com.selmerel.modal.User;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TelaParceiro extends AppCompatActivity implements SearchView.OnQueryTextListener,RecyclerViewOnClickListenerHack,SwipeRefreshLayout.OnRefreshListener{
    /**
     * Set true once a load finishes or finds the node empty. It starts false on each new instance,
     * so onCreate always posts the first load.
     */
    private boolean flagInit = false;

    private DatabaseReference mDatabase;
    /**
     * One-based count of the children handled in the current snapshot. When it equals the child
     * count, the last partner has been added and the list is published.
     */
    private int index;

    private Gson gson = new Gson();

    private static boolean page_load_fim;
    private boolean previouslyInBackground;
    private static final int REQUEST_EXIT = 1;

    /**
     * Each onCreate gives mData a new empty list and points arrayFilter at it, so arrayFilter is
     * the list the adapter shows: mData, or the last search result.
     */
    private List<Parceiro> mData;
    private ParceiroAdapter adapter;

    private List<Parceiro> arrayFilter;
    private static ProgressDialog dialog;
    private RecyclerView recyclerview;

    private Handler handler;

    private static Endereco mEndereco = new Endereco();
    private User usuario;
    private String mBusca;
    private String title;
    private int index2;
    private int index3;
    private Button btVazio;
    private Button btAtualiza;
    private TextView nenhum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_parceiro);

        //inicializa handler
        handler = new Handler();
        //inicializa array
        mData = new ArrayList<>();
        //inicializa array
        arrayFilter = mData;
        String str = Preferencias.getPrefString(TelaParceiro.this,"Preferencias.PREF_KEY_PERFIL");
        usuario = gson.fromJson(str,User.class);
        //inicializa TextView Nenhum problema
        nenhum = findViewById(R.id.info_problemas);
        //inicializa recyclerview
        recyclerview = findViewById(R.id.rv_problemas);
        //tratamento do Swipe
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // This activity is the refresh listener, so a pull gesture calls onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);

        //iniciando botão vazio
        btVazio = findViewById(R.id.button_vazio);
        //adicionando listener e evento ao botão vazio
        btVazio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shown after a load found no partners. It hides itself and brings the spinner
                // back before retrying. With no connection, the list and spinner are hidden and
                // btAtualiza is offered instead; otherwise reset reloads.
                btVazio.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                //exibe refresh Layout
                mSwipeRefreshLayout.setRefreshing(true);
                //Tempo Para Refresh
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Util.verifyConnection(getApplicationContext())){
                            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
                            recyclerview.setVisibility(View.GONE);
                            mSwipeRefreshLayout.setRefreshing(false);
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                            // btAtualiza is the retry path for the offline case, and its click
                            // handler repeats this same check.
                            btAtualiza.setVisibility(View.VISIBLE);
                            return;
                        }else{
                            reset();
                        }
                    }
                },0);
            }
        });

        //iniciando botão atualizar
        btAtualiza = findViewById(R.id.button_atualizar);
        //adicionando listener e evento ao botão atualizar
        btAtualiza.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same retry as btVazio, but it also hides itself, because it is the button left
                // showing after an offline attempt.
                btVazio.setVisibility(View.GONE);
                btAtualiza.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                //exibe refresh Layout
                mSwipeRefreshLayout.setRefreshing(true);
                //Tempo Para Refresh
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Util.verifyConnection(getApplicationContext())){
                            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
                            recyclerview.setVisibility(View.GONE);
                            mSwipeRefreshLayout.setRefreshing(false);
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                            btAtualiza.setVisibility(View.VISIBLE);
                            return;
                        }else{
                            reset();
                        }
                    }
                },0);
            }
        });

        //se for a primeira vez inicializa lista e
        // atualiza flag da primeira vez
        //SENÃO não atualiza lista e nem flag
        if (!flagInit){
            // A zero-delay post runs only after onCreate returns, so init below has already
            // created the adapter before reset is called.
            mSwipeRefreshLayout.setRefreshing(true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the device is offline at start, the spinner only stops and no button is
                    // made visible here. A swipe through onRefresh can retry.
                    if (!Util.verifyConnection(getApplicationContext())){
                        Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
                        mSwipeRefreshLayout.setRefreshing(false);
                        return;
                    }else{
                        reset();
                    }
                }
            },0);
        }else if (flagInit){
            // With flagInit already true and no data, the only step is stopping the spinner.
            if (mData.size() == 0){
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
        //chama a função para iniciar o recycler view
        init();
    }

    //função para iniciar o recycler view
    private void init() {
        // 5 - Informa que o recyclerView não alterá seu tamanho
        recyclerview.setHasFixedSize(true);

        // 6 - Configura o gerenciador de layout para ser uma Lista.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(llm);

        // 7 - Cria o adapter
        // ajusta parametros e define esta classe como onClick Listener
        adapter = new ParceiroAdapter(this, mData,recyclerview);
        // Item taps reach this activity through onClickListener, which indexes arrayFilter, not
        // the list given to the adapter here.
        adapter.setRecyclerViewOnClickListenerHack(this);
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerview.setAdapter(adapter);
    }

    /**
     * Visibility is decided from mData, the full loaded list, not from arrayFilter. So the
     * "nothing" text depends only on whether any partner was loaded.
     */
    private void ViewTela(){
        //caso a lista seja 0 o textview "nenhum problema"
        //caso não seja ele oculta
        if(mData.size() == 0)
        {
            recyclerview.setVisibility(View.GONE);
            nenhum.setVisibility(View.VISIBLE);
        }else {
            recyclerview.setVisibility(View.VISIBLE);
            nenhum.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_parceiro, menu);

        MenuItem menuSearch = menu.findItem(R.id.action_search);

        SearchView searchView = null;
        // Both branches cast the action view to the androidx SearchView; the compat call is taken
        // below API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            searchView = (SearchView) menuSearch.getActionView();
        }else{
            searchView = (SearchView) MenuItemCompat.getActionView(menuSearch);
        }

        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getResources().getString(R.string.search4));

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Binds the search view to the searchable configuration the system SearchManager holds for
        // this activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button clears the query text and restores the full list. It also
                // points arrayFilter back at mData, so later taps index the full list.
                EditText et = findViewById(R.id.search_src_text);
                et.setText("");

                arrayFilter = mData;
                adapter.setFilter(arrayFilter);
                ViewTela();
            }
        });

        MenuItemCompat.setOnActionExpandListener(menuSearch, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing shows arrayFilter as it stands, so a search that is still in place
                // stays applied after the action view closes.
                adapter.setFilter(arrayFilter);
                ViewTela();
                return true;  // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;  // Return true to expand action view
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // home is the action bar's up arrow, handled here the same way as the back button.
            case android.R.id.home:{
                //método responsável por voltar Activity
                onBackPressed();
                return true;
            }

            case R.id.historico:{
                //abre a tela de historico
                startActivity(new Intent(TelaParceiro.this, TelaCategoriaEmp.class));
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Time, in elapsedRealtime milliseconds, of the last item tap that was accepted. It is used to
     * drop taps that come within one second of it.
     */
    private long lastClickTime = 0;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int maxPaginate = 30;

    private void reset(){
        // Each call reads the whole node once with a single-value listener, so later server
        // changes are not pushed here. Another load needs another call to reset.
        mDatabase = FirebaseDatabase.getInstance().getReference();

        mDatabase.child("empresas").addListenerForSingleValueEvent(
            new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // index restarts at 1 for every snapshot; count is the number of partner
                    // children in this read.
                    index = 1;
                    long count = dataSnapshot.getChildrenCount();
                    // An empty node still marks the first load as done, hides the spinner and its
                    // container, and offers btVazio. mData and the adapter are left as they were.
                    if (count == 0){
                        flagInit = true;
                        //desativar refresh layout
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSwipeRefreshLayout.setVisibility(View.GONE);
                        btVazio.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Refilled from the snapshot, so partners removed from the node leave the list.
                    mData.clear();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()){

                        String key = snapshot.getKey();
                        // Every field is read as a String, and a child that is absent gives null,
                        // which is stored on the partner as is.
                        String nome = snapshot.child("nome").getValue(String.class);
                        String voucher = snapshot.child("voucher").getValue(String.class);
                        String descricao = snapshot.child("descricao").getValue(String.class);
                        String endereco = snapshot.child("endereco").getValue(String.class);
                        String numero = snapshot.child("numero").getValue(String.class);
                        String cidade = snapshot.child("cidade").getValue(String.class);
                        String estado = snapshot.child("estado").getValue(String.class);
                        String telefone = snapshot.child("telefone").getValue(String.class);
                        String whatsapp = snapshot.child("whatsapp").getValue(String.class);
                        String facebook = snapshot.child("facebook").getValue(String.class);
                        String instagram = snapshot.child("instagram").getValue(String.class);
                        String site = snapshot.child("site").getValue(String.class);
                        String photo = snapshot.child("url_photo").getValue(String.class);

                        Parceiro parceiro = new Parceiro();
                        parceiro.setId(key);
                        parceiro.setNome(nome);
                        parceiro.setVoucher(voucher);
                        parceiro.setDescricao(descricao);
                        parceiro.setEndereco(endereco);
                        parceiro.setNumero(numero);
                        parceiro.setCidade(cidade);
                        parceiro.setEstado(estado);
                        parceiro.setTelefone(telefone);
                        parceiro.setWhatsapp(whatsapp);
                        parceiro.setFacebook(facebook);
                        parceiro.setInstagram(instagram);
                        parceiro.setSite(site);
                        parceiro.setUrl_photo(photo);

                        //atualiza o item ou adiciona se não existir
                        int pos = containsPosition(mData,parceiro.getId());

                        // Replaces the entry with the same id if mData already holds one, else
                        // appends. After the clear above, only earlier children of this same
                        // snapshot can be in mData.
                        if (pos == -1) {
                            mData.add(parceiro);
                        }else{
                            mData.set(pos, parceiro);
                        }

                        // Finishing happens inside the loop, on the child whose index equals
                        // count. For example, with 3 children this is the third pass, so sorting
                        // and publishing run once, after every child is in mData.
                        if (count == index){
                            // Uses Parceiro's own ordering. Publishing also resets arrayFilter to
                            // mData, so a search that was active before the reload is replaced by
                            // the full list.
                            Collections.sort(mData);
                            arrayFilter = mData;
                            adapter.setFilter(mData);
                            //atualiza flag primeira vez
                            flagInit = true;
                            //atualizando dados da paginação
                            adapter.setLoaded(false);
                            //ocultar botao vazio
                            btVazio.setVisibility(View.GONE);
                            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                            mSwipeRefreshLayout.setRefreshing(false);
                            recyclerview.setVisibility(View.VISIBLE);
                        }
                        index ++;
                    }
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {
                    // A failed or denied read stops the spinner and shows an alert whose OK button
                    // only closes it. The list is left unchanged.
                    mSwipeRefreshLayout.setRefreshing(false);
                    new AlertDialog.Builder(TelaParceiro.this,R.style.AppCompatAlertDialogStyle).setMessage(R.string.descricao15).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
                }

            }
        );
    }


    @Override
    public void onClickListener(View view, int position) {
        // Taps within 1000 ms of the last accepted tap are ignored. For example, with taps at 5000
        // and 5600 ms, the second gives 600 and returns before lastClickTime changes.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        try {
            // The position indexes arrayFilter, the list the adapter is showing. Failures are
            // caught and only printed.
            Parceiro empresa = arrayFilter.get(position);
            Intent intent = new Intent(this, TelaEmpresa.class);
            // The whole partner object is carried in the intent under the key "parceiro".
            intent.putExtra("parceiro", empresa);
            startActivity(intent);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Offline, a pull only stops the spinner and shows a Snackbar. Otherwise reset reloads,
        // and each of its callback paths stops the spinner.
        if (!Util.verifyConnection(getApplicationContext())){
            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }else{
            reset();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is static, so its value is shared by every instance of this screen. It is
        // cleared each time the screen comes back to the foreground.
        page_load_fim = false;
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        mBusca = newText;

        // Passing null drops every pending callback on this handler, so only the last change
        // inside 300 ms runs. For example, typing "a" and then "b" 100 ms later cancels the first
        // run and filters "ab" at about 400 ms.
        handler.removeCallbacksAndMessages(null);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try{
                    // mBusca is read when the run happens, not when it is posted, so it always
                    // holds the newest text.
                    if (mBusca.length() > 0){
                        arrayFilter = verificaString(mData,mBusca);
                        adapter.setFilter(arrayFilter);
                        ViewTela();
                    }else{
                        // Empty text restores the full list. ViewTela is not called on this
                        // branch, so list visibility stays as the last search left it.
                        arrayFilter = mData;
                        adapter.setFilter(mData);
                    }
                }catch(Exception ex){
                    // Any failure while filtering is only printed, and the list shown stays as it
                    // was.
                    ex.printStackTrace();
                }
            }
        }, 300);

        return true;
    }

    /**
     * The name and the query are passed through RemoverAcentos.remover and uppercased, so the
     * match ignores case and accents. A new list is returned and the input list is not modified.
     */
    private List<Parceiro> verificaString(List<Parceiro> array,String busca){
        List<Parceiro> filtro = new ArrayList<>();
        String _busca = "";

        for (int i = 0; i < array.size(); i++) {
            _busca = RemoverAcentos.remover(array.get(i).getNome()).toUpperCase();

            // This is a plain substring test. For example, the name "Loja Central" and the query
            // "cen" give "LOJA CENTRAL" and "CEN", so the name matches. The query is normalised
            // again on every pass.
            if (_busca.contains(RemoverAcentos.remover(busca).toUpperCase())) {
                filtro.add(array.get(i));
            }
        }

        // When nothing matches, the result is an empty list, never null.
        return filtro;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This only forwards to the superclass; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A linear scan that returns the first index whose id compares equal to id, or -1 if there is
     * none. reset calls it once per child, so a load of n children costs at most about n*n/2
     * comparisons.
     */
    private static int containsPosition(List<Parceiro> objs, String id){
        for (int i = 0; i < objs.size(); i++){
            if (objs.get(i).getId().compareTo(id) == 0){
                return i;
            }
        }
        return -1;
    }
}
