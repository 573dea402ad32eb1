/*
 * Holds app-wide mutable static values: the id file path, coin and cezve counts, and screen-state
 * flags.
 */
package com.company.fal.vakti.Helper;

import android.os.Environment;

public class GlobalValues {

    /**
     * Built once at class load from the external storage root.
     */
    public static String UDIDPath  = Environment.getExternalStorageDirectory()+"/falvakti/images/udid.dat";

    public static int Gold = 0;
    public static int Cezve = 0;

    //yükleme durumu için
    public static boolean isLoadingUserCoins = false;

    public static boolean isInFAQAnswer = false;

    public static boolean isInReadMessages = false;

}
