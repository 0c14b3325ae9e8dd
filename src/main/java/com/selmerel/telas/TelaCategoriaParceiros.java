/*
 * Shows the partners of one category, loaded from the Firebase Realtime Database in two stages.
 * First it reads the list of keys under "<node()>/<category id>", then it does
 * one single-value read per key under "empresas". onCreate takes the Categoria extra and the
 * stored profile, wires the empty-state and retry buttons, and posts a connection check that calls
 * reset. init attaches the adapter to the shared mData list, which reset fills and the search
 * callbacks filter into arrayFilter. Swipe-to-refresh and both buttons all lead to reset after a
 * connection check, and tapping a row opens TelaEmpresa with that partner.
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
import com.selmerel.adapter.ParceiroAdapter;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.RemoverAcentos;
import com.selmerel.extras.Util;
import com.selmerel.interfaces.RecyclerViewOnClickListenerHack;
import com.selmerel.modal.Categoria;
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

/**
 * The activity is its own listener for search text, row taps and swipe-to-refresh, so those
 * callbacks are the methods below.
 */
public class TelaCategoriaParceiros extends AppCompatActivity implements SearchView.OnQueryTextListener, RecyclerViewOnClickListenerHack , SwipeRefreshLayout.OnRefreshListener {

    private static final int REQUEST_EXIT = 1;
    private String mBusca;
    /**
     * Holds every partner loaded so far and is passed to the adapter in init; reset adds or
     * replaces entries here and sorts it once the last response arrives.
     */
    private List<Parceiro> mData;
    /**
     * Holds the list the adapter shows: the result of the last search, or mData itself when no
     * search is active or once a load has ended.
     */
    private List<Parceiro> arrayFilter;

    private Categoria categoria;
    private User usuario;

    private boolean previouslyInBackground;
    /**
     * SystemClock.elapsedRealtime of the last row tap that was accepted, used to drop taps that
     * come less than 1000 ms later.
     */
    private long lastClickTime = 0;
    private Button btVazio;
    private Button btAtualiza;

    private Handler handler;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private static boolean page_load_fim = false;
    private RecyclerView recyclerview;

    private DatabaseReference mDatabase;

    /**
     * Counts per-partner responses during reset, read or failed, starting at 1, so the response
     * that brings it level with the child count finishes the load.
     */
    private int index;
    private int index2;
    private int index3;
    private String title;

    private ParceiroAdapter adapter;
    private static Endereco mEndereco = new Endereco();
    private static ProgressDialog dialog;

    /**
     * Set to true once a load ends, either with no partners or with the last response handled.
     */
    private boolean flagInit = false;
    private Gson gson = new Gson();
    private TextView nenhum;
    //####################################### PAGINAÇÃO E INFINITY SCROLL
    private int maxPaginate = 30;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_parceiro);

        /*
         * TELA CATEGORIA
         */
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // reset reads categoria.getId(), so this screen has to be started with a "categoria"
            // extra.
            categoria = (Categoria) extras.getSerializable("categoria");
            setTitle(categoria.getNome());
        }

        // A Handler created on the main thread runs its posts on the UI thread. It serves both the
        // delayed load checks and the search debounce.
        handler = new Handler();
        mData = new ArrayList<Parceiro>();
        arrayFilter = mData;
        // The profile is kept as JSON in the preferences and is parsed back into a User with Gson.
        String perfil = Preferencias.getPrefString(this, "Preferencias.PREF_KEY_PERFIL");
        usuario = gson.fromJson(perfil, User.class);
        nenhum = findViewById(R.id.info_problemas);
        recyclerview = findViewById(R.id.rv_problemas);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Pulling the list down calls onRefresh on this activity.
        mSwipeRefreshLayout.setOnRefreshListener(this);

        btVazio = findViewById(R.id.button_vazio);
        // btVazio is shown when the category has no partners. Tapping it swaps the button for the
        // spinner and tries the load again.
        btVazio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btVazio.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(true);
                // A zero delay posts the check to run after this click returns, so the spinner can
                // appear before reset starts.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (!Util.verifyConnection(getApplicationContext())) {
                            Snackbar.make(
                                    findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT)
                                    .show();
                            // When offline, the list and spinner are hidden and btAtualiza becomes
                            // the way to retry. That field is assigned further down in onCreate,
                            // but this runnable only runs after a click, when it is already set.
                            recyclerview.setVisibility(View.GONE);
                            mSwipeRefreshLayout.setRefreshing(false);
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                            btAtualiza.setVisibility(View.VISIBLE);

                        } else {
                            reset();
                        }
                    }
                }, 0);
            }
        });

        btAtualiza = findViewById(R.id.button_atualizar);
        // Same retry path as btVazio, but both buttons are hidden first so only the spinner stays
        // visible while reset runs.
        btAtualiza.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btVazio.setVisibility(View.GONE);
                btAtualiza.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Util.verifyConnection(getApplicationContext())) {
                            Snackbar.make(
                                    findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT)
                                    .show();
                            recyclerview.setVisibility(View.GONE);
                            mSwipeRefreshLayout.setRefreshing(false);
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                            btAtualiza.setVisibility(View.VISIBLE);

                        } else {
                            reset();
                        }
                    }
                }, 0);
            }
        });

        // Initial load: the spinner starts at once, and the connection check runs from the
        // handler. When offline, only a Snackbar is shown and the spinner is stopped.
        if (!flagInit) {
            mSwipeRefreshLayout.setRefreshing(true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!Util.verifyConnection(getApplicationContext())) {
                        Snackbar.make(
                                findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT)
                                .show();
                        mSwipeRefreshLayout.setRefreshing(false);

                    } else {
                        reset();
                    }
                }
            }, 0);

        } else if (flagInit && mData.size() == 0) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // init runs synchronously before the posted runnable, so the adapter exists before any
        // reset callback calls notifyDataSetChanged on it.
        init();
    }

    /**
     * Sets up a vertical, fixed-size list whose adapter wraps mData and reports row taps to
     * onClickListener.
     */
    private void init() {

        recyclerview.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        adapter = new ParceiroAdapter(TelaCategoriaParceiros.this, mData, recyclerview);
        adapter.setRecyclerViewOnClickListenerHack(this);
        recyclerview.setAdapter(adapter);
    }

    /**
     * Switches between the list and the "nenhum" text based on the size of mData, the full list,
     * not the filtered one. As a result, an empty search result still leaves the list visible as
     * long as any partner is loaded.
     */
    private void ViewTela() {
        if (mData.size() == 0) {
            recyclerview.setVisibility(View.GONE);
            nenhum.setVisibility(View.VISIBLE);
        } else {
            recyclerview.setVisibility(View.VISIBLE);
            nenhum.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_parceiro, menu);

        final MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView;
        // On API 11 and above the action view is read from the item directly; below that the
        // compat helper is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchView = (SearchView) item.getActionView();
        } else {
            searchView = (SearchView) MenuItemCompat.getActionView(item);
        }

        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getResources().getString(R.string.search4));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Binds the SearchView to the searchable configuration of this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // search_close_btn is the clear button inside the appcompat SearchView layout.
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText et = findViewById(R.id.search_src_text);
                et.setText("");
                // Clearing the search restores the full list: arrayFilter now refers to mData, so
                // a later collapse shows everything.
                arrayFilter = mData;
                adapter.setFilter(arrayFilter);
                ViewTela();
            }
        });

        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // On collapse the last filter result is shown again, or mData if the close button
                // was used.
                adapter.setFilter(arrayFilter);
                ViewTela();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

        });


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back. The historico item opens TelaCategoriaEmp.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;

            case R.id.historico:
                Intent it = new Intent(this, TelaCategoriaEmp.class);
                startActivity(it);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The node whose children under the category id are the partner ids.
     */
    protected String node() {
        return "empresas_categorias_clube";
    }

    //###################################### CARREGA DA DATABASE
    private void reset() {

        //########################## REQUISIÇÃO DO FIREBASE #########################
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // This read only uses the keys of the category's children, and each key is looked up as a
        // partner id under "empresas".
        mDatabase.child(node()).child(categoria.getId()).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // index goes back to 1 on every reset. For example, with tamanho 3 the
                        // third response to arrive sees index == 3 and finishes the load, then
                        // index becomes 4.
                        index = 1;
                        final long tamanho = dataSnapshot.getChildrenCount();
                        // A category with no children stops and hides the spinner and shows
                        // btVazio instead of the list.
                        if(tamanho == 0){
                            flagInit = true;
                            mSwipeRefreshLayout.setRefreshing(false);
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                            btVazio.setVisibility(View.VISIBLE);

                        }else {
                            // Each key starts its own read. The responses can arrive in any order,
                            // and index counts them as they come, whichever partner they belong
                            // to.
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                String id = postSnapshot.getKey();
                                mDatabase = FirebaseDatabase.getInstance().getReference();
                                mDatabase.child("empresas").child(id).addListenerForSingleValueEvent(
                                        new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {

                                                // A child that is missing in the database yields
                                                // null for that field of the Parceiro.
                                                String _id = dataSnapshot.getKey();
                                                String _nome = dataSnapshot.child("nome").getValue(String.class);
                                                String _voucher = dataSnapshot.child("voucher").getValue(String.class);
                                                String _descricao = dataSnapshot.child("descricao").getValue(String.class);
                                                String _endereco = dataSnapshot.child("endereco").getValue(String.class);
                                                String _numero = dataSnapshot.child("numero").getValue(String.class);
                                                String _cidade = dataSnapshot.child("cidade").getValue(String.class);
                                                String _estado = dataSnapshot.child("estado").getValue(String.class);
                                                String _telefone = dataSnapshot.child("telefone").getValue(String.class);
                                                String _whatsapp = dataSnapshot.child("whatsapp").getValue(String.class);
                                                String _facebook = dataSnapshot.child("facebook").getValue(String.class);
                                                String _instagram = dataSnapshot.child("instagram").getValue(String.class);
                                                String _site = dataSnapshot.child("site").getValue(String.class);
                                                String _url_photo = dataSnapshot.child("url_photo").getValue(String.class);


                                                Parceiro p = new Parceiro();
                                                p.setId(_id);
                                                p.setNome(_nome);
                                                p.setVoucher(_voucher);
                                                p.setDescricao(_descricao);
                                                p.setEndereco(_endereco);
                                                p.setNumero(_numero);
                                                p.setCidade(_cidade);
                                                p.setEstado(_estado);
                                                p.setTelefone(_telefone);
                                                p.setWhatsapp(_whatsapp);
                                                p.setFacebook(_facebook);
                                                p.setInstagram(_instagram);
                                                p.setSite(_site);
                                                p.setUrl_photo(_url_photo);


                                                // Matching on id makes a refresh replace an entry
                                                // already in mData instead of adding a duplicate.
                                                int pos = containsPosition(mData, _id);
                                                if (pos == -1) {
                                                    mData.add(p);

                                                } else {
                                                    mData.set(pos, p);
                                                }
                                                if(tamanho == index) {

                                                    // The list is sorted and shown in full only once,
                                                    // after the last response, using Parceiro's
                                                    // natural ordering. Items added before that stay in
                                                    // mData unsorted and are not yet shown.
                                                    Collections.sort(mData);
                                                    arrayFilter = mData;
                                                    adapter.setFilter(mData);
                                                    flagInit = true;
                                                    adapter.setLoaded(false);
                                                    btVazio.setVisibility(View.GONE);
                                                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                                    mSwipeRefreshLayout.setRefreshing(false);
                                                    recyclerview.setVisibility(View.VISIBLE);
                                                }
                                                index = index+1;

                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                // A failed read still counts as a response, so the
                                                // load ends with the partners that did arrive.
                                                if(tamanho == index) {
                                                    Collections.sort(mData);
                                                    arrayFilter = mData;
                                                    adapter.setFilter(mData);
                                                    flagInit = true;
                                                    adapter.setLoaded(false);
                                                    btVazio.setVisibility(View.GONE);
                                                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                                    mSwipeRefreshLayout.setRefreshing(false);
                                                    recyclerview.setVisibility(View.VISIBLE);
                                                }
                                                index = index+1;
                                            }
                                        });

                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // If the category read fails, the spinner stops and an alert with
                        // descricao15 is shown. Its OK button only dismisses it.
                        new AlertDialog.Builder(TelaCategoriaParceiros.this, R.style.AppCompatAlertDialogStyle)
                                .setMessage(R.string.descricao15)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }
                });
    }

    //########################################### CARREGA TELA

    @Override
    public void onClickListener(View view, int position) {
        // Debounce example: a tap at 5000 ms is accepted, one at 5600 ms is ignored (600 < 1000),
        // and one at 6000 ms is accepted (1000 is not < 1000).
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            return;

        lastClickTime = SystemClock.elapsedRealtime();

        try {
            // position is used as an index into arrayFilter, the list the adapter shows. Any
            // exception, such as an out-of-range position, is caught and printed rather than
            // closing the screen.
            Parceiro parceiro = arrayFilter.get(position);
            Intent it = new Intent(this, TelaEmpresa.class);
            /*
             * TELA EMPRESA DO CLUBE
             */
            it.putExtra("parceiro", parceiro);
            startActivity(it);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //################### SWIPE REFRESH
    @Override
    public void onRefresh() {

        // Same connection check as the buttons. When offline, the spinner the gesture started is
        // stopped, and no reload happens.
        if (!Util.verifyConnection(getApplicationContext())) {
            Snackbar.make(
                    findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT)
                    .show();
            mSwipeRefreshLayout.setRefreshing(false);

        } else {
            reset();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // page_load_fim is cleared every time the screen comes back to the foreground.
        page_load_fim = false;
    }

    //######################### BUSCA
    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView's default behaviour; filtering
        // happens in onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Each keystroke stores the latest query, cancels everything pending on handler, and
        // schedules a new run 300 ms later. Only a query left unchanged for 300 ms is actually
        // filtered.
        mBusca= s;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty query shows mData again, with arrayFilter back on it, without
                    // calling ViewTela.
                    if (mBusca.length() > 0) {
                        arrayFilter = verificaString(mData, mBusca);
                        adapter.setFilter(arrayFilter);
                        ViewTela();

                    } else {
                        arrayFilter = mData;
                        adapter.setFilter(mData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);

        return true;
    }

    /**
     * Returns, in their original order, the partners whose nome contains the query after both go
     * through RemoverAcentos.remover and toUpperCase. For example, "pizza" matches "Big Pizza"
     * because "BIG PIZZA" contains "PIZZA".
     */
    private List<Parceiro> verificaString(List<Parceiro> lista, String string) {
        List<Parceiro> list_temp = new ArrayList<Parceiro>();

        for (int i = 0; i < lista.size(); i++) {
            String nome = RemoverAcentos.remover(lista.get(i).getNome()).toUpperCase();

            // The query is normalized again on every pass of the loop, and the result is the same
            // each time.
            if (nome.contains(RemoverAcentos.remover(string).toUpperCase())) {
                list_temp.add(lista.get(i));
            }

        }
        return list_temp;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Linear scan that returns the index of the first partner with an equal id, or -1 if there is
     * none. Since reset calls it for every response, a load of n partners takes on the order of n
     * squared comparisons.
     */
    private static int containsPosition(List<Parceiro> _parceiro, String id) {

        for (int i = 0; i < _parceiro.size(); i++) {
            if (_parceiro.get(i).getId().compareTo(id) == 0) {
                return i;
            }
        }
        return -1;
    }
}
