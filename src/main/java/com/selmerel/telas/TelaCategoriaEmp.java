/*
 * Activity that loads company categories from the Firebase Realtime Database and shows them in a
 * two-column grid. A load reads the category keys first, then looks up each name on its own. When
 * the last lookup answers, it sorts the results and refills the shared list that the adapter
 * shows. A search box narrows that list after a short typing pause. Tapping a tile opens the
 * partners screen for the chosen category.
 */
package com.selmerel.telas;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selmerel.R;
import com.selmerel.adapter.CategoriaAdapter;
import com.selmerel.extras.GridSpacingItemDecoration;
import com.selmerel.extras.RemoverAcentos;
import com.selmerel.extras.Util;
import com.selmerel.interfaces.RecyclerViewOnClickListenerHack;
import com.selmerel.modal.Categoria;
import com.selmerel.modal.Endereco;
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

public class TelaCategoriaEmp extends AppCompatActivity implements SearchView.OnQueryTextListener, RecyclerViewOnClickListenerHack,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Built in init over array. Later loads and searches change what it shows only through
     * setFilter.
     */
    private CategoriaAdapter adapter;
    /**
     * Recreated in every onCreate.
     */
    private List<Categoria> array, aux_array, arrayFilter;
    /**
     * Latest query text. The delayed search runnable reads it when it fires, so it always sees the
     * newest keystroke.
     */
    private String mBusca;
    private SwipeRefreshLayout refresh;
    /**
     * Counts answered name lookups in the current load. Reset to 1 each time the outer read
     * returns.
     */
    private int index;
    /**
     * Hidden when array is empty, with nenhum shown in its place.
     */
    private RecyclerView recyclerview;
    private static Endereco mEndereco = new Endereco();
    private TextView nenhum;
    /**
     * Set true once a load finishes, including when it finds no categories at all.
     */
    private boolean flagInit = false;
    private DatabaseReference mDatabase;
    private User usuario;
    private static ProgressDialog dialog;
    private static final int REQUEST_EXIT = 1;
    /**
     * Runs both the deferred first download and the debounced search.
     * removeCallbacksAndMessages(null) in onQueryTextChange clears every pending runnable on it.
     */
    private Handler mHandler;
    private Gson gson = new Gson();

    /**
     * Time of the last accepted tap, in elapsed milliseconds since boot, for the one-second tap
     * guard.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_categoria_emp);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The caller may pass the screen title as the "title" extra. Without extras the
            // default title stays.
            setTitle(extras.getString("title"));
        }

        mHandler = new Handler();

        array = new ArrayList<Categoria>();
        aux_array = new ArrayList<Categoria>();
        arrayFilter = new ArrayList<Categoria>();

        nenhum = findViewById(R.id.info_problemas);

        recyclerview = findViewById(R.id.rv_problemas);

        refresh = findViewById(R.id.swipeRefreshLayout);
        refresh.setColorSchemeResources(R.color.colorPrimary);
        refresh.setOnRefreshListener(this);

        //Baixa dados do firebase
        if (!flagInit) {
            // The spinner is turned on before the load starts. Every exit of download1 and its
            // callbacks turns it off.
            refresh.setRefreshing(true);
            // A zero-delay post defers download1 until onCreate has returned, so init has already
            // built the adapter that the load's callbacks fill.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    download1();
                }
            }, 0);
        }else{
            if(flagInit && array.size() == 0){
                refresh.setRefreshing(false);
            }
        }

        init();

    }

    private void init() {

        // Two columns, matching the span count given to the spacing decoration.
        recyclerview.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new CategoriaAdapter(this, array, recyclerview);
        adapter.setRecyclerViewOnClickListenerHack(this);
        recyclerview.addItemDecoration(new GridSpacingItemDecoration(2, 10, true));
        recyclerview.setAdapter(adapter);
    }

    private void ViewTela() {
        // Decides from array, the full loaded list, not from arrayFilter.
        if (array.size() == 0) {
            recyclerview.setVisibility(View.GONE);
            nenhum.setVisibility(View.VISIBLE);
        } else {
            recyclerview.setVisibility(View.VISIBLE);
            nenhum.setVisibility(View.GONE);
        }
    }

    private void download1() {

        // With no connection it shows a message, stops the spinner and leaves the current list as
        // it is.
        if (!Util.verifyConnection(getApplicationContext())) {
            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
            refresh.setRefreshing(false);
            return;
        }

        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Each child key here is a category id. Its own child count is taken as the number of
        // companies in that category.
        mDatabase.child("empresas_categorias_clube").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                index = 1;

                final long tamanho = dataSnapshot.getChildrenCount();

                // An empty node publishes nothing new and just ends the load.
                if (tamanho == 0) {
                    flagInit = true;
                    refresh.setRefreshing(false);
                    ViewTela();
                    return;
                }

                // aux_array gathers this load's results, so a refresh does not add duplicates to
                // the last load.
                aux_array.clear();

                //Passa por cada informação por tipo
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                    // Declared final so the inner listener can capture the key and count of this
                    // child.
                    final String key_categoria = postSnapshot.getKey();
                    final long count_empresa = postSnapshot.getChildrenCount();

                    //Pega o nome do tipo na categoria
                    mDatabase.child("categoriasEmp").child(key_categoria).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            String nomeCategoria = dataSnapshot.child("nome").getValue(String.class);

                            Categoria categoria = new Categoria();
                            categoria.setId(key_categoria);
                            categoria.setNome(nomeCategoria);
                            categoria.setCount(count_empresa);
                            aux_array.add(categoria);

                            // The outer children are counted once, and each inner callback bumps
                            // index, so the list is published only when the tamanho-th name has
                            // arrived, whichever order they come in. With 3 categories, callbacks
                            // see index 1, 2, 3 and only the third one sorts and fills array. A
                            // cancelled lookup bumps index too, so the load still ends.
                            if (tamanho == index) {

                                // The sort order comes from Categoria's own comparison.
                                Collections.sort(aux_array);

                                // array is refilled in place rather than reassigned and handed
                                // back to the adapter, which may be showing a search result.
                                array.clear();
                                for (int i = 0; i < aux_array.size(); i++) {
                                    array.add(aux_array.get(i));
                                }

                                adapter.setFilter(array);
                                // Taps now map to positions in the full list, matching what
                                // setFilter just showed.
                                arrayFilter = array;
                                flagInit = true;
                                refresh.setRefreshing(false);
                                // Shows the refresh layout in case it was hidden.
                                refresh.setVisibility(View.VISIBLE);
                                ViewTela();

                            }

                            index = index + 1;

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A failed lookup still counts, so the load ends with the names that
                            // did arrive.
                            if (tamanho == index) {
                                Collections.sort(aux_array);
                                array.clear();
                                for (int i = 0; i < aux_array.size(); i++) {
                                    array.add(aux_array.get(i));
                                }
                                adapter.setFilter(array);
                                arrayFilter = array;
                                flagInit = true;
                                refresh.setRefreshing(false);
                                refresh.setVisibility(View.VISIBLE);
                                ViewTela();
                            }
                            index = index + 1;
                        }
                    });

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // If the category list cannot be read, the spinner stops, a message is shown and
                // array keeps its old contents.
                refresh.setRefreshing(false);
                Snackbar.make(findViewById(android.R.id.content), R.string.descricao15, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClickListener(View view, int position) {

        // Taps less than one second after the last accepted one are ignored. A tap at 5000 ms
        // followed by one at 5600 ms drops the second, since 600 is under 1000.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        try {

            // position indexes arrayFilter, the list the adapter was last given, whether that is
            // the full list or a search result.
            Categoria categoria = arrayFilter.get(position);
            Intent intent = new Intent(TelaCategoriaEmp.this, TelaCategoriaParceiros.class);
            // The Categoria object itself travels as the "categoria" extra.
            intent.putExtra("categoria", categoria);
            startActivity(intent);

        } catch (Exception e) {
            // A bad position or a failed start is only printed, so the tap does nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        //Baixa dados do firebase
        download1();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_categoria, menu);

        // Associando a configuração pesquisavel ao SearchView
        final MenuItem pesquisar = menu.findItem(R.id.action_search);
        SearchView searchView = null;
        // On newer platforms the action view comes straight from the item. Otherwise it comes
        // through the compat helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Chamar a searchView a partir da menuItem (API 11+)
            searchView = (SearchView) pesquisar.getActionView();
        } else {
            searchView = (SearchView) MenuItemCompat.getActionView(pesquisar);
        }

        // Typing goes to onQueryTextChange below.
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getResources().getString(R.string.search4));

        // Obtendo o SearchManager
        SearchManager searchManager = (SearchManager) TelaCategoriaEmp.this.getSystemService(Context.SEARCH_SERVICE);

        // Configurando o SearchView
        searchView.setSearchableInfo(searchManager.getSearchableInfo(TelaCategoriaEmp.this.getComponentName()));

        // Verifica o botão close
        ImageView view = searchView.findViewById(R.id.search_close_btn);
        // The close button clears the text and shows the full list again, without waiting for the
        // debounced search.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = findViewById(R.id.search_src_text);
                editText.setText("");

                arrayFilter = array;
                adapter.setFilter(arrayFilter);

                ViewTela();
            }
        });

        // Listener de abertura e fechamento da pesquisa
        MenuItemCompat.setOnActionExpandListener(pesquisar, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem pesquisar) {
                // Collapsing shows arrayFilter again, which holds the last search result or the
                // full list.
                adapter.setFilter(arrayFilter);
                ViewTela();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem pesquisar) {
                // Returning true lets the search field expand.
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back button.
                onBackPressed();
                break;
            case R.id.action_parceiros:
                startActivity(new Intent(this, TelaParceiro.class));
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String s) {
        // Returning false leaves the submit to the SearchView's default handling. Filtering
        // happens only while typing.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        mBusca = newText;
        mHandler.removeCallbacksAndMessages(null);
        // Each keystroke cancels the pending run, so the filter runs once, 300 ms after the last
        // key. Typing "a" then "b" quickly runs it only for "ab".
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    // An empty query restores the full list but does not call ViewTela.
                    if (mBusca.length() > 0) {
                        arrayFilter = verificaString(array, mBusca);
                        adapter.setFilter(arrayFilter);
                        ViewTela();
                    } else {
                        arrayFilter = array;
                        adapter.setFilter(arrayFilter);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);

        return true;
    }

    /**
     * Builds a new list of categories whose name contains the query, both with accents removed and
     * in upper case.
     */
    private List<Categoria> verificaString(List<Categoria> list, String newText) {
        // A new list is returned, so array itself is never changed by a search.
        List<Categoria> newList = new ArrayList();

        for (int i = 0; i < list.size(); i++) {
            String word = list.get(i).getNome();

            word = RemoverAcentos.remover(word);

            // The query is normalised again for each item. An empty query would match every name,
            // but the caller sends empty text to the other branch.
            if (word.toUpperCase().contains(RemoverAcentos.remover(newText).toUpperCase())) {
                newList.add(list.get(i));
            }

        }

        return newList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
