/*
 * Changes the password of the current Firebase Auth user once the same value has been typed twice.
 * Check validates the connection and the two fields, then AlterarSenha sends the new password and
 * closes the screen on success. Nothing is written to the database or to preferences.
 */
package com.selmerel.telas;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.selmerel.R;
import com.selmerel.extras.Util;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;

public class TelaSenha extends AppCompatActivity {

    //PROGRESS DIALOG
    private static ProgressDialog dialog;

    //Proprios da tela
    private EditText senha;
    private EditText confirmar;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_senha);

        senha = findViewById(R.id.senha);
        confirmar = findViewById(R.id.confirmar);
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
        Util.hideSoftKeyboard(TelaSenha.this);

        // Checks stop at the first failure: connection, empty password, empty confirmation, then a
        // mismatch.
        if (Util.verifyConnection(getApplicationContext()) == false) {
            Snackbar.make(TelaSenha.this.findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
        } else if (senha.length() < 1) {
            senha.setError(getResources().getString(R.string.campo_invalido));
        } else if (confirmar.length() < 1) {
            confirmar.setError(getResources().getString(R.string.campo_invalido));
        } else if (!senha.getText().toString().equals(confirmar.getText().toString())) {
            confirmar.setError(getResources().getString(R.string.senhas_diferentes));
        } else {
            AlterarSenha();
        }
    }

    private void AlterarSenha() {
        dialog = ProgressDialog.show(TelaSenha.this, "", getResources().getString(R.string.process), true);

        // The new password is sent exactly as typed in the first field.
        FirebaseAuth.getInstance().getCurrentUser().updatePassword(senha.getText().toString())
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The dialog is dismissed on both outcomes before the result is handled.
                        dialog.dismiss();

                        // Every failure, whatever its cause, shows the same senha_fraca message
                        // and leaves the screen open.
                        if (!task.isSuccessful()) {
                            //O serviço recusa senhas fracas (menos de 6 caracteres)
                            Snackbar.make(TelaSenha.this.findViewById(android.R.id.content), R.string.senha_fraca, Snackbar.LENGTH_LONG).show();
                        } else {
                            finish();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as Back; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
