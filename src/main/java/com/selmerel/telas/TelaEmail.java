/*
 * Changes the sign-in e-mail of the current Firebase Auth user, then copies it to
 * users/<id>/email. Check validates the connection and the trimmed address, then calls
 * AlterarEmail. AlterarEmail updates Auth first and writes the database only after Auth succeeds,
 * so a refused change touches neither. The profile in preferences is only read here to get the id;
 * its email field is not rewritten.
 */
package com.selmerel.telas;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.selmerel.R;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.Util;
import com.selmerel.modal.User;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class TelaEmail extends AppCompatActivity {

    //PROGRESS DIALOG
    private static ProgressDialog dialog;

    //Conversor JSON
    private Gson gson = new Gson();

    //Banco de dados
    private DatabaseReference mDatabase;

    //Proprios da tela
    private EditText email;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_email);

        email = findViewById(R.id.email);
        mButton = findViewById(R.id.next);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Check();
            }
        });
    }

    private void Check() {
        //Oculta o keyboard
        Util.hideSoftKeyboard(TelaEmail.this);

        // Trimming keeps leading or trailing spaces from failing the pattern or being stored.
        final String email_aux = email.getText().toString().trim();

        if (Util.verifyConnection(getApplicationContext()) == false) {
            Snackbar.make(TelaEmail.this.findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
        } else if (email_aux.length() < 1 || !Patterns.EMAIL_ADDRESS.matcher(email_aux).matches()) {
            email.setError(getResources().getString(R.string.campo_invalido));
        } else {
            AlterarEmail(email_aux);
        }
    }

    //Altera o e-mail do login e depois o do cadastro em users/<uid>
    private void AlterarEmail(final String email_aux) {
        // One dialog covers both asynchronous steps; it is dismissed on Auth failure or when the
        // database write completes.
        dialog = ProgressDialog.show(TelaEmail.this, "", getResources().getString(R.string.process), true);

        FirebaseAuth.getInstance().getCurrentUser().updateEmail(email_aux)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // When Auth refuses the change, the database write is skipped entirely.
                        if (!task.isSuccessful()) {
                            dialog.dismiss();
                            Snackbar.make(TelaEmail.this.findViewById(android.R.id.content), R.string.email_nao_alterado, Snackbar.LENGTH_LONG).show();
                        } else {
                            // The stored profile is needed only for the user id in the path.
                            final String profile = Preferencias.getPrefString(TelaEmail.this, "Preferencias.PREF_KEY_PERFIL");
                            User usuario = gson.fromJson(profile, User.class);

                            Map<String, Object> childUpdates = new HashMap<>();
                            // A single-key update changes only the email child and leaves the rest
                            // of users/<id> as it is.
                            childUpdates.put("/users/" + usuario.getId() + "/email", email_aux);

                            mDatabase = FirebaseDatabase.getInstance().getReference();
                            mDatabase.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    dialog.dismiss();

                                    // A database error here comes after Auth already accepted the
                                    // new address, so Auth holds the new e-mail while
                                    // users/<id>/email keeps the old one.
                                    if (databaseError != null) {
                                        Snackbar.make(TelaEmail.this.findViewById(android.R.id.content), R.string.descricao118, Snackbar.LENGTH_SHORT).show();
                                    } else {
                                        // The screen closes only when both Auth and the database
                                        // accepted the change.
                                        finish();
                                    }
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar behaves like Back; everything else goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
