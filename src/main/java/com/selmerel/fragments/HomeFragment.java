/*
 * Shows a two-column grid of channels that joins the current city's channels, read through
 * AplicationID, with the active entries of the Firebase "links" node. The first view creation and
 * each pull-to-refresh call download1, which rebuilds array_link from one read and then hands over
 * to printView; printView merges both sources into mData and passes it to the adapter. Taps are
 * routed by channel type to other screens, or by the link and intern flags to TelaLink or an
 * external view intent. The "clube" and "carteira" types first run chained single-value reads
 * keyed by the user id parsed in onResume, showing the shared progress dialog while they wait.
 */
package com.selmerel.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selmerel.R;
import com.selmerel.adapter.CanaisAdapter;
import com.selmerel.extras.AplicationID;
import com.selmerel.extras.GridSpacingItemDecoration;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.Util;
import com.selmerel.interfaces.RecyclerViewOnClickListenerHack;
import com.selmerel.modal.Canal;
import com.selmerel.modal.Endereco;
import com.selmerel.modal.User;
import com.selmerel.telas.TelaAcesso;
import com.selmerel.telas.TelaAjustes;
import com.selmerel.telas.TelaCarteira;
import com.selmerel.telas.TelaCategoriaEmp;
import com.selmerel.telas.TelaConta;
import com.selmerel.telas.TelaCategoria;
import com.selmerel.telas.TelaLink;
import com.selmerel.telas.TelaNoticias;
import com.selmerel.telas.TelaRelatar;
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

public class HomeFragment extends Fragment implements RecyclerViewOnClickListenerHack, SwipeRefreshLayout.OnRefreshListener {

    /**
     * onClickListener looks up the tapped position in this list, so it must hold the same items in
     * the same order the adapter shows: city channels first, then the sorted link channels.
     */
    private static List<Canal> mData;  //Array para RecyclerView (Lista de Canais)
    /**
     * Filled by download1 from the latest "links" result; it is cleared at the start of each
     * result and sorted by Canal's natural order in printView before being appended to mData.
     */
    private static List<Canal> array_link;  //Canais do tipo link vindos do servidor
    private RecyclerView recyclerview; // RecyclerView para rv_problemas
    private CanaisAdapter adapter; // CanaisAdapter para rv_problemas
    private TextView nenhum;
    private String mBusca;
    /**
     * Reassigned to the database root at the start of each download and check; the nested
     * CheckCarteira callbacks read this field when they run.
     */
    private DatabaseReference mDatabase;
    /**
     * Progress dialog of the latest club or wallet check; it stays null until the first check,
     * which is why the catch in onClickListener tests it.
     */
    private ProgressDialog dialog = null;
    private static Endereco mEndereco = new Endereco();
    /**
     * Created in onCreate on the main thread, so a Runnable posted here runs on that thread after
     * the current callback has returned.
     */
    private Handler mHandler;
    private SwipeRefreshLayout refresh;
    /**
     * Set to true when printView has built a list and to false when both sources were empty;
     * onCreateView starts a download only while it is false, so a view rebuilt after a successful
     * load reuses mData without a new request.
     */
    private boolean flagInit = false;
    private static final int REQUEST_EXIT = 1;
    /**
     * Time, on the elapsedRealtime clock, of the last accepted tap; it is updated only when a tap
     * gets through the one-second guard.
     */
    private long lastClickTime = 0;
    /**
     * 1-based count of the link entries read in the current result; when it equals the child
     * count, the last entry has just been added.
     */
    private int index;
    /**
     * Profile parsed from the stored JSON in onResume; both checks read its id to build their
     * database paths.
     */
    private User usuario;
    private Gson gson = new Gson();
    private boolean previouslyInBackground;

    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static lists get fresh instances on each fragment creation, replacing whatever an
        // earlier instance left in them.
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        mData = new ArrayList<>();
        array_link = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Infla o Layout
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);

        //Inicialização
        nenhum = v.findViewById(R.id.info_problemas);
        recyclerview = v.findViewById(R.id.rv_problemas);
        refresh = v.findViewById(R.id.swipeRefreshLayout);
        refresh.setColorSchemeResources(R.color.colorPrimary);
        // A swipe goes to onRefresh, which uses the same connection guard and download as the
        // first load.
        refresh.setOnRefreshListener(this);

        //Baixa os canais do servidor na primeira abertura
        if (!flagInit) {
            // The spinner is turned on before the posted download so the user sees progress;
            // printView or onCancelled turns it off again.
            refresh.setRefreshing(true);

            // With a delay of 0 the Runnable still runs only after onCreateView has returned, so
            // init has already attached the adapter that printView will update.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Without a connection only the snackbar is shown; flagInit stays false, so
                    // the next view creation tries the download again.
                    if (!Util.verifyConnection(getContext().getApplicationContext())) {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
                        refresh.setRefreshing(false);
                    } else {
                        download1();
                    }
                }
            }, 0);
        } else if (flagInit && mData.size() == 0) {
            refresh.setRefreshing(false);
        }

        // Runs on every view creation, building a new adapter over the same mData list and adding
        // a spacing decoration to the freshly inflated RecyclerView.
        init();// Setups iniciais

        return v;
    }

    //Setups para iniciação do app

    private void init() {

        // Two columns, matching the span count given to the spacing decoration below.
        recyclerview.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new CanaisAdapter(getActivity(), mData, recyclerview);
        // Routes item taps back to onClickListener with the adapter position.
        adapter.setRecyclerViewOnClickListenerHack(this);
        recyclerview.addItemDecoration(new GridSpacingItemDecoration(2, 15, true));
        recyclerview.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile is read again on each resume, so changes saved by other screens are seen
        // before the next club or wallet check.
        String json = Preferencias.getPrefString(getContext(), "Preferencias.PREF_KEY_PERFIL");
        usuario = gson.fromJson(json, User.class);

    }

    //Método para tratar quando nenhum canal for encontrado

    private void ViewTela() {

        // Depends only on mData's current size, so it must be called after mData has been
        // refilled.
        if (mData.size() == 0) {
            recyclerview.setVisibility(View.GONE);
            nenhum.setVisibility(View.VISIBLE);
        } else {
            recyclerview.setVisibility(View.VISIBLE);
            nenhum.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // INFLA O MENU DINAMICAMENTE (ADICIONA ITENS DA ACTION BAR SE ELA EXISTIR)
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_canais, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the settings item is handled here; any other id is passed to the superclass.
        int id = item.getItemId();
        if (id == R.id.menu) {
            Intent i = new Intent(getContext(), TelaAjustes.class);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*****************************
     *    Métodos de ativação    *
     * de conexão com servidor   *
     *****************************/
    //Método de do Banco de Dados

    private void download1() {

        //Chama o Servidor
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // The query returns only the children whose "ativo" is true, and a single-value listener
        // fires once, so later server changes appear only after another refresh.
        mDatabase.child("links").orderByChild("ativo").equalTo(true).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Reset for each result so the last-entry test below counts from the first child
                // of this result.
                index = 1;

                long count = dataSnapshot.getChildrenCount();

                // Cleared before the loop so repeated refreshes do not append the same links
                // twice.
                array_link.clear();

                // With no active links printView is called at once; it can still show the city's
                // own channels.
                if(count == 0){
                    printView();
                } else {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        String nome =  snapshot.child("nome").getValue(String.class);
                        String url  =  snapshot.child("url").getValue(String.class);
                        // Defaults used when a link has no "img" or "intern" child: image name
                        // canal_link and intern false.
                        String img = "canal_link";
                        Boolean intern = false;

                        if(snapshot.child("intern").getValue() != null)
                            intern = snapshot.child("intern").getValue(Boolean.class);
                        if(snapshot.child("img").getValue() != null)
                            img = snapshot.child("img").getValue(String.class);

                        array_link.add(new Canal("link",nome,img,true,intern,url));
                        // For example, with 3 links index takes the values 1, 2 and 3, so
                        // printView runs once, right after the third Canal has been added.
                        if(count == index){
                            //Último link lido: monta a lista na tela
                            printView();
                        }
                        index++;
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read array_link, mData and flagInit keep their previous values; only
                // the spinner is stopped and the descricao15 message is shown.
                refresh.setRefreshing(false);
                new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                        .setMessage(R.string.descricao15)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show(); // Mostra os erros ao usuário
            }
        });
    }

    private void printView(){

        // The empty test looks at the two sources, not at mData, so a previous list in mData is
        // not what decides this branch.
        if(AplicationID.getCity(getContext()).getArray_canais().size() == 0 && array_link.size() == 0){
            new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                    .setMessage(R.string.descricao49)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            ViewTela();
            refresh.setRefreshing(false);
            // Leaves the fragment marked as not loaded, so the next view creation downloads again.
            flagInit = false;
        }else {
            // mData is refilled in place rather than replaced. For example, 2 city channels and 3
            // links give positions 0 and 1 for the city channels and 2 to 4 for the links in
            // sorted order.
            mData.clear();
            mData.addAll(AplicationID.getCity(getContext()).getArray_canais());
            Collections.sort(array_link);
            mData.addAll(array_link);
            adapter.setFilter(mData);
            ViewTela();
            refresh.setRefreshing(false);
            flagInit = true;
        }
    }


    /*****************************
     *     Métodos me Clicks     *
     * em Itens dos RV           *
     *****************************/

    @Override
    public void onClickListener(View view, int position) {
        // Taps less than 1000 ms after the last accepted one are dropped. For example, taps at
        // 5000, 5600 and 6100 ms: the first is accepted, 5600 − 5000 = 600 is dropped, and 6100 −
        // 5000 = 1100 is accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        try {
            // A position outside mData throws here and ends in the catch below.
            Canal canal = mData.get(position);

                // Types are tested in order and the first match wins; a channel whose type matches
                // none of the five strings is handled by its link and intern flags.
                if (Util.equalsWithNulls(canal.getType(), "clube")) {
                    CheckClub();
                } else if (Util.equalsWithNulls(canal.getType(), "noticias")) {
                    startActivity(new Intent(getContext(), TelaNoticias.class));
                } else if (Util.equalsWithNulls(canal.getType(), "manifestacao")) {
                    startActivity(new Intent(getContext(), TelaRelatar.class));
                } else if (Util.equalsWithNulls(canal.getType(), "parceiros")) {
                    // The channel's name is sent as the "title" extra for TelaCategoriaEmp.
                    Intent i = new Intent(getContext(), TelaCategoriaEmp.class);
                    i.putExtra("title", canal.getName());
                    startActivity(i);
                } else if (Util.equalsWithNulls(canal.getType(), "carteira")) {
                    CheckCarteira();
                } else if (canal.getLink() && !canal.getIntern()) {
                    Intent link = new Intent(getContext(), TelaLink.class);
                    link.putExtra("link", canal);
                    startActivity(link);
                } else if (canal.getLink() && canal.getIntern()) {
                    Intent externo = new Intent(Intent.ACTION_VIEW, Uri.parse(canal.getUrl()));
                    startActivity(externo);
                }
        } catch (Exception e) {
            // A check that failed after showing its progress dialog must not leave it blocking the screen
            if (dialog != null) dialog.dismiss();
            // Any exception thrown while a tap is being routed, including those from the
            // synchronous start of a check, is logged here instead of reaching the caller.
            e.printStackTrace();
        }
    }

    private void CheckClub() {
        // No progress dialog has been shown yet, so the offline branch only needs the snackbar.
        if (!Util.verifyConnection(getContext().getApplicationContext())) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
            refresh.setRefreshing(false);
        }else {

            // When the city does not require a club login, the category screen opens straight away
            // without any database read.
            if(!AplicationID.getCity(getContext()).getLoginClub())
                startActivity(new Intent(getContext(), TelaCategoria.class));
            else {
                // Only one ProgressDialog is tracked in the field; every success and error
                // path below dismisses it before showing anything else.
                dialog = ProgressDialog.show(getContext(), "", getResources().getString(R.string.process), true);

                mDatabase = FirebaseDatabase.getInstance().getReference();
                // Reads the club record stored under the current user's id in users_clube.
                mDatabase.child("users_clube").child(usuario.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        dialog.dismiss();
                        // -1 marks a missing status, so users with no club record are handled like
                        // status 0.
                        int status = -1;
                        if(dataSnapshot.child("status").getValue() != null)
                            status = dataSnapshot.child("status").getValue(Integer.class);

                        // Status values other than -1, 0, 1, 2 and 3 leave the screen as it is
                        // once the progress dialog is gone.
                        if (status == -1 || status == 0){
                            startActivity(new Intent(getContext(), TelaAcesso.class));
                        }else if (status == 1) {
                            startActivity(new Intent(getContext(), TelaCategoria.class));
                        }else if (status == 2) {
                            // Statuses 2 and 3 show non-cancelable messages that must be closed
                            // with OK and open no screen.
                            new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                                    .setMessage(getResources().getString(R.string.descricao133))
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                        }else if (status == 3) {
                            new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                                    .setMessage(getResources().getString(R.string.descricao134))
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        dialog.dismiss();
                        new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                                .setMessage(R.string.descricao15)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                });
            }
        }
    }

    /**
     * Checks the wallet through four reads, each started only inside the success callback of the
     * one before, because each path needs a key from the previous result: users/<id> gives the
     * cpf, carteira_cpf/<cpf> gives the company id, carteira_digital must hold the same email, and
     * empresas gives the name passed to TelaCarteira.
     */
    private void CheckCarteira() {

        if (!Util.verifyConnection(getContext().getApplicationContext())) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
            refresh.setRefreshing(false);
        }else {
            dialog = ProgressDialog.show(getContext(), "", getResources().getString(R.string.process), true);

            mDatabase = FirebaseDatabase.getInstance().getReference();
            // Reads the user's own record to get email, cpf and photo URL.
            mDatabase.child("users").child(usuario.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!dataSnapshot.exists()) {
                        dialog.dismiss();
                        new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                                .setMessage(R.string.descricao15)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    } else {
                        // The email is only compared two reads later, against the wallet record.
                        String email_user = dataSnapshot.child("email").getValue(String.class);
                        String id_cpf = null, url_photo = null;
                        if (dataSnapshot.child("cpf").getValue() != null)
                            id_cpf = dataSnapshot.child("cpf").getValue(String.class);

                        if (dataSnapshot.child("url_photo").getValue() != null)
                            url_photo = dataSnapshot.child("url_photo").getValue(String.class);

                        // The cpf is tested before the photo, so a record missing both shows the
                        // descricao136 message; both branches open TelaConta after OK so the user
                        // can complete the account.
                        if (id_cpf == null) {
                            dialog.dismiss();
                            new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                                    .setMessage(getResources().getString(R.string.descricao136))
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(getContext(), TelaConta.class));
                                        }
                                    }).show();
                        } else if (url_photo == null) {
                            dialog.dismiss();
                            new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                                    .setMessage(getResources().getString(R.string.descricao138))
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(getContext(), TelaConta.class));
                                        }
                                    }).show();
                        } else {

                            // The anonymous listener below can capture only effectively final
                            // locals, and id_cpf is assigned more than once, so a final copy is
                            // made.
                            final String finalCpf = id_cpf;
                            mDatabase.child("carteira_cpf").child(finalCpf).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (!dataSnapshot.exists()) {
                                        dialog.dismiss();
                                        new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                                                .setMessage(getResources().getString(R.string.descricao135))
                                                .setCancelable(false)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }).show();
                                    } else {
                                        // getKey returns this location's last path segment, so
                                        // id_user holds the same string as finalCpf.
                                        final String id_user = dataSnapshot.getKey();
                                        // The company id read here selects both the wallet branch
                                        // and the company record read below.
                                        final String id_empresa = dataSnapshot.child("id_empresa").getValue(String.class);

                                        // Reads carteira_digital/<company id>/<key>, whose email
                                        // must match the user's own email.
                                        mDatabase.child("carteira_digital").child(id_empresa).child(id_user).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {

                                                String email_compare = dataSnapshot.child("email").getValue(String.class);

                                                // A user or wallet record without an email simply
                                                // fails the match and shows the not-found message.
                                                if (email_user == null || !email_user.equals(email_compare)) {
                                                    dialog.dismiss();
                                                    new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                                                            .setMessage(getResources().getString(R.string.descricao135))
                                                            .setCancelable(false)
                                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                }
                                                            }).show();
                                                } else {
                                                    // Runs only after the emails match; the company's
                                                    // name is the only value passed to TelaCarteira.
                                                    mDatabase.child("empresas").child(id_empresa).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            // A company record without "nome" yields null, which
                                                            // is still sent as the extra.
                                                            final String nome_empresa = dataSnapshot.child("nome").getValue(String.class);
                                                            // The dialog is dismissed before the new screen
                                                            // starts so it does not stay over this fragment.
                                                            dialog.dismiss();
                                                            Intent i = new Intent(getContext(), TelaCarteira.class);
                                                            i.putExtra("nome_empresa", nome_empresa);
                                                            startActivity(i);
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {
                                                            dialog.dismiss();
                                                            new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                                                                    .setMessage(R.string.descricao15)
                                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                        }
                                                                    })
                                                                    .show();
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                dialog.dismiss();
                                                new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                                                        .setMessage(R.string.descricao15)
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        })
                                                        .show();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    dialog.dismiss();
                                    new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                                            .setMessage(R.string.descricao15)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).show();
                                }
                            });
                        }

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed first read ends the chain here; none of the later reads are
                    // started.
                    dialog.dismiss();
                    new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                            .setMessage(R.string.descricao15)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            });
        }
    }


    @Override
    public void onRefresh() {
        // The same guard used for the first load; when offline the swipe spinner is turned off at
        // once.
        if (!Util.verifyConnection(getContext().getApplicationContext())) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
            refresh.setRefreshing(false);
        }else {
            // A new download replaces the link list and rebuilds mData; printView or onCancelled
            // stops the spinner.
            download1();
        }
    }
}
