/*
 * Shows the signed-in user's card: the photo, a QR code of the CPF digits, the name, e-mail,
 * masked CPF and the company name passed in the intent. The profile is read from a JSON string in
 * preferences and turned into a User with Gson. The photo is then loaded from the user's URL with
 * Picasso, using a copy cached in preferences as base64 as the image shown while loading or on
 * failure. Each successful download replaces that cached copy.
 */
package com.selmerel.telas;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selmerel.R;
import com.selmerel.extras.ImageBase64;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.Util;
import com.selmerel.modal.User;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import net.glxn.qrgen.android.QRCode;

public class TelaCarteira extends AppCompatActivity{

	private User usuario;    private String nome_empresa;
    private ImageView img,qrcode;
    private TextView title,empresa,cpf,email;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_carteira);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// When the intent has no extras, nome_empresa stays null, and that null is what the
        	// empresa field is given.
        	nome_empresa = extras.getString("nome_empresa");
        }
        
        img = findViewById(R.id.photo);
        title = findViewById(R.id.title);
        qrcode = findViewById(R.id.qrcode);
        empresa = findViewById(R.id.empresa);
        cpf = findViewById(R.id.cpf);
        email = findViewById(R.id.email);
        String json = Preferencias.getPrefString(getApplicationContext(), "Preferencias.PREF_KEY_PERFIL");
        // A profile must already be saved under this key, because UpdateView reads usuario's
        // fields with no null check.
        usuario = gson.fromJson(json, User.class);

        UpdateView();
    }



    private void DowloadImage(){
        // The fallback image is the bundled default until a cached base64 photo is found, and then
        // it is the decoded cached photo.
        Drawable err = getResources().getDrawable(R.drawable.user_default);
        String base = Preferencias.getPrefString(getApplicationContext(), "Preferencias.PREF_KEY_IMAGEM");
        if(!base.equals("")) {
            Bitmap bitmap = ImageBase64.decodeBase64(base);
            err = new BitmapDrawable(getResources(), bitmap);
        }
        // The same drawable serves as placeholder and error image, so the last good photo stays on
        // screen when the URL fails to load.
        Picasso.with(this)
                .load(usuario.getUrl_photo())
                .error(err)
                .placeholder(err)
                .into(img, new Callback() {
                    @Override
                    public void onSuccess() {
                        try{
                            // After a successful load, the drawable shown is re-encoded as
                            // full-quality JPEG base64 for the next offline or failed load. Any
                            // failure in the cast, encoding or save is only printed, and the old
                            // cached copy is kept.
                            String base64 = ImageBase64.encodeToBase64(((BitmapDrawable) img.getDrawable()).getBitmap(), Bitmap.CompressFormat.JPEG, 100);
                            Preferencias.savePref(getApplicationContext(), "Preferencias.PREF_KEY_IMAGEM", base64);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    private void UpdateView(){
        DowloadImage();

        // Every non-digit is removed before use, so "123.456.789-09" becomes "12345678909". That
        // digit string is encoded in the QR code and also passed to Util.setMaskCPF for display.
        String cpf_join = usuario.getCpf().replaceAll("[^\\d]", "");
        Bitmap myBitmap = QRCode.from(cpf_join).bitmap();
        qrcode.setImageBitmap(myBitmap);

        title.setText(usuario.getNome());
        empresa.setText(nome_empresa);
        cpf.setText(Util.setMaskCPF(cpf_join));
        email.setText(usuario.getEmail());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
