package com.selmerel.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.selmerel.extras.AplicationID;
import com.selmerel.extras.Preferencias;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the current token and topic subscriptions on demand, with the same database write as
 * MyFirebaseInstanceIDService.
 */
public class MyIDRegistraGCM extends IntentService {
    private static final String TAG = "LOG";

    private DatabaseReference mDatabase;
    private Gson gson = new Gson();

    public MyIDRegistraGCM() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    /**
     * Runs on the IntentService worker thread, so getToken is not called on the main thread. The
     * token may be null if it has not been issued yet; then nothing is written here, and
     * MyFirebaseInstanceIDService registers the token once it is issued.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if (Preferencias.getPrefBoolean(getApplicationContext(), "Preferencias.PREF_KEY_LOGADO") && currentUser != null) {
            String token = FirebaseInstanceId.getInstance().getToken();

            Map<String, Object> dadosToken = new HashMap<>();
            dadosToken.put("device", "android");

            Map<String, Object> mapToken = new HashMap<>();
            // Keyed by uid and then token, so several devices of one user coexist.
            mapToken.put("/token_municipes/" + currentUser.getUid() + "/" + token, dadosToken);

            mDatabase = FirebaseDatabase.getInstance().getReference();
            if (token != null) {
                mDatabase.updateChildren(mapToken);
            }

            //INFORMAR TOPICOS QUE SERÃO RECEBIDAS AS NOTIFICAÇÕES...
            //INFORMAÇÕES FEED. Todas as cidades tem o feed
            FirebaseMessaging.getInstance().subscribeToTopic(AplicationID.getCity(this).getFeed_notification());

            //INFORMAR TOPICOS QUE SERÃO RECEBIDAS AS NOTIFICAÇÕES...
            //INFORMAÇÕES CLUBE
            if (AplicationID.getCity(this).getClub()) {
                // Only cities with the club flag get the club topic. The feed topic is always
                // subscribed.
                FirebaseMessaging.getInstance().subscribeToTopic(AplicationID.getCity(this).getClub_notification());
            }
        }
    }
}
