/*
 * Files a user report with description, address and a city chosen from the coverage list, and
 * stores it at manifestacoes/<protocol>. onCreate fills the spinner from cobertura in the same
 * order as the list. Check validates the connection and the two text fields, then Enviar builds
 * the record from the stored profile's id and the selected city. The write is a single
 * updateChildren call. On success a dialog that can only be closed with OK shows the protocol and
 * then closes the screen.
 */
package com.selmerel.telas;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selmerel.R;
import com.selmerel.extras.AplicationID;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.Util;
import com.selmerel.modal.User;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelaRelatar extends AppCompatActivity {

    //PROGRESS DIALOG
    private static ProgressDialog dialog;

    //Conversor JSON
    private Gson gson = new Gson();

    //Banco de dados
    private DatabaseReference mDatabase;

    //Cidades atendidas
    private List<AplicationID.City> cobertura;

    //Proprios da tela
    private EditText descricao;
    private EditText endereco;
    /**
     * Spinner positions match indexes in cobertura, which Enviar relies on to find the chosen
     * city.
     */
    private Spinner cidade;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_relatar);

        descricao = findViewById(R.id.descricao);
        endereco = findViewById(R.id.endereco);
        cidade = findViewById(R.id.cidade);
        mButton = findViewById(R.id.next);

        //Lista as cidades atendidas como "cidade - uf"
        cobertura = AplicationID.getCity(TelaRelatar.this).getCobertura();
        // Entries are built in the same order as cobertura, each as "<city> - <uf>".
        List<String> nomes = new ArrayList<>();
        for (AplicationID.City city : cobertura) {
            nomes.add(city.getCity() + " - " + city.getUf());
        }
        cidade.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, nomes));

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Check();
            }
        });
    }

    //================================================================
    //= VERIFICA A CONEXÃO E OS CAMPOS ANTES DE ENVIAR               =
    //================================================================
    private void Check() {
        //Oculta o keyboard
        Util.hideSoftKeyboard(TelaRelatar.this);

        // Checks stop at the first failure: connection, then empty description, then empty
        // address.
        if (Util.verifyConnection(getApplicationContext()) == false) {
            Snackbar.make(TelaRelatar.this.findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
        } else if (descricao.length() < 1) {
            descricao.setError(getResources().getString(R.string.campo_invalido));
        } else if (endereco.length() < 1) {
            endereco.setError(getResources().getString(R.string.campo_invalido));
        } else {
            Enviar();
        }
    }

    //================================================================
    //= GRAVA A MANIFESTAÇÃO; A CHAVE É O PROTOCOLO                  =
    //================================================================
    private void Enviar() {
        //Abre a tela de aguarde...
        dialog = ProgressDialog.show(TelaRelatar.this, "", getResources().getString(R.string.process), true);

        //Pega os dados da memória do usuário
        final String profile = Preferencias.getPrefString(TelaRelatar.this, "Preferencias.PREF_KEY_PERFIL");
        // The stored profile is used only for the user id placed in the record.
        final User user = gson.fromJson(profile, User.class);

        // The spinner position is used as an index into cobertura, since both lists have the same
        // order.
        AplicationID.City city = cobertura.get(cidade.getSelectedItemPosition());
        // The same protocol value is the database key and the number shown to the user, so the
        // shown number finds the record.
        final String protocolo = Util.getChaveRegistro();

        Map<String, Object> values = new HashMap<>();
        values.put("id_user", user.getId());
        values.put("descricao", descricao.getText().toString());
        values.put("endereco", endereco.getText().toString());
        values.put("cidade", city.getCity());
        values.put("uf", city.getUf());
        // The timestamp comes from the device clock in milliseconds, not from the server.
        values.put("created_timestamp", System.currentTimeMillis());

        Map<String, Object> childUpdates = new HashMap<>();
        // The whole map is one value at this path, so the write replaces anything already stored
        // under that protocol key.
        childUpdates.put("/manifestacoes/" + protocolo, values);
        mDatabase = FirebaseDatabase.getInstance().getReference();

        mDatabase.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                //Deve fechar o PROCESS
                dialog.dismiss();

                // On error the form keeps its contents, so the user can send again, and that
                // attempt gets a new protocol.
                if (databaseError != null) {
                    //Se ocorrer erro avisa o usuário
                    Snackbar.make(TelaRelatar.this.findViewById(android.R.id.content), R.string.descricao118, Snackbar.LENGTH_SHORT).show();
                } else {
                    //Mostra o protocolo e fecha a tela
                    new AlertDialog.Builder(TelaRelatar.this, R.style.AppCompatAlertDialogStyle)
                            .setMessage(getResources().getString(R.string.protocolo, protocolo))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                // The dialog parameter here is the alert, not the static progress
                                // field; as the alert cannot be cancelled, only OK closes the
                                // screen.
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                }
            }
        });
    }
}
