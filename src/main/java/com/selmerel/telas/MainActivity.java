/*
 * Hosts the main screen: a bottom navigation bar that swaps two content fragments, opens the
 * report screen, and shows unread counters on the home and messages tabs. Badge numbers come from
 * stored preferences in onResume and from EventBus MessageEvent posts while the activity is
 * started. Resuming also clears the launcher icon count, the stored global counter, the app's
 * system notifications and every stored Notificacao row. Both the launch intent and any later
 * intent go through OpenPusNotification, whose "notification" extra picks the first fragment.
 */
package com.selmerel.telas;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.selmerel.R;
import com.selmerel.database.PersistenceHelper;
import com.selmerel.extras.AplicationID;
import com.selmerel.extras.AppLifecycleObserver;
import com.selmerel.extras.Preferencias;
import com.selmerel.fragments.HomeFragment;
import com.selmerel.fragments.MensagensFragment;
import com.selmerel.modal.MessageEvent;
import com.selmerel.modal.Notificacao;
import com.selmerel.service.MyIDRegistraGCM;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class MainActivity extends AppCompatActivity {

    //Objeto base
    private static BottomNavigationViewEx bnve;

    private boolean previouslyInBackground = true;

    //Acesso ao banco de notificações
    private static Dao<Notificacao,Integer> notificacaoDao;

    /**
     * Badges for the messages tab (index 2) and the home tab (index 0); they are assigned in
     * onCreate and stay null until then.
     */
    public static Badge mBadgeMensagens;
    public static Badge mBadgeNoticias;


    /**
     * Wraps the navigation item at position in a QBadgeView showing number; it reads bnve, so it
     * only works after bnve is found in onCreate.
     */
    private Badge addBadgeAt(int position, int number) {
        // add badge
        return new QBadgeView(this)
                .setBadgeNumber(number)
                .setGravityOffset(25,2,true)
                .bindTarget(bnve.getBottomNavigationItemView(position));
    }

    //================================================================
    //= METODO PRINCIPAL QUE SERÁ CARREGADO AO ABRIR A TELA          =
    //=                                                              =
    //================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Instancia objeto NAVIGATION
        bnve = findViewById(R.id.bnve);
        // Turning off animation and both shifting modes keeps each item at a fixed width with its
        // label always shown.
        bnve.enableAnimation(false);
        bnve.enableShiftingMode(false);
        bnve.enableItemShiftingMode(false);
        bnve.setTextSize(8);
        // Returning true marks the tapped item as selected; tab2 returns false, so the bar stays
        // on the current tab while the report screen opens on top.
        bnve.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                boolean flag = false;

                switch (item.getItemId()){
                    case R.id.tab1:
                        setFragment("frag_home", new HomeFragment(),getResources().getString(R.string.app_name));
                        flag = true;
                        break;
                    case R.id.tab2:
                        startActivity(new Intent(MainActivity.this, TelaRelatar.class));
                        break;
                    case R.id.tab3:
                        // Opening the messages tab resets the stored message counter as well as
                        // the badge, so the next onResume also shows 0.
                        Preferencias.savePref(getApplicationContext(),"Preferencias.PREF_KEY_COUNT_MENSAGEM",0);
                        mBadgeMensagens.setBadgeNumber(0);
                        setFragment("frag_mensagens", new MensagensFragment(),getResources().getString(R.string.tab_mensagens));

                        flag = true;
                        break;
                }

                return flag;
            }
        });

        //Badge da aba de mensagens
        mBadgeMensagens = addBadgeAt(2, 0);
        // Both badges start at 0; onResume then fills them from preferences.
        mBadgeNoticias = addBadgeAt(0, 0); //Badge da aba inicio (notícias)


        // Every launch goes through the routing below, so the content area always gets a fragment
        // at startup.
        OpenPusNotification(getIntent());



        //Verifica se existe TOKEN
        startService(new Intent(MainActivity.this, MyIDRegistraGCM.class));

        // Se a publicidade estiver ativa para a cidade, registra o observador do ciclo de vida do app
        if(AplicationID.getCity(MainActivity.this).getPublicidade()) {
            // The process-wide observer is added only when the current city has publicidade
            // enabled; onBackPressed removes it under the same check.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(AppLifecycleObserver.getInstance(MainActivity.this));
        }

    }






    //----------------------------------------------------------------
    //- METODO SETA O FRAGMENTO PASSADO COMO PARAMETRO               -
    //- tag = chave de acesso, fragment = novo fragmento, title = titulo
    //----------------------------------------------------------------
    private void setFragment(String tag, Fragment fragment, String title) {
        // SE JA EXISTIR UM FRAGMENTO COM A TAG ELE E REUTILIZADO
        // SE NAO FOR O CASO ELE ABRE O PASSADO NO PARAMETRO

        //Usado para setar o titulo da tela
        getSupportActionBar().setTitle(title);

        // A fragment already registered under tag is reused and the newly built one is dropped;
        // each call also adds a back stack entry, but onBackPressed finishes the activity and
        // never pops these entries.
        Fragment auxiliar = getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.replace(R.id.content, (auxiliar != null ? auxiliar : fragment), tag);
        fragmentTransaction.commit();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Counters are read from preferences, which makes the badges match any count saved while
        // this screen was not visible.
        int count = Preferencias.getPrefInt(getApplicationContext(),"Preferencias.PREF_KEY_COUNT_MENSAGEM");
        mBadgeMensagens.setBadgeNumber(count);
        mBadgeNoticias.setBadgeNumber(Preferencias.getPrefInt(getApplicationContext(),"Preferencias.PREF_KEY_COUNT_FEED"));

        // Abaixo deve limpar o contador do icone
        ShortcutBadger.removeCount(MainActivity.this);
        // Limpa a quantidade de  notificações se houver
        Preferencias.savePref(getApplicationContext(),"Preferencias.PREF_KEY_COUNT_GLOBAL",0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, matching the counters cleared
        // just above.
        notificationManager.cancelAll();

        try {
            // A DeleteBuilder with no where clause deletes every Notificacao row; any failure
            // while getting the DAO or deleting is caught, and the resume carries on.
            notificacaoDao = PersistenceHelper.getInstance(MainActivity.this).getNotificacaoDao();
            DeleteBuilder<Notificacao, Integer> deleteBuilder = notificacaoDao.deleteBuilder();
            deleteBuilder.delete();

        }catch (Exception e){}

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        // The lifecycle observer is removed, then finish() replaces the default back handling, so
        // back always closes the screen instead of returning to an earlier fragment.
        if(AplicationID.getCity(MainActivity.this).getPublicidade())
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(AppLifecycleObserver.getInstance(MainActivity.this));

        finish();

    }


    /**
     * Runs on the main thread. Tipo 1 updates the home badge and any other value updates the
     * messages badge; for example, tipo 2 with count 3 shows 3 on the messages tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        if(event.getTipo() == 1){
            mBadgeNoticias.setBadgeNumber(event.getCount());


        }else {
            mBadgeMensagens.setBadgeNumber(event.getCount());

        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means MessageEvents reach this screen only
        // while it is started.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // The icon count and the global counter are cleared again when leaving, as in onResume.
        ShortcutBadger.removeCount(MainActivity.this);
        Preferencias.savePref(getApplicationContext(),"Preferencias.PREF_KEY_COUNT_GLOBAL",0);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running instance is routed the same way as the launch intent.
        OpenPusNotification(intent);

    }


    private void OpenPusNotification(Intent intent){

        String flag_name = intent.getStringExtra("notification");

        // Only the exact extra "mensagens" opens the messages fragment and highlights tab index 2;
        // null or any other value opens home.
        if(flag_name != null && flag_name.equals("mensagens")){
            setFragment("frag_mensagens", new MensagensFragment(),getResources().getString(R.string.tab_mensagens));
            bnve.setCurrentItem(2);
        }else{
            setFragment("frag_home",new HomeFragment(),getResources().getString(R.string.app_name));
        }
    }


}
