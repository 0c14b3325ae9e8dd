/*
 * Checks a code the user types against the one stored for the signed-in user and, on a match,
 * records an access request built from the Intent's extras. A tap flows onClickButton → Check →
 * ReadCode → SaveRequest, and each step runs only if the one before passed. The progress dialog
 * opened in ReadCode stays up across both asynchronous database calls until a mismatch, a
 * cancelled read or the write's completion dismisses it. mDatabase is set in ReadCode and reused
 * by SaveRequest, so SaveRequest depends on ReadCode having run first.
 */
package com.selmerel.telas;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selmerel.R;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.Util;
import com.selmerel.modal.User;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class TelaValidar extends AppCompatActivity {

    //Impede múltiplos cliques
    private long lastClickTime = 0;
    //PROGRESS DIALOG
    private static ProgressDialog dialog;

    //Conversor JSON
    private Gson gson = new Gson();

    //Banco de dados
    private DatabaseReference mDatabase;

    //Proprios da tela
    private EditText codigo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_validar);

        //Campo do código recebido por SMS
        codigo = findViewById(R.id.codigo);
    }


    //Ao clicar em = VALIDAR =
    public void onClickButton(View v){
        // Taps less than 1000 ms after the last accepted one are dropped: after an accepted tap at
        // 5000 ms of uptime, a tap at 5600 ms returns here and one at 6100 ms goes through.
        // Dropped taps don't move lastClickTime, so rapid tapping can't stretch the wait.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }

        //Grava tempo clicado
        lastClickTime = SystemClock.elapsedRealtime();

        //Verifica Informações
        Check();
    }


    //================================================================
    //= VERIFICA O CAMPO E A CONEXÃO                                 =
    //================================================================
    private void Check() {
        //Oculta o keyboard
        Util.hideSoftKeyboard(TelaValidar.this);

        // The connection is tested before the field, so with no network the snackbar shows even
        // when the code is empty.
        if(Util.verifyConnection(getApplicationContext()) == false)
        {
            Snackbar.make(TelaValidar.this.findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
        }
        else if(codigo.length() < 1)
        {
            // Only an empty field is refused here; a field of spaces passes this check and then
            // fails the comparison, because the typed code is trimmed first.
            codigo.setError(getResources().getString(R.string.campo_invalido));
        }
        else {
            ReadCode();
        }
    }

    //================================================================
    //= COMPARA COM O CÓDIGO GRAVADO EM users_sms/<uid>/code         =
    //================================================================
    private void ReadCode() {
        dialog = ProgressDialog.show(TelaValidar.this, "", getResources().getString(R.string.process), true);

        //Pega os dados da memória do usuário
        String profile = Preferencias.getPrefString(TelaValidar.this, "Preferencias.PREF_KEY_PERFIL");
        // The profile is Gson JSON of a User; its id selects the users_sms node here and the
        // users_clube node in SaveRequest.
        final User user = gson.fromJson(profile, User.class);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Reads the code once and keeps no listener. A stored 4821 comes back as a number, and
        // String.valueOf turns it into "4821", which matches a typed " 4821 " after trimming.
        mDatabase.child("users_sms").child(user.getId()).child("code").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //O código é gravado como número: compara como texto
                if (!String.valueOf(dataSnapshot.getValue()).equals(codigo.getText().toString().trim())) {
                    dialog.dismiss();
                    codigo.setError(getResources().getString(R.string.codigo_invalido));
                } else {
                    // On a match the dialog stays open; SaveRequest dismisses it when its write
                    // completes.
                    SaveRequest(user.getId());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                dialog.dismiss();
                Snackbar.make(TelaValidar.this.findViewById(android.R.id.content), R.string.descricao15, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    //================================================================
    //= GRAVA O PEDIDO DE ACESSO (status 2: em análise)              =
    //================================================================
    private void SaveRequest(String uid) {
        Bundle extras = getIntent().getExtras();

        Map<String, Object> values = new HashMap<>();
        values.put("titular", extras.getBoolean("titular"));
        values.put("titulo", extras.getString("titulo"));
        values.put("nome_titular", extras.getString("nome_titular"));
        values.put("nome_dependente", extras.getString("nome_dependente"));
        values.put("cpf", extras.getString("cpf"));
        values.put("phone", extras.getString("phone"));
        values.put("status", 2);

        Map<String, Object> childUpdates = new HashMap<>();
        // updateChildren sets the value at each path, so this replaces the whole users_clube/<uid>
        // node rather than merging into it.
        childUpdates.put("/users_clube/" + uid, values);

        mDatabase.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                dialog.dismiss();

                // On error the activity stays open, so the user can tap again, and that tap reads
                // the code afresh.
                if (databaseError != null) {
                    Snackbar.make(TelaValidar.this.findViewById(android.R.id.content), R.string.descricao118, Snackbar.LENGTH_SHORT).show();
                } else {
                    //Avisa a TelaAcesso para fechar também
                    setResult(RESULT_OK);
                    // RESULT_OK reaches the caller only if this screen was started for a result.
                    finish();
                }
            }
        });
    }
}
