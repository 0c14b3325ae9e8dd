/*
 * Shows the details of one partner passed in the launching Intent under the key "parceiro",
 * filling text views, contact rows and a photo from that object. onCreate reads the extra, binds
 * views and click handlers, hides the scroll view, then calls UpdateView, which starts the photo
 * load through DowloadImage and then writes every field and reveals the content. The photo load is
 * asynchronous: Picasso's callback later swaps the progress bar for either the image or the
 * download button, so that button doubles as a retry. Each contact row opens an external app or
 * browser through an ACTION_VIEW Intent built from the partner's stored value.
 */
package com.selmerel.telas;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selmerel.R;
import com.selmerel.extras.Util;
import com.selmerel.modal.Parceiro;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class TelaEmpresa extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private LinearLayout linear_site, linear_instagram, linear_facebook, linear_whatsapp;

    private TextView title, subtitle, endereco, descricao, phone, whatsapp, facebook, site;

    private ProgressBar progress;

    private Button button_atualizar;

    private ImageView img, qrcode;

    private ScrollView scrollView;

    private Parceiro parceiro;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private DatabaseReference mDatabase;

    private Button baixar;

    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_empresa);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The partner arrives as a Serializable extra; every later method reads this field, so
            // the activity expects this extra to be supplied by whoever starts it.
            parceiro = (Parceiro) extras.getSerializable("parceiro");
            setTitle(parceiro.getNome());
        }

        button_atualizar = findViewById(R.id.button_atualizar);
        scrollView = findViewById(R.id.scrollView);
        mSwipeRefreshLayout = findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        img = findViewById(R.id.iv);
        baixar = findViewById(R.id.baixar);

        progress = findViewById(R.id.loading);
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);
        endereco = findViewById(R.id.endereco);
        phone = findViewById(R.id.phone);
        descricao = findViewById(R.id.descricao);
        whatsapp = findViewById(R.id.whatsapp);
        facebook = findViewById(R.id.facebook);
        site = findViewById(R.id.site);
        linear_whatsapp = findViewById(R.id.linearlayout_whatsapp);
        linear_facebook = findViewById(R.id.linearlayout_facebook);
        linear_instagram = findViewById(R.id.linearlayout_instagram);
        linear_site = findViewById(R.id.linearlayout_site);
        // Re-runs DowloadImage, letting the user retry after a failed photo load, since the
        // Picasso onError path is the only one that makes this button visible again.
        baixar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DowloadImage();
            }
        });

        // Hides the content and this button and shows the swipe layout; the content is made
        // visible again only by UpdateView.
        button_atualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.setVisibility(View.GONE);
                button_atualizar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);

            }
        });
        linear_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the raw stored number as the phone parameter of the web link, not the
                // masked text that UpdateView puts in the row.
                Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse("https://api.whatsapp.com/send?1=pt_BR&phone=" + parceiro.getWhatsapp()));
                startActivity(browse);
            }
        });
        linear_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row is visible only when the Facebook value is non-null, and that value is
                // parsed as a whole URI rather than combined with a base address.
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(parceiro.getFacebook()));
                startActivity(browse);
            }
        });
        linear_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(parceiro.getInstagram()));
                startActivity(browse);
            }
        });
        linear_site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(parceiro.getSite()));
                startActivity(browse);
            }
        });
        // Content stays hidden until UpdateView has filled it, so half-filled views are not shown.
        scrollView.setVisibility(View.GONE);

        UpdateView();
    }

    @Override
    public void onRefresh() {
        UpdateView();
    }

    /**
     * With a photo URL, hides the button and image, shows the progress bar, and leaves the final
     * state to Picasso's callback: success shows the image, error brings the button back for a
     * retry. With no URL all three views are hidden, so the photo area collapses entirely.
     */
    private void DowloadImage() {
        if (parceiro.getUrl_photo() != null) {

            baixar.setVisibility(View.GONE);

            img.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            Picasso.with(this)
                    .load(parceiro.getUrl_photo())
                    .into(img, new Callback() {
                        @Override
                        public void onSuccess() {
                            progress.setVisibility(View.GONE);
                            baixar.setVisibility(View.GONE);
                            img.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            progress.setVisibility(View.GONE);
                            img.setVisibility(View.GONE);
                            baixar.setVisibility(View.VISIBLE);
                        }
                    });

        } else {
            progress.setVisibility(View.GONE);
            baixar.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
        }
    }


    /**
     * The photo load starts first so the network fetch runs while the text fields are set; its
     * callback touches only the image, progress and button views, so it does not interfere with
     * the text written here.
     */
    private void UpdateView() {
        DowloadImage();
        title.setText(parceiro.getNome());
        if (parceiro.getVoucher() != null) {
            subtitle.setText("Benefício: " + parceiro.getVoucher());
            subtitle.setVisibility(View.VISIBLE);
        } else {
            subtitle.setVisibility(View.GONE);
        }
        // Placeholders are written first and replaced only when data exists, so a missing address
        // or phone shows the string resource instead of an empty field.
        endereco.setText(getResources().getString(R.string.no_address));
        phone.setText(getResources().getString(R.string.no_phone));

        if (parceiro.getEndereco() != null) {
            endereco.setText(parceiro.getEndereco());
            // The address is built by appending to the view's current text: with endereco "Rua A",
            // numero null, cidade "X" and estado "SP" the result is "Rua A, s/n - X, SP". The city
            // is appended only when it is non-null, and the state after it only when that is too.
            if (parceiro.getNumero() != null) {
                endereco.setText(endereco.getText() + ", " + parceiro.getNumero());
            } else {
                endereco.setText(endereco.getText() + ", " + "s/n");
            }
            if (parceiro.getCidade() != null) {
                endereco.setText(endereco.getText() + " - " + parceiro.getCidade() + (parceiro.getEstado() != null ? ", " + parceiro.getEstado() : ""));
            }
        }
        if (parceiro.getTelefone() != null) {
            phone.setText(Util.setMaskPhone(parceiro.getTelefone()));
        }
        // Each contact row is shown only when its value is non-null; an empty string still counts
        // as present and shows the row.
        if (parceiro.getWhatsapp() != null) {
            linear_whatsapp.setVisibility(View.VISIBLE);
            whatsapp.setText(Util.setMaskPhone(parceiro.getWhatsapp()));
        } else {
            linear_whatsapp.setVisibility(View.GONE);
        }
        if (parceiro.getFacebook() != null) {
            linear_facebook.setVisibility(View.VISIBLE);
        } else {
            linear_facebook.setVisibility(View.GONE);
        }
        if (parceiro.getInstagram() != null) {
            linear_instagram.setVisibility(View.VISIBLE);
        } else {
            linear_instagram.setVisibility(View.GONE);
        }
        if (parceiro.getSite() != null) {
            linear_site.setVisibility(View.VISIBLE);
        } else {
            linear_site.setVisibility(View.GONE);
        }
        descricao.setText(parceiro.getDescricao());
        // Final state after filling: content visible, update button hidden and the swipe spinner
        // stopped.
        button_atualizar.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The toolbar home arrow acts like the system back button; any other item goes to the
     * superclass.
     */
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
