/*
 * Drives MainActivity through background and foreground with the process lifecycle wired up. The
 * started-activity queue shows that returning opens TelaPublicidade exactly once, and that
 * returning while it is already in front opens nothing.
 */
package com.selmerel.extras;

import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.selmerel.TestSupport;
import com.selmerel.telas.MainActivity;
import com.selmerel.telas.TelaPublicidade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleObserverTest {

    @Test
    public void comingBackToTheForegroundOpensThePublicityOnceAndNotOverItself() {
        TestSupport.reset();
        TestSupport.put("publicidade/marapoama", TestSupport.map("url_photo", "file:/nada.png"));
        // Installs ProcessLifecycleOwner's initializer, so the process lifecycle receives activity
        // callbacks and dispatches ON_START and ON_STOP.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(AppLifecycleObserver.getInstance(main.get()));
        main.start().resume();
        // After this idle, the loop below drains every start queued so far, so later assertions
        // see only the starts caused by the return.
        TestSupport.idle();
        while (app.getNextStartedActivity() != null) ;

        // Fundo (ON_STOP após 700 ms) e volta ao primeiro plano
        main.pause().stop();
        TestSupport.idle();
        main.restart().resume();
        TestSupport.idle();
        Intent it = app.getNextStartedActivity();
        assertEquals(TelaPublicidade.class.getName(), it.getComponent().getClassName());
        assertNull(app.getNextStartedActivity());

        // Com a publicidade na frente, sai e volta: não abre outra por cima
        main.pause();
        // TelaPublicidade is built from the exact Intent that MainActivity started, and it resumes
        // before MainActivity stops, matching the order of a real activity switch.
        ActivityController<TelaPublicidade> tela = Robolectric.buildActivity(TelaPublicidade.class, it).setup();
        main.stop();
        tela.pause().stop();
        TestSupport.idle();
        tela.restart().resume();
        TestSupport.idle();
        assertNull(app.getNextStartedActivity());
    }
}
