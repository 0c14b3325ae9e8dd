/*
 * When Firebase issues a new instance ID token, this registers the token for the signed-in user in
 * the Realtime Database and subscribes the device to the city's notification topics. It does this
 * only when the stored login flag is true and FirebaseAuth has a current user.
 */
package com.selmerel.service;

import com.selmerel.extras.AplicationID;
import com.selmerel.extras.Preferencias;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private DatabaseReference mDatabase;
    private Gson gson = new Gson();

    @Override
    public void onTokenRefresh() {

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if (Preferencias.getPrefBoolean(getApplicationContext(), "Preferencias.PREF_KEY_LOGADO") && currentUser != null) {

            String token = FirebaseInstanceId.getInstance().getToken();

            Map<String, Object> dadosToken = new HashMap<>();
            dadosToken.put("device", "android");

            Map<String, Object> mapToken = new HashMap<>();
            // The key is a multi-location path, so updateChildren writes this one entry without
            // replacing the user's other tokens. For example, uid u1 and token t9 give
            // /token_municipes/u1/t9 = {device: android}.
            mapToken.put("/token_municipes/" + currentUser.getUid() + "/" + token, dadosToken);

            mDatabase = FirebaseDatabase.getInstance().getReference();
            mDatabase.updateChildren(mapToken);

            //INFORMAR TOPICOS QUE SERÃO RECEBIDAS AS NOTIFICAÇÕES...
            //INFORMAÇÕES NOTIFICAÇÕES
            FirebaseMessaging.getInstance().subscribeToTopic(AplicationID.getCity(this).getFeed_notification());
            // The club topic only where the city has a club, as in MyIDRegistraGCM.
            if (AplicationID.getCity(this).getClub())
                FirebaseMessaging.getInstance().subscribeToTopic(AplicationID.getCity(this).getClub_notification());

        }
    }
}
