/*
 * Lets the user spend gold on one of five cezve packages through a confirmation popup and a server
 * call. Tapping a package row checks connectivity, records the package in whichProduct and opens
 * the popup; Yes maps that number to a product code, a cezve count and a gold cost, then starts
 * Async_BuyCezve if the local gold balance covers the cost. The task posts the user ID and product
 * code to buyCezve.php, and on HTTP 200 adjusts the global cezve and gold counts and refreshes
 * MainActivity's bars. Fragment fields carry the chosen package and the response code between the
 * click handlers and the task, so they are set before the task runs and read after it.
 */
package com.company.fal.vakti;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.company.fal.vakti.Helper.GSharedPreferences;
import com.company.fal.vakti.Helper.GlobalValues;
import com.company.fal.vakti.Helper.Utility;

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

/**
 * Acts as the single click listener for the five package rows, telling them apart by view ID in
 * onClick.
 */
public class BuyCezveFragment extends Fragment implements View.OnClickListener {

    View rootView;
    ImageView IVBuyCezve, IVBuyGold;
    TextView TV1Cezve, TV1Cezve2, TV3Cezve, TV10Cezve, TV50Cezve, TV50Cezve2, TV100Cezve, TV100Cezve2, TVCezveText;
    RelativeLayout RL1Cezve, RL3Cezve, RL10Cezve, RL50Cezve, RL100Cezve;
    FrameLayout FLBuyCezve;
    GSharedPreferences sharedPreferences;
    /**
     * Zero until a row is tapped, then 1 to 5; read only by the Yes handler.
     */
    int whichProduct;
    /**
     * These three are filled by goToBuyCezve just before the task starts; the task reads them
     * instead of receiving parameters.
     */
    String ProductNO;
    int cezveHowMuchBuy;
    int creditsHowMuchSpend;
    /**
     * Written on the background thread and read in onPostExecute, which decides success by this
     * code alone.
     */
    int ResponseCodeForCezveBuy;
    Button btnCloseForPopUp, btnYes, btnNo;

    PopupWindow popupWindow;
    View popupViewForBuyCezve;

    public BuyCezveFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.buy_cezve_fragment, container, false);
        defineObjects();

        IVBuyCezve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the container with a fresh instance of this same screen, tagged
                // "CEZVE", which resets any selection.
                BuyCezveFragment nextFragment = new BuyCezveFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.replace(R.id.FLHome, nextFragment, "CEZVE");
                fragmentTransaction.commit();
            }
        });

        IVBuyGold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyCreditFragment nextFragment = new BuyCreditFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.FLHome, nextFragment, "CREDIT");
                fragmentTransaction.commit();
            }
        });
        return rootView;
    }

    /**
     * Must run in onCreateView before any click, because the row listeners and the popup buttons
     * use the views found and inflated here.
     */
    public void defineObjects(){
        IVBuyCezve = rootView.findViewById(R.id.IVBuyCezve);
        IVBuyGold = rootView.findViewById(R.id.IVBuyGold);
        TV1Cezve = rootView.findViewById(R.id.TV1Cezve);
        TV1Cezve2 = rootView.findViewById(R.id.TV1Cezve2);
        TV3Cezve = rootView.findViewById(R.id.TV3Cezve);
        TV10Cezve = rootView.findViewById(R.id.TV10Cezve);
        TV50Cezve = rootView.findViewById(R.id.TV50Cezve);
        TV50Cezve2 = rootView.findViewById(R.id.TV50Cezve2);
        TV100Cezve = rootView.findViewById(R.id.TV100Cezve);
        TV100Cezve2 = rootView.findViewById(R.id.TV100Cezve2);
        RL1Cezve = rootView.findViewById(R.id.RL1Cezve);
        RL3Cezve = rootView.findViewById(R.id.RL3Cezve);
        RL10Cezve = rootView.findViewById(R.id.RL10Cezve);
        RL50Cezve = rootView.findViewById(R.id.RL50Cezve);
        RL100Cezve = rootView.findViewById(R.id.RL100Cezve);

        // The font is loaded once and shared by every price label and the popup text.
        Typeface face=Typeface.createFromAsset(getContext().getAssets(), "fonts/AvalonTypeBold.ttf");
        TV1Cezve.setTypeface(face);
        TV1Cezve2.setTypeface(face);
        TV3Cezve.setTypeface(face);
        TV10Cezve.setTypeface(face);
        TV50Cezve.setTypeface(face);
        TV50Cezve2.setTypeface(face);
        TV100Cezve.setTypeface(face);
        TV100Cezve2.setTypeface(face);

        RL1Cezve.setOnClickListener(this);
        RL3Cezve.setOnClickListener(this);
        RL10Cezve.setOnClickListener(this);
        RL50Cezve.setOnClickListener(this);
        RL100Cezve.setOnClickListener(this);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent, so the same view is handed to each new PopupWindow built
        // in openPopup.
        popupViewForBuyCezve = inflater.inflate(R.layout.popup_buy_cezve, null);
        FLBuyCezve = popupViewForBuyCezve.findViewById(R.id.FLBuyCezve);
        TVCezveText = popupViewForBuyCezve.findViewById(R.id.TVCezveText);
        btnCloseForPopUp = popupViewForBuyCezve.findViewById(R.id.btnClose);
        btnYes = popupViewForBuyCezve.findViewById(R.id.btnYes);
        btnNo = popupViewForBuyCezve.findViewById(R.id.btnNo);
        TVCezveText.setTypeface(face);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, whichProduct 4 buys product "4": 60 cezve for 200 gold. If no row
                // was chosen, none of the branches match and the popup just closes.
                if(whichProduct == 1){
                    goToBuyCezve("1", 1, 15); // 1 cezve
                }else if(whichProduct == 2){
                    goToBuyCezve("2", 3, 25); // 3 cezve
                }else if(whichProduct == 3){
                    goToBuyCezve("3", 10, 50); // 10 cezve
                }else if(whichProduct == 4){
                    goToBuyCezve("4", 60, 200); // 60 cezve
                }else if(whichProduct == 5){
                    goToBuyCezve("5", 120, 300); // 120 cezve
                }
                // Runs on every Yes, whether the purchase started or the low-balance alert was
                // shown.
                popupWindow.dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        btnCloseForPopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        sharedPreferences = new GSharedPreferences(getContext());
    }

    @Override
    public void onClick(View v) {
        // Returns only when the check reports no connection; if the check throws, the trace is
        // printed and the popup still opens.
        try {
            if (!Utility.haveInternetConnection(getContext(), true)) {
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The chosen text resource names the gold cost that the Yes handler later charges, such as
        // buy_15_cezve for product 1 at 15 gold.
        if(v.getId() == R.id.RL1Cezve){
            whichProduct = 1;
            TVCezveText.setText(getString(R.string.buy_15_cezve));
            openPopup();
        }else if(v.getId() == R.id.RL3Cezve){
            whichProduct = 2;
            TVCezveText.setText(getString(R.string.buy_25_cezve));
            openPopup();
        }else if(v.getId()== R.id.RL10Cezve){
            whichProduct = 3;
            TVCezveText.setText(getString(R.string.buy_50_cezve));
            openPopup();
        }else if(v.getId()== R.id.RL50Cezve){
            whichProduct = 4;
            TVCezveText.setText(getString(R.string.buy_200_cezve));
            openPopup();
        }else if(v.getId() == R.id.RL100Cezve){
            whichProduct = 5;
            TVCezveText.setText(getString(R.string.buy_300_cezve));
            openPopup();
        }
    }

    /**
     * Checks only the locally cached GlobalValues.Gold; the balance is not lowered until the
     * server answers 200. With 30 gold and a cost of 25 the task starts, while with 20 the alert
     * is shown instead.
     */
    public void goToBuyCezve(String ProductNo, int howMuch, int amountToSpend) {
        if(GlobalValues.Gold >= amountToSpend){
            ProductNO = ProductNo;
            cezveHowMuchBuy = howMuch;
            creditsHowMuchSpend = amountToSpend;
            new Async_BuyCezve().execute();
        }else{
            Utility.showAlertDialogOneButton(getContext(), "", "Yeteri kadar krediniz yok.",
                    "Kapat", true, Utility.AlertDialogIcon.ALERT);
        }
    }

    /**
     * Carries out one purchase: shows a non-cancelable progress dialog, posts the request off the
     * UI thread, then applies the result on the UI thread.
     */
    public class Async_BuyCezve extends AsyncTask<String, String, String> {
        /**
         * Kept as a field so the later try block and its finally can disconnect the connection
         * opened in the earlier one.
         */
        HttpURLConnection conn;
        URL url = null;
        /**
         * Created when goToBuyCezve constructs the task on the UI thread, so it uses the context
         * the fragment has at that moment.
         */
        ProgressDialog pdLoading = new ProgressDialog(getContext());
        /** Kept as well, since the fragment may be detached when the purchase returns. */
        MainActivity mainActivity = (MainActivity) getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A code left by an earlier purchase must not count for this one
            ResponseCodeForCezveBuy = 0;
            pdLoading.setMessage("\tLoading...");
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Each failure path returns "exception"; onPostExecute ignores the string and
                // relies on the response code.
                url = new URL(getString(R.string.api_base_url) + "buyCezve.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                // The read timeout is 15 seconds and the connect timeout 10 seconds; hitting
                // either ends in the IOException branches.
                conn.setReadTimeout(15 * 1000);
                conn.setConnectTimeout(10 * 1000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Builds a form-style body such as user_id=<id>&productNo=4, encoded and written
                // as UTF-8.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", sharedPreferences.getUserID())
                        .appendQueryParameter("productNo", ProductNO);

                String query = builder.build().getEncodedQuery();
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                // Getting the output stream has already opened the connection, so this call is
                // ignored by HttpURLConnection.
                conn.connect();
            } catch (IOException e) {
                e.printStackTrace();
                conn.disconnect();
                return "exception";
            }
            try {
                // Reading the code sends the request and waits for the reply; storing it in the
                // outer field is what lets onPostExecute see it.
                ResponseCodeForCezveBuy = conn.getResponseCode();
                Log.d("KONTROL", "ResponseCezce: " + String.valueOf(ResponseCodeForCezveBuy));
                // The body is read only on 200; any other status returns "unsuccessful" without
                // reading it.
                if (ResponseCodeForCezveBuy == HttpURLConnection.HTTP_OK) {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return (result.toString());
                } else {
                    return ("unsuccessful");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                conn.disconnect();
            }
            return "exception";
        }

        @Override
        protected void onPostExecute(String result) {
            // The body is only logged. For product 3 with 200 gold and 5 cezve, the counts become
            // 15 cezve and 150 gold, updated locally without re-reading the server balance.
            if(ResponseCodeForCezveBuy == 200) {
                Log.d("KONTROL", result);
                GlobalValues.Cezve = GlobalValues.Cezve + cezveHowMuchBuy;
                GlobalValues.Gold = GlobalValues.Gold - creditsHowMuchSpend;
                mainActivity.SetGoldOnBar(String.valueOf(GlobalValues.Gold).trim());
                mainActivity.SetCezveOnBar(String.valueOf(GlobalValues.Cezve).trim());
            }else{
                // Also covers failures before any status was read, since onPreExecute reset the
                // code to 0.
                Toast.makeText(mainActivity, "API Hata.", Toast.LENGTH_SHORT).show();
            }
            // Dismissed on both branches so the non-cancelable dialog never stays open.
            pdLoading.dismiss();
        }
    }

    public void openPopup(){
        // A new full-screen, focusable window is made on each tap and stored in the field, so the
        // Yes, No and close handlers always dismiss the latest one.
        popupWindow = new PopupWindow(popupViewForBuyCezve, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(FLBuyCezve, Gravity.NO_GRAVITY, 0, 0);
    }
}
