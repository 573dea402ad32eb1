package com.company.fal.vakti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.company.fal.vakti.Helper.GSharedPreferences;
import com.company.fal.vakti.Helper.GlobalValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void withBothPermissionsTheSplashWritesTheDeviceIdAndATapOpensHome() throws Exception {
        new File(GlobalValues.UDIDPath).delete();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        String id = new String(Files.readAllBytes(new File(GlobalValues.UDIDPath).toPath()));
        assertEquals(32, id.length());
        assertEquals(id, new GSharedPreferences(app).getUserID());

        click(splash.findViewById(R.id.RLSplashContainer));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void permissionsAreAskedInTurnAndAgainWhenDeniedButNotOnceNeverToBeAsked() throws Exception {
        new File(GlobalValues.UDIDPath).delete();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        assertEquals(101, shadow.getLastRequestedPermission().requestCode);
        rationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        rationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);

        answer(splash, 101, PackageManager.PERMISSION_DENIED);
        assertEquals(101, shadow.getLastRequestedPermission().requestCode);

        /* "Don't ask again": the system denies at once, so asking again would loop. */
        rationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        ShadowActivity.PermissionsRequest last = shadow.getLastRequestedPermission();
        answer(splash, 101, PackageManager.PERMISSION_DENIED);
        assertSame(last, shadow.getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(splash, 101, PackageManager.PERMISSION_GRANTED);
        assertEquals(100, shadow.getLastRequestedPermission().requestCode);
        assertFalse(splash.isFinishing());

        answer(splash, 100, PackageManager.PERMISSION_DENIED);
        assertEquals(100, shadow.getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        answer(splash, 100, PackageManager.PERMISSION_GRANTED);
        assertTrue(splash.isFinishing());
        assertEquals(new GSharedPreferences(app).getUserID(), new String(Files.readAllBytes(new File(GlobalValues.UDIDPath).toPath())));
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /** True: denied before without "don't ask again", so the system still shows its prompt. */
    private void rationale(String permission, boolean prompt) {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, prompt);
    }

    /** The system's answer at the prompt; it ends the pending request before the activity hears it. */
    private static void answer(SplashActivity splash, int code, int result) {
        ReflectionHelpers.setField(android.app.Activity.class, splash, "mHasCurrentPermissionsRequest", false);
        splash.onRequestPermissionsResult(code, new String[0], new int[]{result});
    }
}
