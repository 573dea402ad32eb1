package com.company.fal.vakti;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.company.fal.vakti.Helper.AppUtility;
import com.company.fal.vakti.Helper.GSharedPreferences;
import com.company.fal.vakti.Helper.Utility;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends AppCompatActivity {
    RelativeLayout RLSplashContainer;
    GSharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_splash);

        sharedPreferences = new GSharedPreferences(this);

        // Crash reporting starts before the permission flow, so failures during it are reported
        // too.
        Fabric.with(this, new Crashlytics());

        // 101 and 100 are the permission request codes handled by Utility.requestPermission
        if (Utility.requestPermission(this, 101) && Utility.requestPermission(this, 100)) {
            AppUtility.getUDID(this, AppUtility.SharedSetting.SetShared, true);
        }

        RLSplashContainer = findViewById(R.id.RLSplashContainer);
        // Tapping the splash retries both requests and opens the app only when both are granted.
        RLSplashContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.requestPermission(SplashActivity.this, 101) && Utility.requestPermission(SplashActivity.this, 100)) {
                    goToApp();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grants are chained: 101 granted leads to asking for 100. A denial asks again with
        // the same code, unless the user chose not to be asked again (the system would deny at
        // once, forever); the app does not open until both are granted.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Utility.requestPermission(this, 100)) {
                    goToApp();
                }
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Utility.requestPermission(this, 101);
            }
        } else if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goToApp();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Utility.requestPermission(this, 100);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The device id is made here too when the grants came after onCreate. finish() removes the
     * splash, so Back from MainActivity does not return to it.
     */
    public void goToApp() {
        AppUtility.getUDID(this, AppUtility.SharedSetting.SetShared, true);
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }
}
