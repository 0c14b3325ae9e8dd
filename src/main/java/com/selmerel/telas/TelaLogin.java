/*
 * Control runs onCreate, then Check to validate the fields, then Entrar to sign in, then
 * CarregarPerfil to read users/<uid> once, and finally abrirPrincipal. CarregarPerfil writes two
 * preferences: the profile JSON, which the account, e-mail and report screens read, and the
 * logged-in flag that onCreate tests on later launches. The progress dialog opened in Entrar stays
 * up until the profile read finishes or the sign-in fails.
 */
package com.selmerel.telas;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

/**
 * The launcher: a signed-in user goes straight to MainActivity; otherwise e-mail and password sign
 * in through Firebase Auth, and the user's record is stored as the profile.
 */
public class TelaLogin extends AppCompatActivity {

    private static ProgressDialog dialog;

    private EditText email;
    private EditText senha;
    /**
     * Gson converts both ways here: it turns the raw snapshot value into a User and that User into
     * the stored profile JSON.
     */
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is tested before setContentView, so a launch that is already logged in never
        // inflates the form; return stops the rest of onCreate on a finishing activity.
        if (Preferencias.getPrefBoolean(getApplicationContext(), "Preferencias.PREF_KEY_LOGADO")) {
            abrirPrincipal();
            return;
        }

        setContentView(R.layout.activity_tela_login);
        email = findViewById(R.id.email);
        senha = findViewById(R.id.senha);
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Check();
            }
        });
    }

    private void Check() {
        Util.hideSoftKeyboard(TelaLogin.this);

        // Checks stop at the first failure: connection, then empty e-mail, then empty password.
        if (!Util.verifyConnection(getApplicationContext())) {
            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
        } else if (email.length() < 1) {
            email.setError(getResources().getString(R.string.campo_invalido));
        } else if (senha.length() < 1) {
            senha.setError(getResources().getString(R.string.campo_invalido));
        } else {
            Entrar();
        }
    }

    private void Entrar() {
        dialog = ProgressDialog.show(TelaLogin.this, "", getResources().getString(R.string.process), true);

        // The e-mail is trimmed but the password is sent exactly as typed, so spaces in it count.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email.getText().toString().trim(), senha.getText().toString())
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Every sign-in failure shows the same login_invalido message; the dialog
                        // is dismissed here because on success it stays up until the profile is
                        // read.
                        if (!task.isSuccessful()) {
                            dialog.dismiss();
                            Snackbar.make(findViewById(android.R.id.content), R.string.login_invalido, Snackbar.LENGTH_LONG).show();
                        } else {
                            CarregarPerfil(task.getResult().getUser());
                        }
                    }
                });
    }

    //Lê users/<uid> uma vez e guarda o perfil no app
    private void CarregarPerfil(final FirebaseUser firebaseUser) {
        FirebaseDatabase.getInstance().getReference().child("users").child(firebaseUser.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        dialog.dismiss();
                        // The snapshot value (maps and primitives) goes through JSON so Gson can
                        // fill User by field name; a missing node serializes to "null" and parses
                        // to a null User.
                        User usuario = gson.fromJson(gson.toJson(dataSnapshot.getValue()), User.class);
                        if (usuario == null) {
                            // A user with no users/<uid> node still gets an empty profile, so
                            // later screens always find one after sign-in.
                            usuario = new User();
                        }
                        // Id and e-mail always come from the Auth user and override whatever the
                        // node held.
                        usuario.setId(firebaseUser.getUid());
                        usuario.setEmail(firebaseUser.getEmail());

                        // The profile is saved before the flag, and both are saved before the next
                        // screen opens, so MainActivity never starts with the flag set and no
                        // profile.
                        Preferencias.savePref(getApplicationContext(), "Preferencias.PREF_KEY_PERFIL", gson.toJson(usuario));
                        Preferencias.savePref(getApplicationContext(), "Preferencias.PREF_KEY_LOGADO", true);
                        abrirPrincipal();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a cancelled read nothing is saved and the flag stays false, so the
                        // next launch shows the form again even though Auth is signed in.
                        dialog.dismiss();
                        Snackbar.make(findViewById(android.R.id.content), R.string.descricao15, Snackbar.LENGTH_SHORT).show();
                    }
                });
    }

    private void abrirPrincipal() {
        startActivity(new Intent(TelaLogin.this, MainActivity.class));
        // finish removes this screen from the back stack, so Back from MainActivity does not
        // return to the login.
        finish();
    }
}
