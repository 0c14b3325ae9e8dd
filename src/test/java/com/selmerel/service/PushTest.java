/*
 * Sends push Intents straight to MyFirebaseMessagingService and checks what each leaves behind. In
 * the background, that is per-type counters in preferences, an icon-badge broadcast, and posted
 * notifications with their PendingIntents. When MainActivity heads the running task, it is tab
 * badge numbers and no notification. The last test runs MyIDRegistraGCM from MainActivity's own
 * service Intent, then MyFirebaseInstanceIDService, and checks that each writes the token node and
 * subscribes the feed topic.
 */
package com.selmerel.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.selmerel.R;
import com.selmerel.TestSupport;
import com.selmerel.extras.Preferencias;
import com.selmerel.telas.MainActivity;
import com.selmerel.telas.TelaNoticia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyFirebaseMessagingService, MyIDRegistraGCM and MyFirebaseInstanceIDService. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The feed topic; both registration paths must leave exactly this one subscription.
     */
    private static final String FEED = "prefeituramarapoama_feed_android";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void inTheBackgroundEachPushPostsItsNotification() {
        // Um launcher que recebe o contador do ícone
        ComponentName launcher = new ComponentName("launcher.example", "launcher.example.Contador");
        ShadowPackageManager pm = shadowOf(TestSupport.app().getPackageManager());
        pm.addReceiverIfNotPresent(launcher);
        pm.addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        // Three pushes: a news item with id n1, then types 2 and 3 with no id.
        push("1", "n1");
        push("2", null);
        push("3", null);
        assertEquals(1, count("FEED"));
        assertEquals(1, count("MENSAGEM"));
        assertEquals(2, count("GLOBAL"));
        List<Intent> badges = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(2, badges.get(badges.size() - 1).getIntExtra("badge_count", 0));

        Map<String, Notification> posted = new HashMap<>();
        NotificationManager manager = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // The key is title plus channel id: "T2" and "101" give "T2101", so the three pushes
            // give three distinct keys.
            posted.put(n.extras.getString(Notification.EXTRA_TITLE) + n.getChannelId(), n);
        }
        assertEquals(3, posted.size());
        assertTrue(posted.containsKey("T3102"));
        // getSavedIntent reads back the Intent wrapped in the PendingIntent without firing it.
        Intent mensagens = shadowOf(posted.get("T2101").contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), mensagens.getComponent().getClassName());
        assertEquals("mensagens", mensagens.getStringExtra("notification"));

        // A notícia abre TelaNoticia lida de noticias/<id>
        TestSupport.put("/noticias/n1", TestSupport.map("title", "Festa", "descricao", "Na praça", "created_timestamp", 1600000000000L));
        // The news PendingIntent holds several Intents; index 1 opens TelaNoticia and carries the
        // news id.
        Intent[] noticia = shadowOf(posted.get("T1102").contentIntent).getSavedIntents();
        TelaNoticia tela = Robolectric.buildActivity(TelaNoticia.class, noticia[1]).setup().get();
        TestSupport.idle();
        assertEquals("Festa", ((TextView) tela.findViewById(R.id.title)).getText().toString());
        assertEquals("Na praça", ((TextView) tela.findViewById(R.id.subtitle)).getText().toString());
    }

    @Test
    public void eachNewsNotificationOpensItsOwnNews() {
        // Two news pushes of the same type with ids A and B; if their PendingIntents were merged,
        // both would open one id and the set would hold one element.
        push("1", "A");
        push("1", "B");
        Set<String> opened = new HashSet<>();
        NotificationManager manager = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            opened.add(shadowOf(n.contentIntent).getSavedIntents()[1].getStringExtra("id_notification"));
        }
        assertEquals(new HashSet<>(Arrays.asList("A", "B")), opened);
    }

    @Test
    public void inFrontThePushGoesToTheTabBadges() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A task whose base activity is MainActivity makes the app count as in front, so pushes go
        // to the tab badges.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.baseActivity = new ComponentName(main, MainActivity.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        push("1", "n1");
        push("2", null);
        TestSupport.idle();
        assertEquals(1, MainActivity.mBadgeNoticias.getBadgeNumber());
        assertEquals(1, MainActivity.mBadgeMensagens.getBadgeNumber());
        assertTrue(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void theTokenAndFeedTopicAreRegisteredOnStartAndOnRefresh() {
        String token = "/token_municipes/" + TestSupport.signIn("ana@example.com", "Ana") + "/" + FirebaseInstanceId.getInstance().getToken();
        // Unsubscribing first makes the topic assertion show that the service itself subscribed.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(FEED);
        // The service Intent that MainActivity starts on setup is replayed into MyIDRegistraGCM,
        // and onHandleIntent is called directly.
        Intent start = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedService();
        Robolectric.buildService(MyIDRegistraGCM.class, start).create().get().onHandleIntent(start);
        TestSupport.idle();
        assertEquals(TestSupport.map("device", "android"), TestSupport.read(token));
        assertEquals(Collections.singleton(FEED), FirebaseMessaging.getInstance().getSubscribedTopics());

        // Removing the token and the topic lets the refresh path show that it writes both again on
        // its own.
        TestSupport.put(token, null);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(FEED);
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        TestSupport.idle();
        assertEquals(TestSupport.map("device", "android"), TestSupport.read(token));
        assertEquals(Collections.singleton(FEED), FirebaseMessaging.getInstance().getSubscribedTopics());
    }

    /**
     * Each push carries title T<tipo> and body B<tipo>; id_noticia is null for pushes that aren't
     * news.
     */
    private static void push(String tipo, String id) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("tipo", tipo)
                .putExtra("title", "T" + tipo).putExtra("body", "B" + tipo).putExtra("id_noticia", id);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static int count(String nome) {
        return Preferencias.getPrefInt(TestSupport.app(), "Preferencias.PREF_KEY_COUNT_" + nome);
    }
}
