/*
 * Shows a scrolling list of news items read from the Firebase Realtime Database "noticias" node,
 * with pull-to-refresh, retry and empty-state buttons, paging of older items and a redraw every
 * minute. On creation the screen posts a task that checks the connection and then calls reset,
 * which keeps a listener on the 15 newest items, and updateItem, which keeps a child listener that
 * drops deleted items from the list. Scrolling near the end makes the adapter call onLoadMore,
 * which appends a null placeholder row and asks Paginacao for older items ending at the last real
 * item's timestamp. Both loaders merge results into the shared mList by key, sort it and notify
 * the adapter. The static fields belong to the class, so every instance of this screen shares the
 * list, adapter, views and clock state.
 */
package com.selmerel.telas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selmerel.R;
import com.selmerel.adapter.NoticiasAdapter;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.Util;
import com.selmerel.interfaces.OnLoadMoreListener;
import com.selmerel.interfaces.RecyclerViewOnClickListenerHack;
import com.selmerel.modal.Noticia;
import com.selmerel.modal.User;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TelaNoticias extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnClickListenerHack{

    /**
     * Set true in onResume and false in onPause; the clock thread reads it after each sleep to
     * decide whether to redraw and start the next cycle.
     */
    private static boolean IS_ON_TOP;
    /**
     * The most recently started clock thread; an older thread that finds it has been replaced ends
     * without redrawing.
     */
    private static Thread mThread;
    /**
     * Set once a page query returns at most one item, which blocks further paging in onLoadMore;
     * onResume clears it again.
     */
    private static boolean page_load_fim = false;

    private static RecyclerView mRecyclerView;
    /**
     * Rows shown by the adapter, kept in Noticia's natural order by Collections.sort; while a page
     * is loading it ends with one null placeholder.
     */
    private static List<Noticia> mList;
    private static NoticiasAdapter adapter;
    private static SwipeRefreshLayout mSwipeRefreshLayout;
    private User usuario;
    private Gson gson = new Gson();
    private DatabaseReference mDatabase;
    private DatabaseReference updateDatabase;
    protected Handler handler;
    private Button btAtualiza,btVazio;
    private ValueEventListener mListener;
    private ChildEventListener mChildListener;
    /**
     * elapsedRealtime of the last accepted click, used by onClickListener to drop taps closer than
     * one second apart.
     */
    private long lastClickTime = 0;
    /**
     * 1-based count of children handled in the current reset snapshot; when it equals the child
     * count, the loop is on its last child.
     */
    private int index;
    /**
     * Same counter for the current Paginacao snapshot.
     */
    private int index2;
    /**
     * Set true once reset's listener has delivered a result, whether empty or not.
     */
    private boolean flagInit = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_noticias);
        // The profile is stored as a JSON string in preferences and read back into a User with
        // Gson.
        String jsonUser = Preferencias.getPrefString(this, "Preferencias.PREF_KEY_PERFIL");
        usuario = gson.fromJson(jsonUser, User.class);
        //Inicializase a lista com tamanho 0
        mList = new ArrayList<Noticia>();
        handler = new Handler();
        // Stores 0 under the feed count key each time this screen is created.
        Preferencias.savePref(this, "Preferencias.PREF_KEY_COUNT_FEED",0);
        mRecyclerView = findViewById(R.id.rv_list1);
        mSwipeRefreshLayout = findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Shown when the query returns no children; a click hides both buttons, shows the spinner
        // and reloads through reset only, so the child listener is not attached again.
        btVazio = findViewById(R.id.button_vazio);
        btVazio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btVazio.setVisibility(View.GONE);
                btAtualiza.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(true);
                // A zero delay still queues the work on the main looper, so the connection check
                // runs after this click handler returns instead of inside it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Util.verifyConnection(getApplicationContext())) {
                            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
                            mRecyclerView.setVisibility(View.GONE);
                            mSwipeRefreshLayout.setRefreshing(false);
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                            btAtualiza.setVisibility(View.VISIBLE);
                            return;
                        }
                        reset();
                    }
                }, 0);
            }
        });

        // Shown after a missing connection or a cancelled query; unlike the empty-state button it
        // also reattaches the child listener through updateItem.
        btAtualiza = findViewById(R.id.button_atualizar);
        btAtualiza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btVazio.setVisibility(View.GONE);
                btAtualiza.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Util.verifyConnection(getApplicationContext())) {
                            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
                            mRecyclerView.setVisibility(View.GONE);
                            mSwipeRefreshLayout.setRefreshing(false);
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                            btAtualiza.setVisibility(View.VISIBLE);
                            return;
                        }
                        reset();
                        updateItem();
                    }
                }, 0);
            }
        });

        // First start: the spinner shows while the connection is checked and both listeners are
        // attached.
        if (!flagInit) {
            mSwipeRefreshLayout.setRefreshing(true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!Util.verifyConnection(getApplicationContext())) {
                        Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
                        mRecyclerView.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSwipeRefreshLayout.setVisibility(View.GONE);
                        btAtualiza.setVisibility(View.VISIBLE);
                        return;
                    }
                    reset();
                    updateItem();
                }
            }, 0);
        } else if (flagInit && mList.size() == 0) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            btVazio.setVisibility(View.VISIBLE);
        }
        // The load above is only posted, so init runs first and the adapter exists before any
        // listener result tries to notify it.
        init();
    }

    private void init() {
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);

        // The adapter is handed mList itself, so every change made to the list here must be
        // followed by a notify call on the adapter.
        adapter = new NoticiasAdapter(this, mList, mRecyclerView);
        adapter.setRecyclerViewOnClickListenerHack(this);
        mRecyclerView.setAdapter(adapter);

        //Paginação
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add null , so the adapter will check view_type and show progress bar at bottom
                if (!page_load_fim && mList.size() >= 15) {
                    // The placeholder is inserted through post so the list changes outside the
                    // scroll callback that triggered onLoadMore.
                    mRecyclerView.post(new Runnable() {
                        public void run() {
                            mList.add(null);
                            adapter.notifyItemInserted(mList.size() - 1);
                        }
                    });

                    // Relies on the placeholder posted above being added first, so size() - 2 is
                    // the last real item; with 15 items plus the null, that is index 14.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Paginacao(mList.get(mList.size() - 2).getTimestamp());
                        }
                    }, 0);
                }
            }
        });

    }

    /**
     * Attaches a persistent listener to the 15 newest items by created_timestamp; the first load
     * and every later change in that window arrive in onDataChange and are merged into mList.
     */
    private void reset() {
        // A listener left by an earlier load (an empty result, a retry) is detached first.
        if (mDatabase != null) {
            mDatabase.child("noticias").removeEventListener(mListener);
        }
        mListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Restarted on every delivery, because the listener fires again whenever the
                // window changes.
                index = 1;
                long newcount = dataSnapshot.getChildrenCount();
                // No news at all: the list area is hidden and the empty-state button takes its
                // place.
                if (newcount == 0) {
                    flagInit = true;
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    btVazio.setVisibility(View.VISIBLE);
                    return;
                }
                // A page still loading keeps its null placeholder row: it is taken out for the merge
                // and the sort, and put back at the end afterwards.
                final boolean carregando = mList.remove(null);
                for (final DataSnapshot child : dataSnapshot.getChildren()) {
                    final String key = child.getKey();
                    final String title = child.child("title").getValue() == null ? null : child.child("title").getValue(String.class);
                    final String descricao = child.child("descricao").getValue() == null ? null : child.child("descricao").getValue(String.class);
                    // Missing fields become null; a missing timestamp becomes -1.
                    final long created_timestamp = child.child("created_timestamp").getValue() == null ? -1 : child.child("created_timestamp").getValue(Long.class);
                    final String urlPhoto = child.child("url_photo").getValue() == null ? null : child.child("url_photo").getValue(String.class);

                    Noticia noticia = new Noticia();
                    noticia.setKey(key);
                    noticia.setTitle(title);
                    noticia.setDescricao(descricao);
                    noticia.setTimestamp(created_timestamp);
                    noticia.setUrl_photo(urlPhoto);

                    // An item already in the list is replaced in place, so an edited item or one
                    // already loaded by a page does not appear twice; new keys are appended.
                    int position = containsPosition(mList, noticia.getKey());
                    if (position == -1) {
                        mList.add(noticia);
                    } else {
                        mList.set(position, noticia);
                    }

                    // Sorting and notifying happen once per snapshot: with 15 children, index
                    // reaches 15 on the fifteenth pass, so only that pass runs this block.
                    if (newcount == index) {
                        Collections.sort(mList);
                        if (carregando) {
                            mList.add(null);
                        }
                        adapter.notifyDataSetChanged();
                        flagInit = true;
                        // Clears the adapter's loading flag, which onRefresh sets to true.
                        adapter.setLoaded(false);
                        mSwipeRefreshLayout.setRefreshing(false);
                        btVazio.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                    index++;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                adapter.setLoaded(false);
                Snackbar.make(findViewById(android.R.id.content), R.string.descricao15, Snackbar.LENGTH_SHORT).show();
                mRecyclerView.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setVisibility(View.GONE);
                btAtualiza.setVisibility(View.VISIBLE);
            }
        };
        // Listen to the latest 15 news items ordered by creation time
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("noticias").orderByChild("created_timestamp").limitToLast(15).addValueEventListener(mListener);
    }

    /**
     * One-time read of older items. endAt is inclusive, so the item at iniciopaginacao comes back
     * again; 16 therefore means that boundary item plus up to 15 older ones, and the merge by key
     * replaces the repeat instead of duplicating it.
     */
    private void Paginacao(Long iniciopaginacao) {
        if (!Util.verifyConnection(getApplicationContext())) {
            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
            // The placeholder row goes and paging is allowed again, so a later scroll retries.
            mList.remove(mList.size() - 1);
            adapter.notifyItemRemoved(mList.size());
            adapter.setLoaded(false);
            return;
        }
        // Takes the placeholder off first, since it is the last entry in the list at this point.
        final ValueEventListener mListener2 = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                index2 = 1;
                long newcount2 = dataSnapshot.getChildrenCount();
                mList.remove(mList.size() - 1);
                adapter.notifyItemRemoved(mList.size());
                // A count of 1 means only the boundary item came back, so nothing older exists and
                // paging ends.
                if (newcount2 <= 1) {
                    page_load_fim = true;
                    adapter.setLoaded(false);
                    return;
                }
                for (final DataSnapshot child : dataSnapshot.getChildren()) {
                    final String key = child.getKey();
                    final String title = child.child("title").getValue() == null ? null : child.child("title").getValue(String.class);
                    final String descricao = child.child("descricao").getValue() == null ? null : child.child("descricao").getValue(String.class);
                    final long created_timestamp = child.child("created_timestamp").getValue() == null ? -1 : child.child("created_timestamp").getValue(Long.class);
                    final String urlPhoto = child.child("url_photo").getValue() == null ? null : child.child("url_photo").getValue(String.class);

                    Noticia noticia = new Noticia();
                    noticia.setKey(key);
                    noticia.setTitle(title);
                    noticia.setDescricao(descricao);
                    noticia.setTimestamp(created_timestamp);
                    noticia.setUrl_photo(urlPhoto);

                    int position = containsPosition(mList, noticia.getKey());
                    if (position == -1) {
                        mList.add(noticia);
                    } else {
                        mList.set(position, noticia);
                    }

                    // Sorted and notified once, on the last child, as in reset; no placeholder is
                    // added back, so the list ends with a real item.
                    if (newcount2 == index2) {
                        Collections.sort(mList);
                        adapter.notifyDataSetChanged();
                        adapter.setLoaded(false);
                    }
                    index2++;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The placeholder is dropped and paging allowed again; page_load_fim stays as it
                // was, so a later scroll can retry.
                mList.remove(mList.size() - 1);
                adapter.notifyItemRemoved(mList.size());
                adapter.setLoaded(false);
            }
        };

        // Load the next page: up to 16 items ending at the given timestamp
        FirebaseDatabase.getInstance().getReference().child("noticias").orderByChild("created_timestamp").endAt(iniciopaginacao).limitToLast(16).addListenerForSingleValueEvent(mListener2);
    }

    /**
     * Attaches a child listener to the whole "noticias" node; only removals act on the list, while
     * additions and edits reach it through reset and Paginacao.
     */
    private void updateItem() {
        // A listener left by an earlier load is detached before the new one is attached.
        if (updateDatabase != null) {
            updateDatabase.child("noticias").removeEventListener(mChildListener);
        }
        mChildListener = new ChildEventListener() {
            @Override
            public void onChildRemoved(final DataSnapshot dataSnapshot) {
                final String key = dataSnapshot.getKey();
                // Removed items that were never loaded here are not in the list and are ignored.
                int pos = containsPosition(mList, key);
                if (pos != -1) {
                    adapter.notifyItemRemoved(pos);
                    mList.remove(pos);
                }
            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {

            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {

            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {

            }
        };
        updateDatabase = FirebaseDatabase.getInstance().getReference();
        updateDatabase.child("noticias").addChildEventListener(mChildListener);
    }

    /**
     * Linear scan by key; compareTo returning 0 means the two key strings are equal.
     */
    private static int containsPosition(List<Noticia> noticiaList, final String key) {
        for (int i = 0; i < noticiaList.size(); i++) {
            // The pagination placeholder null is skipped. A missing key is reported as -1.
            if (noticiaList.get(i) != null && noticiaList.get(i).getKey().compareTo(key) == 0) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onRefresh() {
        if (mDatabase != null) {
            mDatabase.child("noticias").removeEventListener(mListener);
            updateDatabase.child("noticias").removeEventListener(mListener);
        }
        adapter.setLoaded(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Util.verifyConnection(getApplicationContext())) {
                    Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
                    mRecyclerView.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    btAtualiza.setVisibility(View.VISIBLE);
                    return;
                }
                reset();
            }
        }, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paging may run again after the screen comes back.
        page_load_fim = false;
        IS_ON_TOP = true;
        // Starts a new clock thread; since mThread now points to it, a thread started by an
        // earlier onResume ends after its sleep.
        runClock();
    }

    @Override
    public void onPause() {
        super.onPause();
        IS_ON_TOP = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listeners are detached so they stop firing and holding this screen once it is gone.
        if (mDatabase != null) {
            mDatabase.child("noticias").removeEventListener(mListener);
            updateDatabase.child("noticias").removeEventListener(mChildListener);
        }
    }

    /**
     * Each thread sleeps 60 seconds, then, if still current and the screen is in front, redraws on
     * the UI thread and starts the next thread from there.
     */
    private void runClock() {
        mThread = new Thread() {
            @Override
            public void run() {
                // The adapter is redrawn every 60 seconds while this screen is in front. The loop
                // stops once the screen pauses, the list is empty or onResume has started a newer one.
                SystemClock.sleep(60000);
                if (IS_ON_TOP && mThread == this) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mList.size() > 0) {
                                mRecyclerView.getAdapter().notifyDataSetChanged();
                                runClock();
                            }
                        }
                    });
                }
            }
        };
        mThread.start();
    }

    @Override
    public void onClickListener(View view, int position) {
        // Preventing multiple clicks, using threshold of 1 second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // The position comes from the adapter; the placeholder row holds null and opens nothing.
        // putExtra with an object requires Noticia to be Serializable or Parcelable.
        Noticia noticia = mList.get(position);
        if (noticia != null) {
            Intent it = new Intent(this, TelaNoticia.class);
            it.putExtra("noticia", noticia);
            startActivity(it);
        }
    }
}
