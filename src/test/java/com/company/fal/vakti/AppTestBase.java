package com.company.fal.vakti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.company.fal.vakti.Helper.GSharedPreferences;
import com.company.fal.vakti.Helper.GlobalValues;
import com.company.fal.vakti.stub.StubApiServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Common set-up: the stub server emptied, background tasks run at once, a known user id. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String USER = "USER1";
    StubApiServer server;
    Application app;
    ActivityController<MainActivity> mainController;

    @Before
    public void setUpApp() {
        server = StubApiServer.start();
        server.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        GlobalValues.UDIDPath = Environment.getExternalStorageDirectory() + "/falvakti/images/udid.dat";
        GlobalValues.Gold = 0;
        GlobalValues.Cezve = 0;
        GlobalValues.isInFAQAnswer = false;
        GlobalValues.isInReadMessages = false;
        new GSharedPreferences(app).SetUserID(USER);
    }

    /** MainActivity as the splash opens it, with its first requests answered. */
    MainActivity startMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return mainController.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view and lets what it started finish. */
    static void click(View view) {
        view.performClick();
        idle();
    }

    /** The fragment that FLHome shows now. */
    static Fragment shown(MainActivity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.FLHome);
    }
}
