/*
 * Wraps one private preferences file named by PREF_NAME, with a getter and setter per stored
 * value: fortune form answers, profile fields, campaign and cezve counters, the push token, and
 * the free-fortune count and time. Every setter puts a value on the shared editor and calls
 * commit, which writes synchronously before returning. Getters fall back to fixed defaults when a
 * key is absent. AppUtility depends on two of them: 4 remaining free fortunes and a last time of
 * 0.
 */
package com.company.fal.vakti.Helper;

import android.content.Context;
import android.content.SharedPreferences;

public class GSharedPreferences {

    /**
     * Changing this name opens a different, empty store, so every getter would return its default.
     */
    private static final String PREF_NAME = "FalVakti";

    //Fal için gerekenler.
    private static final String FREE_DATE = "FreeDate";
    private static final String CEZVE_USED = "CezveUsed";

    //kampanya id'si
    private static final String CAMPAIGN_ID = "CampaignID";

    //fal için gerekliler
    private static final String FORTUNE_NAME = "FortuneName";
    private static final String FORTUNE_BIRTHDAY = "FortuneBirthDay";
    private static final String FORTUNE_GENDER = "FortuneGender";
    private static final String FORTUNE_RELATIONSHIP = "FortuneRelationShip";
    private static final String FORTUNE_INTENTION = "FortuneIntention";


    private static final String NAME = "Name";
    private static final String EMAIL = "Email";
    private static final String USERID = "UserID";
    private static final String MESSAGELIST = "MessageList";
    private static final String ONESIGNAL_TOKEN = "OneSignal_Token";

    //ücretsiz fal kalan miktarı
    private static final String FREE_FORTUNE_REMANING = "FreeFortuneRemaning";
    //ücretsiz fala en son bakış zamanı.
    private static final String FREE_FORTUNE_LAST_TIME = "FreeFortuneLastTime";



    // Shared Preferences
    SharedPreferences sharedPreferences;
    /**
     * One editor is created per instance and reused by every setter; each commit writes whatever
     * has been put on it.
     */
    SharedPreferences.Editor editor;
    Context context;



    public GSharedPreferences(Context context) {
        // Instances opening the same name see the same stored values, so AppUtility can create a
        // new instance on each call without losing state.
        sharedPreferences = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        this.context = context;
        editor = sharedPreferences.edit();
        editor.apply();

    }



    public String getFreeDate(){
        return sharedPreferences.getString(FREE_DATE,"");
    }
    public void setFreeDate(String date){
        editor.putString(FREE_DATE,date);
        editor.commit();
    }

    public void SetCezveUsed(int cezve){
        editor.putInt(CEZVE_USED, cezve);
        editor.commit();
    }


    public int getCezveUsed(){
        return sharedPreferences.getInt(CEZVE_USED,0);
    }

    public int getCampaignID(){
        return sharedPreferences.getInt(CAMPAIGN_ID,0);
    }

    public void SetCampaignID(int campaignID){
        editor.putInt(CAMPAIGN_ID,campaignID);
        editor.commit();
    }

    public String getFortuneName(){
        return sharedPreferences.getString(FORTUNE_NAME,"");
    }
    public void SetFortuneName(String fortuneName){
        editor.putString(FORTUNE_NAME, fortuneName);
        editor.commit();
    }
    public String getFortuneBirthDay(){
        return sharedPreferences.getString(FORTUNE_BIRTHDAY , "");
    }
    public void SetFortuneBirthDay(String fortuneBirthDay){
        editor.putString(FORTUNE_BIRTHDAY    , fortuneBirthDay);
        editor.commit();
    }
    public String getFortuneGender(){
        return sharedPreferences.getString(FORTUNE_GENDER , "");
    }
    public void SetFortuneGender(String fortuneGender){
        editor.putString(FORTUNE_GENDER    , fortuneGender);
        editor.commit();
    }
    public String getFortuneRelationShip(){
        return sharedPreferences.getString(FORTUNE_RELATIONSHIP , "");
    }
    public void SetFortuneRelationShip(String fortuneRS){
        editor.putString(FORTUNE_RELATIONSHIP , fortuneRS);
        editor.commit();
    }
    public String getFortuneIntention(){
        return sharedPreferences.getString(FORTUNE_INTENTION , "");
    }
    public void SetFortuneIntention(String fortuneIntention){
        editor.putString(FORTUNE_INTENTION , fortuneIntention);
        editor.commit();
    }




    /////////// NAME ///////////////
    public String getName(){
        return sharedPreferences.getString(NAME, "");
    }
    public void SetName(String name){
        editor.putString(NAME, name);
        editor.commit();
    }
    /////////// EMAIL ///////////////
    public String getEmail(){
        return sharedPreferences.getString(EMAIL, "");
    }
    public void SetEmail(String email){
        editor.putString(EMAIL, email);
        editor.commit();
    }
    ///////   USERID //////////////
    public String getUserID(){
        // Falls back to the literal "%20" instead of an empty string when no id has been stored.
        return sharedPreferences.getString(USERID, "%20");
    }
    public void SetUserID(String userID){
        editor.putString(USERID, userID);
        editor.commit();
    }
    /////////// MESSAGE LIST ///////////////
    public String getMessageList(){
        return sharedPreferences.getString(MESSAGELIST, "");
    }
    public void SetMessageList(String messageList){
        editor.putString(MESSAGELIST, messageList);
        editor.commit();
    }
  /**
   * The caller's falID is used directly as the key, so these entries share one namespace with the
   * fixed keys above. An id never set reads as "0".
   */
  public String getFortuneAskQuestionCoinStatus(String falID){
        return sharedPreferences.getString(falID, "0");
    }

    public void SetFortuneAskQuestionCoinStatus(String falID , String coincount){
        editor.putString(falID , coincount);
        editor.commit();
    }


    public String getOneSignalToken(){
        // Returns "hata" when no token has been stored.
        return sharedPreferences.getString(ONESIGNAL_TOKEN,"hata" );
    }

    public void SetOneSignalToken(String oneSignalToken){
        editor.putString(ONESIGNAL_TOKEN    , oneSignalToken);
        editor.commit();
    }

    //free fortune saved info
    public int getFreeFortuneRemaning(){
        // The default of 4 is the allowance a fresh install starts with;
        // AppUtility.resetFreeFortuneLimit writes the same number.
        return sharedPreferences.getInt(FREE_FORTUNE_REMANING, 4);
    }
    public void SetFreeFortuneRemaning(int remaning){
        editor.putInt(FREE_FORTUNE_REMANING, remaning);
        editor.commit();
    }

    public long getFreeFortuneLastTime(){
        // A value of 0 means no free fortune has been used yet; AppUtility checks this before the
        // remaining count.
        return sharedPreferences.getLong(FREE_FORTUNE_LAST_TIME, 0);
    }
    public void SetFreeFortuneLastTime(long lastTime){
        editor.putLong(FREE_FORTUNE_LAST_TIME, lastTime);
        editor.commit();
    }


}
