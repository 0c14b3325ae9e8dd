/*
 * Shows the signed-in user's name, email and photo, and offers rows that open account screens, a
 * site link and logout. The profile is a User stored as JSON in preferences. updateProfile
 * attaches a Firebase listener on users/<id> that rebuilds the User from child fields, stores it
 * and calls updateView. updateView reads that preference and loads the photo with Picasso, caching
 * the loaded bitmap as Base64. Sair removes this device's token entry, detaches the listener,
 * clears the stored session, unsubscribes from the city topics, signs out and opens the login
 * screen with the task cleared.
 */
package com.selmerel.telas;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selmerel.R;
import com.selmerel.extras.AplicationID;
import com.selmerel.extras.ImageBase64;
import com.selmerel.extras.Preferencias;
import com.selmerel.modal.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class TelaAjustes extends AppCompatActivity {

    //DATABASE FIREBASE
    private DatabaseReference mDatabase;


    //Objetos da tela
    private RelativeLayout RelPerfil,RelEmail,RelSenha,RelPolitica,RelSuporte,RelSair,RelVersao;
    private TextView nome,versao;
    private TextView email;
    private ImageView imagem;
    private AlertDialog mAlertDialog;

    //DADOS SOBRE USUÁRIO
    private User usuario;

    //PROGRESS DIALOG
    private static ProgressDialog dialog;


    //Conversor JSON
    private Gson gson = new Gson();

    //Ouvinte do nó do usuário, removido ao sair e ao fechar a tela
    private ValueEventListener userListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_ajustes);

        //Instancia os campos da tela
        imagem = findViewById(R.id.photo);
        nome = findViewById(R.id.nome);
        email = findViewById(R.id.email);
        versao = findViewById(R.id.versao);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);  // Get the current year.
        // The label combines the device's current year, formatted into the versao string resource,
        // with a fixed version text.
        versao.setText(getResources().getString(R.string.versao,String.valueOf(year)) + " - versão: 1.9");



        //Instancia Objetos
        RelPerfil = findViewById(R.id.alterar_imagem);
        // Each row below opens its own screen; onResume later redraws the profile from preferences
        // when the user comes back.
        RelPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TelaAjustes.this, TelaConta.class));
            }
        });

        RelEmail = findViewById(R.id.relative_email);
        RelEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TelaAjustes.this, TelaEmail.class));
            }
        });


        RelSenha = findViewById(R.id.relative1_senha);
        RelSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TelaAjustes.this, TelaSenha.class));
            }
        });


        RelPolitica = findViewById(R.id.relative_politica);
        RelPolitica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TelaAjustes.this, TelaPrivacidade.class));
            }
        });


        RelSuporte = findViewById(R.id.relative_suporte);
        RelSuporte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TelaAjustes.this, TelaSuporte.class));
            }
        });


        RelSair = findViewById(R.id.relative_sair);
        RelSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the positive button runs Sair; the negative button just dismisses the
                // dialog.
                new AlertDialog.Builder(TelaAjustes.this, R.style.AppCompatAlertDialogStyle)
                        .setMessage(R.string.mensagem_sair)
                        .setPositiveButton(R.string.sair2,new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Sair();
                            }
                        })
                        .setNegativeButton(R.string.voltar, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Não faz nada. Fecha a janela.
                            }
                        })
                        .show();

            }
        });

        //Site do desenvolvedor
        RelVersao = findViewById(R.id.relative_versao);
        RelVersao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a fixed web address in whichever app handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example"));
                startActivity(intent);
            }
        });



        //Carrega dados do Firebase e atualiza os dados
        updateProfile();


    }

    @Override
    public void onResume() {
        super.onResume();
        //Atualiza os dados quando voltar para a mesma tela
        updateView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is detached from the node of the user parsed most recently into usuario.
        FirebaseDatabase.getInstance().getReference().child("users").child(usuario.getId()).removeEventListener(userListener);
    }

    //-----------------------------------
    //- Pega os dados da memória do App
    //- Metodo que pega os dados do app
    private void updateView(){

        final String profile = Preferencias.getPrefString(TelaAjustes.this, "Preferencias.PREF_KEY_PERFIL");
        // usuario is replaced with a new parse of the stored JSON on every call.
        usuario = gson.fromJson(profile,User.class);

        // A null name or email leaves whatever text the view already shows.
        if(usuario.getNome() != null)
        nome.setText(usuario.getNome());

        if(usuario.getEmail() != null)
        email.setText(usuario.getEmail());

        //------------------------------------------------------------------
        //Atualiza os dados
        Drawable error = getResources().getDrawable(R.drawable.user_default);
        //Recupera a imagem da memória
        String photo = Preferencias.getPrefString(TelaAjustes.this, "Preferencias.PREF_KEY_IMAGEM");

        // A cached Base64 image, if any, is decoded and used as both placeholder and error image,
        // so the last photo shows while the network load runs or when it fails; an empty string
        // keeps the default drawable.
        if(!photo.equals("")) {
            Bitmap bmp = ImageBase64.decodeBase64(photo);
            error = new BitmapDrawable(getResources(), bmp);
        }

        // The photo is loaded from url_photo; on success the shown bitmap is saved as a
        // quality-100 JPEG in Base64 to serve as the next placeholder.
        Picasso.with(TelaAjustes.this)
                .load(usuario.getUrl_photo())
                .error(error)
                .placeholder(error)
                .into(imagem,new Callback() {
                    @Override
                    public void onSuccess() {

                        try {

                            //Salva a imagem na memória do APP
                            String photo_base64 = ImageBase64.encodeToBase64(((BitmapDrawable)imagem.getDrawable()).getBitmap(), Bitmap.CompressFormat.JPEG, 100);
                            Preferencias.savePref(TelaAjustes.this,"Preferencias.PREF_KEY_IMAGEM",photo_base64);
                        }catch (Exception ex){
                            // The drawable cast or the encoding can throw; the stack trace is
                            // printed and the old cached image stays.
                            ex.printStackTrace();
                        }


                    }

                    @Override
                    public void onError() {
                    }
                });

    }

    //ATUALIZA O PERFIL DA PAGINA
    private void updateProfile() {

        //Dados do usuário
        final String profile = Preferencias.getPrefString(TelaAjustes.this, "Preferencias.PREF_KEY_PERFIL");
        // The stored profile is parsed first so the listener path and the rebuilt User can use its
        // id.
        usuario = gson.fromJson(profile,User.class);

        // A ValueEventListener fires once with the node's current data and again on each later
        // change.
        userListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Lê os dados do usuário e atualiza a tela

                String nome = null, cpf = null, rua = null, numero = null, bairro = null, cidade = null, email = null, photo = null, phone = null;

                // Notifications count as on when the notificacao child is absent.
                boolean status = true;

                if(snapshot.child("nome").getValue() != null)
                    nome =  snapshot.child("nome").getValue(String.class);

                if(snapshot.child("cpf").getValue() != null)
                    cpf =  snapshot.child("cpf").getValue(String.class);

                if(snapshot.child("rua").getValue() != null)
                    rua =  snapshot.child("rua").getValue(String.class);

                if(snapshot.child("numero").getValue() != null)
                    numero =  snapshot.child("numero").getValue(String.class);

                if(snapshot.child("bairro").getValue() != null)
                    bairro =  snapshot.child("bairro").getValue(String.class);

                if(snapshot.child("cidade").getValue() != null)
                    cidade =  snapshot.child("cidade").getValue(String.class);

                if(snapshot.child("telefone").getValue() != null)
                    phone =  snapshot.child("telefone").getValue(String.class);

                if(snapshot.child("email").getValue() != null)
                    email =  snapshot.child("email").getValue(String.class);

                if(snapshot.child("notificacao").getValue() != null)
                    status =  snapshot.child("notificacao").getValue(Boolean.class);


                //PEGA A FOTO DO USUÁRIO OK
                if(snapshot.child("url_photo").getValue() != null)
                    photo =  snapshot.child("url_photo").getValue(String.class);


                // The stored profile is rebuilt from the snapshot alone: any missing child becomes
                // null and replaces the value stored before. For example, a node without cidade
                // leaves cidade null in preferences.
                User user = new User();
                user.setId(usuario.getId());
                user.setNome(nome);
                user.setCpf(cpf);
                user.setRua(rua);
                user.setNumero(numero);
                user.setBairro(bairro);
                user.setCidade(cidade);
                user.setTelefone(phone);
                user.setEmail(email);
                user.setNotificacao(status);
                user.setUrl_photo(photo);

                // The profile is saved before updateView runs, because updateView reads it back
                // from preferences.
                String profile = gson.toJson(user);

                //Salva os dados do usuário no APP
                Preferencias.savePref(TelaAjustes.this, "Preferencias.PREF_KEY_PERFIL",profile);

                updateView();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        // Attaches the listener; it stays active until onDestroy or Sair removes it.
        FirebaseDatabase.getInstance().getReference().child("users").child(usuario.getId()).addValueEventListener(userListener);

    }


    //************************************************************************
    //* ROTINA DE SAIR (LOGOUT)
    //*
    //***********************************************************************

    private void Sair(){


        // The device token names this device's entry under the user's token list.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Map<String, Object> childUpdates = new HashMap<>();
        // Writing null at a path in updateChildren deletes that entry in the Realtime Database.
        childUpdates.put("/token_municipes/" + usuario.getId() + "/"+refreshedToken, null);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        // The delete is sent without waiting for completion; logout carries on right away.
        mDatabase.updateChildren(childUpdates);
        // The listener is detached before the preferences are cleared, since each callback writes
        // the profile back to preferences.
        mDatabase.child("users").child(usuario.getId()).removeEventListener(userListener);

        //-----------------------------------
        //- Limpa o preferences do app
        Preferencias.savePref(TelaAjustes.this,"Preferencias.PREF_KEY_PERFIL","");
        // The session keys are reset: empty profile, sync data and cached image, and the logged-in
        // flag set to false.
        Preferencias.savePref(TelaAjustes.this,"Preferencias.PREF_KEY_SINCRONIZACAO","");
        Preferencias.savePref(TelaAjustes.this,"Preferencias.PREF_KEY_LOGADO",false);
        Preferencias.savePref(TelaAjustes.this,"Preferencias.PREF_KEY_IMAGEM","");

        //Canal
        FirebaseMessaging.getInstance().unsubscribeFromTopic(AplicationID.getCity(TelaAjustes.this).getFeed_notification());

        //Canal Club
        boolean channel_club= AplicationID.getCity(TelaAjustes.this).getClub();
        // The club topic is unsubscribed only when the current city has the club feature on.
        if(channel_club) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(AplicationID.getCity(TelaAjustes.this).getClub_notification());
        }

        //Dados do firebase
        FirebaseAuth.getInstance().signOut();

        //Redireciona para a tela de LOGIN
        startActivity(new Intent(TelaAjustes.this,TelaLogin.class));
        // finishAffinity closes this activity and those below it in the task, so back from the
        // login screen cannot return to the signed-in screens.
        finishAffinity();
    }

}
