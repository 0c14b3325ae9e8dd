/*
 * Handles incoming FCM data messages by updating unread counters in preferences, setting the
 * launcher badge, and then either posting a system notification or, when the app's task is on top,
 * posting a MessageEvent on the EventBus. The tipo value in the data payload chooses the path: "1"
 * is a news item that opens TelaNoticia over MainActivity, "3" always shows a notification and
 * leaves the counters alone, and any other value is a message. Below API 26, messages are stored
 * through the Notificacao DAO and merged into one notification with id 100. From API 26, each
 * message gets its own notification on a channel, with a random id.
 */
package com.selmerel.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.selmerel.R;
import com.selmerel.database.PersistenceHelper;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.Util;
import com.selmerel.modal.MessageEvent;
import com.selmerel.modal.Notificacao;
import com.selmerel.telas.MainActivity;
import com.selmerel.telas.TelaNoticia;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private Gson gson = new Gson();
    /**
     * This field is static, so every instance shares it. It is assigned in onMessageReceived just
     * before NotificationManifestacao reads it, so that method depends on the assignment happening
     * first.
     */
    private static Dao<Notificacao, Integer> notificacaoDao;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String tipo;

        // Every message needs a tipo entry in its data map, and each branch compares that entry as
        // a string.
        tipo = remoteMessage.getData().get("tipo").toString();

        if (tipo.compareTo("3") != 0) {

            // The global count grows for every type except "3", and the launcher badge shows it.
            // The feed or message count grows with it. For example, with stored counts of 4, 1 and
            // 3, a feed message leaves 5, 2 and 3.
            int countGlobal = Preferencias.getPrefInt(getApplicationContext(), "Preferencias.PREF_KEY_COUNT_GLOBAL");
            countGlobal = countGlobal + 1;
            Preferencias.savePref(getApplicationContext(), "Preferencias.PREF_KEY_COUNT_GLOBAL", countGlobal);

            // Only the counter for the arriving type is read, so the other one stays 0 and is not
            // the one sent in the MessageEvent below.
            int countMensagem = 0;
            int countFeed = 0;

            if (tipo.compareTo("1") == 0) {
                countFeed = Preferencias.getPrefInt(getApplicationContext(), "Preferencias.PREF_KEY_COUNT_FEED");
                countFeed = countFeed + 1;
                Preferencias.savePref(getApplicationContext(), "Preferencias.PREF_KEY_COUNT_FEED", countFeed);
            }else{
                countMensagem = Preferencias.getPrefInt(getApplicationContext(), "Preferencias.PREF_KEY_COUNT_MENSAGEM");
                countMensagem = countMensagem + 1;
                Preferencias.savePref(getApplicationContext(), "Preferencias.PREF_KEY_COUNT_MENSAGEM", countMensagem);
            }

            ShortcutBadger.applyCount(MyFirebaseMessagingService.this, countGlobal);

            // A notification is posted only when the app is not in front. Otherwise the new count
            // goes to EventBus subscribers instead.
            if (!Util.isMyApplicationTaskOnTop(MyFirebaseMessagingService.this)) {
                if (tipo.compareTo("1") == 0) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        SKD26Notification(remoteMessage.getData().get("title").toString(),
                                remoteMessage.getData().get("body").toString(), 1, remoteMessage.getData().get("id_noticia").toString());
                    } else {
                        Notification(remoteMessage.getData().get("title").toString(),
                                remoteMessage.getData().get("body").toString(), 1, remoteMessage.getData().get("id_noticia").toString());
                    }
                } else {
                    // From API 26, messages are not stored, so each one arrives as its own
                    // notification. Below API 26, each message is saved first and the stored list
                    // is redrawn as a single notification.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        SKD26NotificationManifestacao(remoteMessage.getData().get("title").toString(),
                                remoteMessage.getData().get("body").toString(), 0);
                    } else {
                        try {
                            // The static DAO must be set here, before NotificationManifestacao
                            // runs. If the insert fails, the error is only printed, and the
                            // notification is still rebuilt from whatever rows are stored.
                            notificacaoDao = PersistenceHelper.getInstance(MyFirebaseMessagingService.this).getNotificacaoDao();
                            notificacaoDao.create(new Notificacao(remoteMessage.getData().get("title").toString(),
                                    remoteMessage.getData().get("body").toString(), new Date()));
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        NotificationManifestacao(0);
                    }
                }
            } else if(tipo.compareTo("1") == 0) {
                //POSTA CASO O EVENT BUS ESTEJA EM POSIÇÃO NO SISTEMA
                EventBus.getDefault().post(new MessageEvent(countFeed, 1));
            }else {
                //POSTA CASO O EVENT BUS ESTEJA EM POSIÇÃO NO SISTEMA
                EventBus.getDefault().post(new MessageEvent(countMensagem, 0));
            }

        }else{
            // Type "3" skips the counters, the badge and the foreground check. It passes a null
            // news id, so no news extra is attached.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                SKD26Notification(remoteMessage.getData().get("title").toString(),
                        remoteMessage.getData().get("body").toString(), 3, null);
            } else {
                Notification(remoteMessage.getData().get("title").toString(),
                        remoteMessage.getData().get("body").toString(), 3, null);
            }
        }

    }

    /**
     * Builds the pre-API-26 notification, which opens TelaNoticia on top of MainActivity. For tipo
     * 1, the news id goes on the TelaNoticia intent under id_notification.
     */
    private void Notification(String title, String body, int tipo, String id_noticia){

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intentMainActivity = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
        intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent intentNoticia = new Intent(MyFirebaseMessagingService.this, TelaNoticia.class);
        intentNoticia.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (tipo == 1) {
            intentNoticia.putExtra("id_notification", id_noticia);
        }

        // The notification's id is also the request code, so each one keeps its own extras.
        int id = new Random().nextInt(99999999 - 2) +2;
        // getActivities builds a back stack, so leaving TelaNoticia returns to MainActivity. The
        // random id ranges from 2 to 99999998, because nextInt(99999997) yields 0 to 99999996 and
        // then 2 is added.
        PendingIntent resultPendingIntentNoticia =
                PendingIntent.getActivities(MyFirebaseMessagingService.this, id, new Intent[]{intentMainActivity, intentNoticia}, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);

        NotificationCompat.BigTextStyle inboxStyle = new NotificationCompat.BigTextStyle();
        inboxStyle.setBigContentTitle(title);
        inboxStyle.bigText(body);
        Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();

        mBuilder.setContentTitle(title);
        mBuilder.setContentText(body);
        mBuilder.setSmallIcon(R.drawable.notification_final);
        mBuilder.setLargeIcon(bm);
        mBuilder.setTicker(body);
        mBuilder.setContentIntent(resultPendingIntentNoticia);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        mBuilder.setStyle(inboxStyle);
        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


        mNotificationManager.notify(id, mBuilder.build());


    }

    /**
     * Redraws the one stored-messages notification, with the fixed id 100, from every Notificacao
     * row.
     */
    private void NotificationManifestacao(int enviarEvent){

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        List<Notificacao> notificacaoList = new ArrayList<>();

        try {
            // Any query error is swallowed and leaves the list empty, which leads to the cancel
            // branch below.
            QueryBuilder<Notificacao, Integer> queryBuilder = notificacaoDao.queryBuilder();
            // Passing false orders by date descending, so index 0 is the newest message and
            // supplies the collapsed content text.
            queryBuilder.orderBy("dataNotificacao", false);
            notificacaoList = queryBuilder.query();
        } catch (Exception e) {
        }

        // When there are no stored rows, the existing id-100 notification is removed and nothing
        // is posted.
        if (notificacaoList.size() == 0) {
            mNotificationManager.cancel(100);
            return;
        }

        Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notification", "mensagens");

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each redraw updates
        // its extras instead of adding another.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(MyFirebaseMessagingService.this,
                        0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);

        NotificationCompat.BigTextStyle style = null;
        NotificationCompat.InboxStyle inboxStyle = null;

        String texto = null;
        // One row uses BigTextStyle with "title: text". Several rows use InboxStyle; for example,
        // three rows give three lines and the summary "3 " followed by the novas_mensagens string.
        // With several rows, texto stays null, so no ticker text is set.
        if(notificacaoList.size() == 1){
            //STYLE GRANDE
            style = new NotificationCompat.BigTextStyle();
            style.setBigContentTitle(getResources().getString(R.string.app_name));
            style.bigText(notificacaoList.get(0).getTitleNotificacao() + ": " + notificacaoList.get(0).getTextoNotificacao());
            texto = notificacaoList.get(0).getTitleNotificacao() + ": " + notificacaoList.get(0).getTextoNotificacao();
        }else{
            //STYLE INBOX
            inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(getResources().getString(R.string.app_name));
            for (Notificacao notificacao:notificacaoList){
                inboxStyle.addLine(notificacao.getTitleNotificacao() + ": " + notificacao.getTextoNotificacao());
            }
            inboxStyle.setSummaryText(notificacaoList.size() + " " + getResources().getString(R.string.novas_mensagens));
        }

        Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();

        mBuilder.setContentTitle(getResources().getString(R.string.app_name));
        mBuilder.setContentText(notificacaoList.get(0).getTitleNotificacao() + ": " + notificacaoList.get(0).getTextoNotificacao());
        mBuilder.setSmallIcon(R.drawable.notification_final);
        mBuilder.setLargeIcon(bm);
        mBuilder.setTicker(texto);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);

        if(notificacaoList.size() == 1){
            mBuilder.setStyle(style);
        }else{
            mBuilder.setStyle(inboxStyle);
        }

        // The number shown is the count of stored rows, not any of the preference counters.
        mBuilder.setNumber(notificacaoList.size());
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Because the id is fixed at 100, each call replaces the previous summary instead of
        // stacking a new notification.
        mNotificationManager.notify(100, mBuilder.build());

    }


    /**
     * API 26+ path for news items and type "3" items, posted on channel 102.
     */
    private void SKD26Notification(String title, String body, int tipo, String id_noticia){

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel that already exists keeps the user's settings for it, so repeating
        // this on every message does not reset them.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Cria o canal para notificações
            NotificationChannel mChannel = new NotificationChannel(
                    "102", "Notícias", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.enableVibration(true);

            mNotificationManager.createNotificationChannel(mChannel);
        }

        // As in Notification, MainActivity sits below TelaNoticia in the stack passed to
        // getActivities.
        Intent intentMainActivity = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
        intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intentNoticia = new Intent(MyFirebaseMessagingService.this, TelaNoticia.class);
        intentNoticia.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (tipo == 1) {
            intentNoticia.putExtra("id_notification", id_noticia);
        }
        intentNoticia.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // This random id, from 2 to 99999998, is both the request code and the notification id, so
        // separate news notifications keep separate extras.
        int id = new Random().nextInt(99999999 - 2) +2;
        PendingIntent resultPendingIntentNoticia =
                PendingIntent.getActivities(MyFirebaseMessagingService.this, id, new Intent[]{intentMainActivity, intentNoticia}, PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id here must match the channel created above, because on API 26+ a
        // notification is only shown on an existing channel.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "102");
        notification.setContentTitle(getResources().getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setColorized(true)
                .setContentIntent(resultPendingIntentNoticia)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setStyle(new NotificationCompat.BigTextStyle());

        mNotificationManager.notify(id, notification.build());

    }

    /**
     * API 26+ path for messages on channel 101. Like NotificationManifestacao, it opens
     * MainActivity with notification=mensagens, but it shows only this one message.
     */
    private void SKD26NotificationManifestacao(String title, String body, int tipo){

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Cria o canal para notificações
            NotificationChannel mChannel = new NotificationChannel(
                    "101", "Menssagens", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.enableVibration(true);

            mNotificationManager.createNotificationChannel(mChannel);
        }

        Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notification", "mensagens");

        // Request code 0 is the same one NotificationManifestacao uses, and FLAG_UPDATE_CURRENT
        // keeps that PendingIntent's extras current.
        PendingIntent resultPendingIntentNoticia =
                PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "101");
        notification.setContentTitle(getResources().getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setColorized(true)
                .setContentIntent(resultPendingIntentNoticia)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setStyle(new NotificationCompat.BigTextStyle());
        // Each message gets a new random id, so messages stack as separate notifications instead
        // of replacing one another.
        mNotificationManager.notify(new Random().nextInt(99999999 - 2) +2, notification.build());

    }
}
