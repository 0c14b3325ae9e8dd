/*
 * Shows the signed-in user's messages, read once from the Firebase node mensagens/<id> each time
 * the view is built and on every pull to refresh. The user id comes from the profile JSON stored
 * in Preferencias. Each child becomes a Noticia, then the list is sorted and the shared adapter
 * redrawn, with the empty notice shown when nothing came back. Tapping a row opens TelaNoticia
 * with that Noticia as an extra.
 */
package com.selmerel.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selmerel.R;
import com.selmerel.adapter.NoticiasAdapter;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.Util;
import com.selmerel.interfaces.RecyclerViewOnClickListenerHack;
import com.selmerel.modal.Noticia;
import com.selmerel.modal.User;
import com.selmerel.telas.TelaNoticia;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Mensagens do usuário (mensagens/<uid>), da mais nova para a mais antiga, nas linhas das notícias.
 */
public class MensagensFragment extends Fragment implements RecyclerViewOnClickListenerHack, SwipeRefreshLayout.OnRefreshListener {

    /**
     * The adapter holds this same list, so the screen is updated by clearing and refilling it in
     * place and then calling notifyDataSetChanged.
     */
    private List<Noticia> mList = new ArrayList<>(); //Mensagens baixadas do servidor
    private RecyclerView recyclerview;
    private NoticiasAdapter adapter;
    private TextView nenhum;
    private SwipeRefreshLayout refresh;
    /**
     * Parses the stored profile JSON back into a User.
     */
    private Gson gson = new Gson();

    public MensagensFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Infla o Layout (o mesmo da tela inicial: lista, atualizar e aviso de vazio)
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        //Inicialização
        nenhum = v.findViewById(R.id.info_problemas);
        recyclerview = v.findViewById(R.id.rv_problemas);
        refresh = v.findViewById(R.id.swipeRefreshLayout);
        refresh.setColorSchemeResources(R.color.colorPrimary);
        refresh.setOnRefreshListener(this);

        // The layout manager is set before the adapter is built because NoticiasAdapter attaches
        // its scroll listener only when it finds a LinearLayoutManager. No OnLoadMoreListener is
        // set here, so reaching the end requests nothing more.
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NoticiasAdapter(getActivity(), mList, recyclerview);
        adapter.setRecyclerViewOnClickListenerHack(this);
        recyclerview.setAdapter(adapter);

        //Baixa as mensagens a cada abertura
        refresh.setRefreshing(true);
        // Called directly because setRefreshing(true) does not invoke the refresh listener.
        onRefresh();

        return v;
    }

    @Override
    public void onRefresh() {
        // Without a connection, only a short notice is shown and the spinner stops; the current
        // list stays as it was.
        if (!Util.verifyConnection(getContext().getApplicationContext())) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
            refresh.setRefreshing(false);
        } else {
            download();
        }
    }

    private void download() {

        // The key is the literal string "Preferencias.PREF_KEY_PERFIL", which must match the key
        // the profile was saved under. The profile's id becomes the Firebase child key.
        User usuario = gson.fromJson(Preferencias.getPrefString(getContext(), "Preferencias.PREF_KEY_PERFIL"), User.class);

        // addListenerForSingleValueEvent reads once and then detaches, so server changes do not
        // reach the list until the next refresh.
        FirebaseDatabase.getInstance().getReference().child("mensagens").child(usuario.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cleared before refilling, so repeated refreshes do not duplicate entries.
                mList.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Noticia mensagem = new Noticia();
                    mensagem.setKey(snapshot.getKey());
                    mensagem.setTitle(snapshot.child("title").getValue(String.class));
                    mensagem.setDescricao(snapshot.child("body").getValue(String.class));
                    // Sorting orders the messages by this value, newest first.
                    mensagem.setTimestamp(snapshot.child("created_timestamp").getValue(Long.class));
                    mList.add(mensagem);
                }
                //Mais nova primeiro
                Collections.sort(mList);
                adapter.notifyDataSetChanged();

                //Nenhuma mensagem: mostra o aviso no lugar da lista
                nenhum.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
                // The list and the empty notice are always set opposite each other, so exactly one
                // of them is visible.
                recyclerview.setVisibility(mList.size() == 0 ? View.GONE : View.VISIBLE);
                refresh.setRefreshing(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read, the spinner stops and a dialog appears, and the list keeps
                // what it had.
                refresh.setRefreshing(false);
                new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                        .setMessage(R.string.descricao15)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // OK only closes the dialog.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show(); // Mostra os erros ao usuário
            }
        });
    }

    @Override
    public void onClickListener(View view, int position) {
        Intent it = new Intent(getContext(), TelaNoticia.class);
        // Noticia is Serializable, which lets it travel as an Intent extra. position indexes
        // mList, the same list the adapter shows.
        it.putExtra("noticia", mList.get(position));
        startActivity(it);
    }
}
