package com.company.fal.vakti;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.company.fal.vakti.Helper.GSharedPreferences;
import com.company.fal.vakti.stub.StubApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start, not a test (surefire leaves it out; README: mvn -B -ntp test -Dtest=AppStart): starts
 * the stub server, launches the splash with the storage permissions granted as at the system
 * prompt, taps it, and prints what the main screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        StubApiServer server = StubApiServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        splash.findViewById(R.id.RLSplashContainer).performClick();
        String userId = new GSharedPreferences(app).getUserID();
        server.addFortune(userId, "2", "Ayşe", "Yolunuz açık, bir haber geliyor.", "2");
        server.addFortune(userId, "1", "Ayşe", "Kısmetiniz yakında.", "3");
        Intent next = shadowOf(splash).getNextStartedActivity();
        while (!MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(splash).getNextStartedActivity();
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("user id: " + userId);
        System.out.println("screen: " + main.getSupportFragmentManager().findFragmentById(R.id.FLHome).getTag());
        System.out.println("gold: " + ((TextView) main.findViewById(R.id.TVGold)).getText()
                + "  cezve: " + ((TextView) main.findViewById(R.id.TVCezve)).getText());
    }
}
