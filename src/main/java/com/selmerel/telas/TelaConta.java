/*
 * Lets the signed-in user edit the stored profile (name, CPF, phone, street, number, district,
 * city) and photo, and writes it to users/<id> in the Realtime Database. onCreate parses the
 * profile JSON kept in preferences into usuario and fills the fields. Tapping the photo opens a
 * picker, and onActivityResult uploads the chosen image to Storage, keeping its download URL in
 * url_photo. Tapping the button runs Check, which validates and then calls Salvar. The local
 * profile is rewritten and the screen closed only after the database confirms the write, so a new
 * photo URL reaches the database only through a later save.
 */
package com.selmerel.telas;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.selmerel.R;
import com.selmerel.extras.Mask;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.Util;
import com.selmerel.extras.Validar;
import com.selmerel.modal.User;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class TelaConta extends AppCompatActivity {

    //Retorno da galeria
    final static private int REQUEST_FOTO = 1;
    //PROGRESS DIALOG
    private static ProgressDialog dialog;

    //Conversor JSON
    private Gson gson = new Gson();

    //Banco de dados
    private DatabaseReference mDatabase;

    //DADOS SOBRE USUÁRIO
    private User usuario;
    //Endereço da foto enviada
    private String url_photo;

    //Proprios da tela
    private ImageView imagem;
    /**
     * Each of these fields maps to one key under users/<id> in Salvar and to one setter on usuario
     * after a successful save.
     */
    private EditText nome, cpf, telefone, rua, numero, bairro, cidade;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_conta);

        //Instancia os campos da tela
        imagem = findViewById(R.id.photo);
        nome = findViewById(R.id.nome);
        cpf = findViewById(R.id.cpf);
        telefone = findViewById(R.id.telefone);
        rua = findViewById(R.id.rua);
        numero = findViewById(R.id.numero);
        bairro = findViewById(R.id.bairro);
        cidade = findViewById(R.id.cidade);
        mButton = findViewById(R.id.next);

        //Cria a mascara para o campo
        cpf.addTextChangedListener(Mask.insert(Mask.CPF_MASK, cpf));

        //Dados do usuário
        final String profile = Preferencias.getPrefString(TelaConta.this, "Preferencias.PREF_KEY_PERFIL");
        // The profile is the JSON saved under this same key after sign-in; usuario supplies the id
        // used for both the database path and the Storage file name.
        usuario = gson.fromJson(profile, User.class);
        // url_photo starts as the saved URL, so saving without picking a new photo writes the same
        // URL back.
        url_photo = usuario.getUrl_photo();

        nome.setText(usuario.getNome());
        cpf.setText(usuario.getCpf());
        telefone.setText(usuario.getTelefone());
        rua.setText(usuario.getRua());
        numero.setText(usuario.getNumero());
        bairro.setText(usuario.getBairro());
        cidade.setText(usuario.getCidade());

        // user_default shows while the image loads and stays if the URL fails to load.
        Picasso.with(TelaConta.this)
                .load(url_photo)
                .error(R.drawable.user_default)
                .placeholder(R.drawable.user_default)
                .into(imagem);

        //Escolhe a foto entre as imagens do aparelho
        imagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_FOTO);
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Check();
            }
        });
    }

    //================================================================
    //= VERIFICA OS CAMPOS E A CONEXÃO ANTES DE SALVAR               =
    //================================================================
    private void Check() {
        //Oculta o keyboard
        Util.hideSoftKeyboard(TelaConta.this);

        //Pega apenas os números do CPF
        final String cpf_aux = cpf.getText().toString().replaceAll("[^\\d]", "");

        // Checks run in order and stop at the first failure (connection, empty name, empty CPF,
        // invalid CPF), so each tap shows at most one error.
        if (Util.verifyConnection(getApplicationContext()) == false) {
            Snackbar.make(TelaConta.this.findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
        } else if (nome.length() < 1) {
            nome.setError(getResources().getString(R.string.campo_invalido));
        } else if (cpf_aux.length() < 1) {
            cpf.setError(getResources().getString(R.string.campo_invalido));
        } else if (Validar.CPF(cpf_aux) == false) {
            cpf.setError(getResources().getString(R.string.cpf_invalido));
        } else {
            // Salvar gets the digits-only CPF, so both the database and the local profile store it
            // without the mask.
            Salvar(cpf_aux);
        }
    }

    //================================================================
    //= GRAVA OS DADOS EM users/<uid>                                =
    //================================================================
    private void Salvar(final String cpf_aux) {
        // The indeterminate dialog blocks input until the completion listener dismisses it, on
        // success or error.
        dialog = ProgressDialog.show(TelaConta.this, "", getResources().getString(R.string.process), true);

        // Every key is a full path from the root under /users/<id>/, so updateChildren writes just
        // these children together and leaves the user's other children as they are.
        String caminho = "/users/" + usuario.getId() + "/";
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(caminho + "nome", nome.getText().toString());
        childUpdates.put(caminho + "cpf", cpf_aux);
        childUpdates.put(caminho + "telefone", telefone.getText().toString());
        childUpdates.put(caminho + "rua", rua.getText().toString());
        childUpdates.put(caminho + "numero", numero.getText().toString());
        childUpdates.put(caminho + "bairro", bairro.getText().toString());
        childUpdates.put(caminho + "cidade", cidade.getText().toString());
        // With no URL the key is left out, so an existing stored url_photo is not overwritten with
        // null.
        if (url_photo != null)
            childUpdates.put(caminho + "url_photo", url_photo);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                dialog.dismiss();

                // On error nothing local changes and the screen stays open with the typed values,
                // so the user can tap again.
                if (databaseError != null) {
                    Snackbar.make(TelaConta.this.findViewById(android.R.id.content), R.string.descricao118, Snackbar.LENGTH_SHORT).show();
                } else {
                    //Atualiza os dados do usuário no APP
                    usuario.setNome(nome.getText().toString());
                    // The local copy takes the same values that were sent, including the
                    // digits-only CPF, keeping preferences in step with users/<id> without reading
                    // it back.
                    usuario.setCpf(cpf_aux);
                    usuario.setTelefone(telefone.getText().toString());
                    usuario.setRua(rua.getText().toString());
                    usuario.setNumero(numero.getText().toString());
                    usuario.setBairro(bairro.getText().toString());
                    usuario.setCidade(cidade.getText().toString());
                    usuario.setUrl_photo(url_photo);
                    // Re-serializing the whole object under the key read in onCreate keeps every
                    // field TelaLogin stored, such as id and email; finish runs only after this
                    // save.
                    Preferencias.savePref(TelaConta.this, "Preferencias.PREF_KEY_PERFIL", gson.toJson(usuario));
                    finish();
                }
            }
        });
    }

    //================================================================
    //= ENVIA A FOTO ESCOLHIDA PARA O STORAGE                        =
    //================================================================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled picker and a result without a URI are all ignored.
        if (requestCode != REQUEST_FOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }

        byte[] bytes;
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The picked content is copied into memory 8192 bytes at a time; the bytes are
            // uploaded exactly as read, with no re-encoding.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            bytes = out.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure opening or reading the content shows the error and returns before the
            // dialog appears, so no upload starts.
            Snackbar.make(TelaConta.this.findViewById(android.R.id.content), R.string.descricao118, Snackbar.LENGTH_SHORT).show();
            return;
        }

        dialog = ProgressDialog.show(TelaConta.this, "", getResources().getString(R.string.process), true);

        // The object name depends only on the user id, so every new photo is written to the same
        // users/<id>.jpg path.
        final StorageReference foto = FirebaseStorage.getInstance().getReference().child("users/" + usuario.getId() + ".jpg");
        // continueWithTask chains the upload into the download-URL request; a failed upload
        // rethrows its exception, so getDownloadUrl is not called and the final task fails.
        foto.putBytes(bytes).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return foto.getDownloadUrl();
            }
        }).addOnCompleteListener(this, new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                dialog.dismiss();

                // Failure of either step, upload or URL lookup, ends up here with the same
                // message.
                if (!task.isSuccessful()) {
                    Snackbar.make(TelaConta.this.findViewById(android.R.id.content), R.string.descricao118, Snackbar.LENGTH_SHORT).show();
                } else {
                    //Guarda o endereço para salvar com os outros dados
                    url_photo = task.getResult().toString();
                    // The new URL is only kept in url_photo and displayed; it reaches users/<id>
                    // and the profile when the user saves afterwards.
                    Picasso.with(TelaConta.this)
                            .load(url_photo)
                            .error(R.drawable.user_default)
                            .placeholder(R.drawable.user_default)
                            .into(imagem);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts like Back; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
