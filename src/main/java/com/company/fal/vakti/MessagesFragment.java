/*
 * Fetches the current user's message records from the server's fortunes.php endpoint and shows
 * them in a list. When no network is active, it shows the JSON cached from an earlier load
 * instead. defineObjects runs on each view creation, clears the shared messages list and picks a
 * path: online starts Async_TakeMessages, while offline parses the cached text directly. The task
 * parses rows into that same list in the background. Its onPostExecute then binds a
 * MessagesAdapter and caches the raw reply, or swaps in EmptyMessagesFragment when the reply holds
 * no messages. The fields ResponseCodeForMessageList and isAnyReturnMessageData carry the outcome
 * from the parse to that UI step.
 */
package com.company.fal.vakti;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.company.fal.vakti.Adapter.MessagesAdapter;
import com.company.fal.vakti.Helper.GSharedPreferences;
import com.company.fal.vakti.Helper.Utility;
import com.company.fal.vakti.Model.Messages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MessagesFragment extends Fragment {
    View rootView;
    Context mContext;
    ListView LVMessages;
    ProgressBar PBLoading;
    MessagesAdapter messagesAdapter;
    /**
     * Filled by whichever load path runs and handed to MessagesAdapter as the row source. Both
     * paths only append, so it is cleared before each load.
     */
    List<Messages> messages = new ArrayList<Messages>();
    GSharedPreferences sharedPreferences;
    /**
     * Written by the background task and read in onPostExecute. Only a 200 leads to any change
     * beyond hiding the spinner.
     */
    int ResponseCodeForMessageList;
    /**
     * The offline parse sets this true on its first cached row, and the online parse sets it when
     * the reply body is longer than 25 characters. It chooses between the list and the empty
     * screen.
     */
    boolean isAnyReturnMessageData = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the framework adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.messages_fragment, container, false);
        defineObjects();
        return rootView;
    }
    /**
     * Needs rootView to be set, so it must run after inflation in onCreateView.
     */
    public void defineObjects(){
        mContext = getContext();
        LVMessages = rootView.findViewById(R.id.LVMessages);
        PBLoading = rootView.findViewById(R.id.PBLoading);
        PBLoading.setVisibility(View.VISIBLE);
        sharedPreferences = new GSharedPreferences(mContext);
        // A recreated view loads the list anew, so the rows of the last load must not stay.
        messages.clear();
        isAnyReturnMessageData = false;
        try {
            // isConnected only checks for an active network, so the online request can still fail.
            // In that case onPostExecute sees code 0 and just hides the spinner; the cache is not
            // read on this path.
            if (isConnected()){
                // If the fragment is not attached, no load starts and the spinner stays visible.
                if (isAdded()){
                    new Async_TakeMessages().execute();

                }
            }
            else {
                // The cache holds the raw reply text saved by the last online load that had rows.
                // When nothing was saved, the user gets a connection alert instead.
                if (!sharedPreferences.getMessageList().equals("")){
                    PBLoading.setVisibility(View.GONE);
                    // A malformed cache throws JSONException, which is caught below. Rows read
                    // before the bad one stay in messages, but no adapter is set.
                    JSONArray jsonObjectForOffline = new JSONArray(sharedPreferences.getMessageList());
                    for (int i = 0; i < jsonObjectForOffline.length(); i++) {
                        isAnyReturnMessageData = true;
                        String fal_id = jsonObjectForOffline.getJSONObject(i).getString("fal_id");
                        String falciTipi = jsonObjectForOffline.getJSONObject(i).getString("falci_tipi");
                        String isim = jsonObjectForOffline.getJSONObject(i).getString("isim");
                        String foto2 = jsonObjectForOffline.getJSONObject(i).getString("foto2");
                        String date = jsonObjectForOffline.getJSONObject(i).getString("date");
                        // "&#44;" is turned back into a comma in answer, question and qanswer
                        // only. The other fields are used as stored.
                        String answer = jsonObjectForOffline.getJSONObject(i).getString("answer").replace("&#44;",",");
                        String answerdate = jsonObjectForOffline.getJSONObject(i).getString("answerdate");
                        String status = jsonObjectForOffline.getJSONObject(i).getString("status");
                        String stars = jsonObjectForOffline.getJSONObject(i).getString("stars");
                        String share_id = jsonObjectForOffline.getJSONObject(i).getString("share_id");
                        String question = jsonObjectForOffline.getJSONObject(i).getString("question").replace("&#44;",",");
                        String qanswer = jsonObjectForOffline.getJSONObject(i).getString("qanswer").replace("&#44;",",");
                        messages.add(new Messages(fal_id,falciTipi,foto2,isim,date,answer,answerdate,status,stars,share_id,question,qanswer));
                    }
                    // Built after the loop so that it sees every cached row.
                    messagesAdapter = new MessagesAdapter(getContext(),this,messages);
                    LVMessages.setAdapter(messagesAdapter);
                }
                else {
                    Utility.showAlertDialogOneButton(getContext(),"Internet bağlantınızı kontrol edin.");
                }

            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the online load. doInBackground builds the request and fills messages off the main
     * thread, then onPostExecute reads the shared fields on the main thread. The returned string
     * is either a status word or the raw reply body.
     */
    public class Async_TakeMessages extends AsyncTask<String , String , String> {
        HttpURLConnection conn;
        URL url = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A code left by an earlier load must not count for this one
            ResponseCodeForMessageList = 0;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The user id is sent as the p query parameter of the URL, not in the body.
                url = new URL(getString(R.string.api_base_url) + "fortunes.php?p=" + sharedPreferences.getUserID());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                // Values are in milliseconds: 10 seconds to connect and 15 seconds for each read.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The POST body carries only one parameter, with an empty name and value, so the
                // request data sits in the URL.
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("", "");
                String query = builder.build().getEncodedQuery();
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                // Any failure up to here returns "exception" while the code is still 0, so
                // onPostExecute does nothing beyond hiding the spinner.
                conn.connect();
            } catch (IOException e) {
                e.printStackTrace();
                conn.disconnect();
                return "exception";
            } catch (IllegalStateException e) {
                e.printStackTrace();
                conn.disconnect();
                return "exception";
            }
            try {
                // Kept in the shared field so onPostExecute can branch on it.
                ResponseCodeForMessageList = conn.getResponseCode();
                if (ResponseCodeForMessageList == 200) {
                    InputStream in = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // readLine drops line breaks, so the body is joined into one string. This does
                    // not change the meaning of JSON, where breaks between tokens carry none.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    // Parsed before the length check, so a body that is not a JSON array goes to
                    // the JSONException branch however short it is.
                    JSONArray jsonObject = new JSONArray(sb.toString());
                    // Body length decides whether there are messages, not the row count. For "[]"
                    // (2 characters) nothing is added, the flag stays false and the empty screen
                    // appears. Only a body over 25 characters is read row by row.
                    if (sb.toString().length() > 25){
                        isAnyReturnMessageData = true;
                        for (int i = 0; i < jsonObject.length(); i++) {
                            String fal_id = jsonObject.getJSONObject(i).getString("fal_id");
                            String falciTipi = jsonObject.getJSONObject(i).getString("falci_tipi");
                            String isim = jsonObject.getJSONObject(i).getString("isim");
                            String foto2 = jsonObject.getJSONObject(i).getString("foto2");
                            String date = jsonObject.getJSONObject(i).getString("date");
                            String answer = jsonObject.getJSONObject(i).getString("answer").replace("&#44;",",");
                            String answerdate = jsonObject.getJSONObject(i).getString("answerdate");
                            String status = jsonObject.getJSONObject(i).getString("status");
                            String stars = jsonObject.getJSONObject(i).getString("stars");
                            String share_id = jsonObject.getJSONObject(i).getString("share_id");
                            String question = jsonObject.getJSONObject(i).getString("question").replace("&#44;",",");
                            String qanswer = jsonObject.getJSONObject(i).getString("qanswer").replace("&#44;",",");
                            messages.add(new Messages(fal_id,falciTipi,foto2,isim,date,answer,answerdate,status,stars,share_id,question,qanswer));
                        }
                    }
                    else {
                        Log.d("KONTROL","Mesaj yokmuş.");
                    }
                    // The raw body is returned so that onPostExecute can cache it for the offline
                    // path.
                    return sb.toString();
                } else {
                    // A non-200 code ends here, and onPostExecute then changes nothing but the
                    // spinner.
                    return "unsuccessful";
                }
            } catch (IOException e) {
                e.printStackTrace();
                conn.disconnect();
            } catch (JSONException e) {
                e.printStackTrace();
                conn.disconnect();
                return "json hata";
            }finally {
                // Runs on every exit from this try, including the returns above, so the connection
                // is released after any outcome.
                conn.disconnect();
            }
            // Reached only after an IOException while reading the reply.
            return "exception";
        }

        @Override
        protected void onPostExecute(String result) {
            // Hidden for every outcome, failures included.
            PBLoading.setVisibility(View.GONE);
            if (ResponseCodeForMessageList == 200){
                if (isAnyReturnMessageData){
                    messagesAdapter = new MessagesAdapter(mContext,MessagesFragment.this,messages);
                    LVMessages.setAdapter(messagesAdapter);
                    // Saved only when rows were shown, so the offline path replays the most recent
                    // reply that had messages.
                    sharedPreferences.SetMessageList(result);
                }
                else if (isAdded()) {
                    // No messages on a 200 reply swaps the FLHome container to the empty-state
                    // screen, tagged "EMPTY_MESSAGES", unless the user has left this screen. The
                    // reply may come while the app is in the background, after its state was saved.
                    EmptyMessagesFragment emptyMessagesFragment = new EmptyMessagesFragment();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.FLHome, emptyMessagesFragment,"EMPTY_MESSAGES");
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }
    /**
     * Only calls super; all setup happens in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    /**
     * Reports a connection whenever an active network exists, without checking that the server can
     * be reached. An exception during the lookup is logged and treated as connected, so the online
     * path is tried.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
