/*
 * Shows the ad image for the current city, read once from publicidade/<cityId>/url_photo, with a
 * button that closes the screen. A missing ad or a cancelled read closes the screen right away. A
 * static flag, exposed by isActivityVisible, tells other code whether this screen is visible.
 */
package com.selmerel.telas;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.selmerel.R;
import com.selmerel.extras.AplicationID;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

public class TelaPublicidade extends AppCompatActivity {

    /**
     * Static, so it can be read without an instance; it is one flag shared by every instance, and
     * the latest onStart or onStop sets it.
     */
    private static boolean activityVisible;

    private ImageView image;
    private Button mFechar;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_publicidade);

        image = findViewById(R.id.iv);
        mFechar = findViewById(R.id.fechar);
        mFechar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        //Lê uma vez a publicidade da cidade
        FirebaseDatabase.getInstance().getReference().child("publicidade").child(AplicationID.getCity(this).getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue(String.class) returns null when the child does not exist, which is the
                // "nothing registered" case below.
                String url_photo = dataSnapshot.child("url_photo").getValue(String.class);
                //Nada cadastrado: fecha a tela
                if (url_photo == null) {
                    finish();
                } else {
                    // With no placeholder or error image, a failed load leaves the view empty
                    // while the close button still works.
                    Picasso.with(TelaPublicidade.this).load(url_photo).into(image);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A denied or cancelled read closes the screen just like a missing ad.
                finish();
            }
        });
    }

    //Visível entre onStart e onStop: ao voltar ao primeiro plano o observador recebe ON_START
    //depois do onStart desta tela e antes do onResume, e assim não abre outra por cima dela
    @Override
    protected void onStart() {
        super.onStart();
        activityVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityVisible = false;
    }
}
