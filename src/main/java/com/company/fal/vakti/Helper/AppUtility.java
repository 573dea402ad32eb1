/*
 * Tracks a daily free-fortune allowance and keeps a device id in a file on external storage, both
 * mirrored in GSharedPreferences. Every method taking a Context stores a new preferences object in
 * a static field, and getUDID and ReCreateUDIDFile also set a static File. freeFortuneSent,
 * resetFreeFortuneLimit, createUDIDFile and CreateFile use those fields without setting them, so
 * one of the initializing calls must come first.
 */
package com.company.fal.vakti.Helper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public class AppUtility {

    private static GSharedPreferences sharedPreferences;
    /**
     * SetShared makes getUDID also copy the id it reads into preferences.
     */
    public enum SharedSetting{
            DontSetShared(0),
            SetShared(1);

        private final int value;

        SharedSetting(int i) {
            this.value = i;
        }

    }

    /**
     * Consumes one use without checking availability, so the stored count can fall below zero.
     */
    public static void freeFortuneSent() {
        Log.d("freeFortuneSent", ">> FAL HAKKI AZALTILIYOR...");
        editRemaningsForFreeFortune();

        Log.d("isAvailableFreeFortune", ">>LT>> " + Long.toString(sharedPreferences.getFreeFortuneLastTime()));
        Log.d("isAvailableFreeFortune", ">>FR>> " + Long.toString(sharedPreferences.getFreeFortuneRemaning()));

    }

    public static void resetFreeFortuneLimit(){
        // The value 4 matches the default GSharedPreferences returns before any count is stored.
        sharedPreferences.SetFreeFortuneRemaning(4);
    }


    /**
     * Checks in order: a last time of 0 means no free fortune yet, then a positive remaining
     * count, then at least 1440 minutes since the last use. isEdited makes the first two cases
     * consume a use, while the elapsed-time case returns true without changing stored values.
     * Example: remaining 0 with the last use 1500 minutes ago gives true, and 1000 minutes ago
     * gives false.
     */
    public static boolean isAvailableForFreeFortune(Context context , boolean isEdited){
        sharedPreferences = new GSharedPreferences(context);

        Log.d("isAvailableFreeFortune", ">>LT>> " + Long.toString(sharedPreferences.getFreeFortuneLastTime()));
        Log.d("isAvailableFreeFortune", ">>FR>> " + Long.toString(sharedPreferences.getFreeFortuneRemaning()));


        //ilk kez fal baktırıyor , önden kontrol yapamam .
        if (sharedPreferences.getFreeFortuneLastTime() == 0 ) {
            if (isEdited)
                editRemaningsForFreeFortune();
            return true;
        }

        if (sharedPreferences.getFreeFortuneRemaning() > 0) {
            //hak kaldıysa, istenirse eksiltiyoruz.
            if (isEdited)
                editRemaningsForFreeFortune();
            return true;
        }
        else{
            //geçen zaman yeteriyor mu?
            if(Utility.DateTimeDifference(System.currentTimeMillis(),sharedPreferences.getFreeFortuneLastTime(), Utility.TimeDifference.MINUTE) >= 1440) {
                //dakika farkı 1440'ı geçtiyse tekrar izin veriyoruz.
                if (isEdited){
                    Log.d("isAvailableFreeFortune" , "SIFIRLANDI");
                }
                return true;
            }
            else
                return false;
        }



    }

    public static long getFreeFortuneLastTime(Context context , boolean isEdited){
        sharedPreferences = new GSharedPreferences(context);
        return sharedPreferences.getFreeFortuneLastTime();
    }

    /**
     * Example: remaining 4 becomes 3 and last time becomes now, which also ends the first-use case
     * in isAvailableForFreeFortune.
     */
    private static void editRemaningsForFreeFortune() {
        //eksiltiyoruz..
        sharedPreferences.SetFreeFortuneRemaning(sharedPreferences.getFreeFortuneRemaning()-1);
        //bakılan zamanı da güncelliyoruz.
        sharedPreferences.SetFreeFortuneLastTime(System.currentTimeMillis());

    }

    /**
     * Also points the shared File at GlobalValues.UDIDPath for the create methods. A missing file
     * yields a new id only when isDirectStartFrom is true, otherwise null.
     */
    public static String getUDID(Context context , SharedSetting setting, boolean isDirectStartFrom){
        sharedPreferences = new GSharedPreferences(context);

        file = new File(GlobalValues.UDIDPath);

        if(!file.exists()){
            //create
            if(isDirectStartFrom)
                return createUDIDFile();
            else
                return null;
        }
        else{
            StringBuilder text=new StringBuilder();
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String line;
                // Lines are joined without separators.
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                br.close();
            }
            catch (IOException e) {
                // A failed read neither stores nor returns a partial id.
                try { if (br != null) br.close(); } catch (IOException ignored) {}
                return null;
            }
            if(setting == SharedSetting.SetShared)
                sharedPreferences.SetUserID(text.toString());

        return text.toString();
    }
}


    private static File file ;
    /**
     * Ensures the falvakti/images folder that UDIDPath points into exists, then writes a new
     * random id into the shared File. Returns null if the folder could not be made.
     */
    public static String createUDIDFile(){

        File path=new File(Environment.getExternalStorageDirectory()+ "/falvakti/images");

        boolean isSuccess;
        if(!path.exists()){
           Log.d("KONTROL: ", "Klasör yokmuş, klasör oluşturuyorum.");
            isSuccess = path.mkdirs();
        }
        else{
            Log.d("KONTROL: ", "Klasör varmış.");
            isSuccess = true;
            CreateFile("");

        }

        if(isSuccess)
            return CreateFile("");

        return null ;
    }


    /**
     * An empty udid becomes 32 random characters, and a null udid throws at equals. FileWriter
     * without append replaces earlier content, then the id is copied into preferences. Returns the
     * id, or null on an I/O error with preferences untouched.
     */
    public static String CreateFile(String udid){
        FileWriter f = null;
        try {
            if(udid.equals(""))
                udid = getRandomString(32);

            file.createNewFile();
            f = new FileWriter(file);

            f.append(udid);

            f.flush();
            f.close();

            //shared pref a yaz.
            sharedPreferences.SetUserID(udid);
            return udid;

        } catch (IOException e) {
            e.printStackTrace();
            try { if (f != null) f.close(); } catch (IOException ignored) {}
            return null;
        }

    }

    /**
     * An empty udid makes CreateFile generate a random one.
     */
    public static void ReCreateUDIDFile(Context context, String udid){
        sharedPreferences = new GSharedPreferences(context);
        file = new File(GlobalValues.UDIDPath);
        if(file.exists()){
            file.delete();
        }

        CreateFile(udid);

    }


    private static final String ALLOWED_CHARACTERS ="0123456789QWERTYUIOPASDFGHJKLZXCVBNM";
    /**
     * Each character is drawn uniformly from the 36 allowed letters and digits with SecureRandom.
     * A size of 0 gives an empty string, and a negative size throws from the StringBuilder
     * constructor.
     */
    public static String getRandomString(int sizeOfRandomString)
    {
        Random random=new SecureRandom();
        StringBuilder sb=new StringBuilder(sizeOfRandomString);
        for(int i=0;i<sizeOfRandomString;++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }


    /**
     * Month numbers are 1-based, 1 through 12; anything else returns null.
     */
    public static String getTurkishMonthName(int month){

        if(month == 1)
            return "Ocak";
        if(month == 2)
            return "Şubat";
        if(month == 3)
            return "Mart";
        if(month == 4)
            return "Nisan";
        if(month == 5)
            return "Mayıs";
        if(month == 6)
            return "Haziran";
        if(month == 7)
            return "Temmuz";
        if(month == 8)
            return "Ağustos";
        if(month == 9)
            return "Eylül";
        if(month == 10)
            return "Ekim";
        if(month == 11)
            return "Kasım";
        if(month == 12)
            return "Aralık";

        return null;

    }
}
