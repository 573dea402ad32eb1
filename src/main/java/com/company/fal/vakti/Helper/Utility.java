package com.company.fal.vakti.Helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.io.IOException;

public class Utility {

    public enum TimeDifference {
        MINUTE
    }

    public enum AlertDialogIcon {
        ALERT
    }

    //iki zaman arasındaki tam dakika farkı.
    public static long DateTimeDifference(long later, long earlier, TimeDifference unit) {
        return (later - earlier) / 60000;
    }

    public static void showAlertDialogOneButton(Context context, String title, String message, String buttonText,
                                                boolean cancelable, AlertDialogIcon icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        if (icon == AlertDialogIcon.ALERT)
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static void showAlertDialogOneButton(Context context, String message) {
        showAlertDialogOneButton(context, "", message, "Tamam", true, AlertDialogIcon.ALERT);
    }

    //101 yazma, 100 okuma izni.
    public static boolean requestPermission(Activity activity, int code) {
        String permission = code == 101 ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, code);
        return false;
    }

    public static boolean haveInternetConnection(Context context, boolean showAlert) throws InterruptedException, IOException {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null)
            return true;
        if (showAlert)
            showAlertDialogOneButton(context, "Internet bağlantınızı kontrol edin.");
        return false;
    }
}
