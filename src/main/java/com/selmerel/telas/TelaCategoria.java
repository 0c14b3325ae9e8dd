/*
 * Lists the coupon categories from Firebase, filters them by a search box and opens
 * TelaFiltroCategoria for the category tapped. download1 reads the category keys under
 * "cupons_categorias", then looks up each key's name under "categorias". The names are gathered in
 * aux_array and, once the last lookup answers, sorted and copied into array for the adapter. The
 * search writes its result to arrayFilter, which is the list a tap indexes, so arrayFilter must
 * match what the adapter shows. Pull-to-refresh runs the same download again.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selmerel.R;
import com.selmerel.adapter.CategoriaAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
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

public class TelaCategoria extends AppCompatActivity implements SearchView.OnQueryTextListener,
		RecyclerViewOnClickListenerHack,SwipeRefreshLayout.OnRefreshListener{

    private CategoriaAdapter adapter;
    private SwipeRefreshLayout refresh;
    private TextView nenhum;
    private DatabaseReference mDatabase;
    private Handler mHandler;
    /**
     * Counts the per-category lookups that have answered. Each load resets it to 1, and the
     * callback that sees it equal to the child count finishes the load.
     */
    private int index;
    private static ProgressDialog dialog;
    private static Endereco mEndereco = new Endereco();
    private static final int REQUEST_EXIT = 1;
    /**
     * Time of the last accepted tap, from SystemClock.elapsedRealtime, used to drop taps within
     * one second.
     */
    private long lastClickTime = 0;
    private boolean flagInit = false; // controlar a SwipeRefreshLayout para nao mostrar ela, quando não dados
    /**
     * The lists below are static, so they outlive one instance and are replaced on each onCreate.
     */
    private RecyclerView recyclerview;
    private static List<Categoria> array;
    private static List<Categoria> aux_array;
    private static List<Categoria> arrayFilter;
    private String mBusca;
    private Gson gson = new Gson();
    private User usuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_categoria);

        mHandler = new Handler();
		array = new ArrayList<>();
        aux_array = new ArrayList<>();
        arrayFilter = new ArrayList<>();
        
        nenhum = findViewById(R.id.info_problemas);
        recyclerview = findViewById(R.id.rv_problemas);
        refresh = findViewById(R.id.swipeRefreshLayout);
        refresh.setColorSchemeResources(R.color.colorPrimary);
        refresh.setOnRefreshListener(this);

        if (!flagInit) { // sem dados ainda
            refresh.setRefreshing(true);
            // The download is posted with no delay so it runs after onCreate returns, which means
            // after init has built the adapter that the Firebase callbacks update.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    download1();
                }
            }, 0);
        }else if(flagInit){
            if(array.size() == 0)
                refresh.setRefreshing(false);
        }

        init();
    }

    private void init(){
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(llm);
        // The adapter is built on the same list object that download1 later refills in place.
        adapter = new CategoriaAdapter(this, array, recyclerview);
		adapter.setRecyclerViewOnClickListenerHack(this);
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		recyclerview.setAdapter(adapter);
    }

    /** mostra a lista se tem dados, senão a mensagem de nenhum item **/
    private void ViewTela(){
		if(array.size() == 0){
            recyclerview.setVisibility(View.GONE);
            nenhum.setVisibility(View.VISIBLE);
		}else{
            recyclerview.setVisibility(View.VISIBLE);
            nenhum.setVisibility(View.GONE);
        }
	}

    private void download1(){
        // With no connection, the spinner is stopped and the lists and views are left as they
        // were.
        if (!Util.verifyConnection(getApplicationContext())) {
            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
            refresh.setRefreshing(false);
            return;
        }

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("cupons_categorias").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                index = 1;
                final long tamanho = dataSnapshot.getChildrenCount();
                // Zero categories ends the load at once, because no per-key lookup would ever
                // reach the counter check.
                if(tamanho == 0){
                    flagInit = true;
                    refresh.setRefreshing(false);
                    ViewTela();
                    return;
                }
                aux_array.clear();
                for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                    String key_categoria = snapshot.getKey();

                    // Each key gets its own one-shot read. The callbacks add names to aux_array in
                    // whatever order the answers arrive.
                    mDatabase.child("categorias").child(key_categoria).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            String nome = dataSnapshot.child("nome").getValue(String.class);

                            Categoria categoria = new Categoria();
                            categoria.setId(key_categoria);
                            categoria.setNome(nome);

                            aux_array.add(categoria);

                            // Lookups can finish in any order, so the list is sorted once after
                            // the last one, whether that one is read or cancelled.
                            if (tamanho == index) {
                                // The order comes from Categoria's own comparison.
                                Collections.sort(aux_array);
                                // array is refilled in place rather than reassigned, so it stays
                                // the object handed to the adapter in init.
                                array.clear();
                                for (int i = 0;  i < aux_array.size(); i++) {
                                    array.add(aux_array.get(i));
                                }
                                adapter.setFilter(array);
                                // The adapter shows the full list again, even after a search, and
                                // the filter becomes the same object, so taps index the list shown.
                                arrayFilter = array;

                                flagInit = true;
                                refresh.setRefreshing(false);
                                refresh.setVisibility(View.VISIBLE);

                                ViewTela();
                            }
                            // The increment comes after the check, so the first callback compares
                            // against 1.
                            index++;
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A failed lookup still counts, so the load ends with the names that
                            // did arrive.
                            if (tamanho == index) {
                                Collections.sort(aux_array);
                                array.clear();
                                for (int i = 0;  i < aux_array.size(); i++) {
                                    array.add(aux_array.get(i));
                                }
                                adapter.setFilter(array);
                                arrayFilter = array;

                                flagInit = true;
                                refresh.setRefreshing(false);
                                refresh.setVisibility(View.VISIBLE);

                                ViewTela();
                            }
                            index++;
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // If the key list itself can't be read, the spinner stops, a message is shown and
                // the previous list is kept.
                refresh.setRefreshing(false);
                Snackbar.make(findViewById(android.R.id.content), R.string.descricao15, Snackbar.LENGTH_SHORT).show();
            }
        });

    }

    @Override
	public void onClickListener(View view, int position) {
    	// Preventing multiple clicks, using threshold of 1 second
	    if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
	        return;
	    }
	    lastClickTime = SystemClock.elapsedRealtime();
        
        try{
        	// position indexes arrayFilter because that is the list the adapter was last given. A
        	// position outside it only prints the exception.
        	Categoria categoria = arrayFilter.get(position);
        	
            Intent it = new Intent(TelaCategoria.this,TelaFiltroCategoria.class);
            // The Categoria goes into the intent as an extra, so it has to be a type
            // Intent.putExtra accepts.
            it.putExtra("categoria", categoria);
            startActivity(it);
        }catch(Exception e){
        	e.printStackTrace();
        }
	}
	    
    @Override
    public void onRefresh() {
    	// Reruns the full two-stage download, which rebuilds the list from scratch.
    	download1();
    }

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
	    getMenuInflater().inflate(R.menu.menu_categoria, menu);
	    final MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			searchView = (SearchView) item.getActionView();
		else
			searchView = (SearchView) MenuItemCompat.getActionView(item);
	    searchView.setOnQueryTextListener(this);
	    searchView.setQueryHint(getResources().getString(R.string.search4));
	    
	    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Links the search box to this activity's searchable configuration from the SearchManager.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
	    
	    ImageView close = searchView.findViewById(R.id.search_close_btn);
	    // The close button is handled here. It empties the text field and puts the full list back
	    // in both the adapter and arrayFilter.
	    close.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		EditText et = findViewById(R.id.search_src_text);
	            et.setText("");
	            arrayFilter = array;
	            adapter.setFilter(arrayFilter);
	            ViewTela();
	    	}
	    });
	    
	    MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
	        @Override
	        public boolean onMenuItemActionCollapse(MenuItem menuItem) {
	        	// On collapse, the adapter is given whatever arrayFilter last held, so a filtered
	        	// list stays filtered after the search view closes.
	        	adapter.setFilter(arrayFilter);
	        	ViewTela();
	            return true; // Return true to collapse action view
	        }
	 
	        @Override
	        public boolean onMenuItemActionExpand(MenuItem menuItem) {
	            return true; // Return true to expand action view
	        }
	    });

	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.action_parceiros:
				startActivity(new Intent(this, TelaParceiro.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to the SearchView's default handling. Filtering happens
		// only as the text changes.
		return false;
	}
	@Override
	public boolean onQueryTextChange(String newText) {
		
		mBusca = newText;
		// Clears every pending post on mHandler, including the download from onCreate if it hasn't
		// run yet. Quick typing of "caf" runs the filter once, on "caf", 300 ms after the last
		// key.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try{
					if(mBusca.length() > 0){
						// A non-empty query builds a new list, so array itself is never narrowed.
						arrayFilter = verificaString(array, mBusca);
						adapter.setFilter(arrayFilter);
						ViewTela();	
					}else{
						// An empty query resets arrayFilter to the full list object, so taps again
						// index the whole list.
						arrayFilter = array;
						adapter.setFilter(array);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		}, 300);
		
		return true;
	}
	
	private List<Categoria> verificaString(List<Categoria> array, String str) {

		// A new list is returned and the input list is left unchanged. A name matches if the query
		// appears anywhere in it, not only at its start.
		List<Categoria> tmpArray = new ArrayList<Categoria>();
		for (int i = 0; i < array.size(); i++) {
			 // Accents are stripped and case is folded on both the name and the query.
			 String nome_acento = RemoverAcentos.remover(array.get(i).getNome()).toUpperCase();
		     if (nome_acento.contains(RemoverAcentos.remover(str).toUpperCase())) {
		    	 tmpArray.add(array.get(i));
		     }
		}
		return tmpArray;
	}	
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only passes the result on to the superclass. This activity starts TelaFiltroCategoria
		// and TelaParceiro without a request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
