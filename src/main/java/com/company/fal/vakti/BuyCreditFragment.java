/*
 * Lets the user buy credit packs through Google Play in-app billing and then tells the app's
 * server about each purchase. onCreateView builds the BillingProcessor with this fragment as its
 * handler, and onBillingInitialized unlocks the pack rows. A row click stores the product, credit
 * count and price in fields, then starts the purchase. The library reports the result through
 * onActivityResult and then onProductPurchased. increaseGoldCredit consumes the product and runs
 * Async_BuyCredits. On HTTP 200, that task runs Async_GetCredits, which reads the new balance into
 * GlobalValues.Gold and MainActivity's bar.
 */
package com.company.fal.vakti;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.company.fal.vakti.Helper.GSharedPreferences;
import com.company.fal.vakti.Helper.GlobalValues;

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

public class BuyCreditFragment extends Fragment implements View.OnClickListener, BillingProcessor.IBillingHandler {
    View rootView;

    ImageView IVBuyCezve, IVBuyGold;
    TextView TV25Credit, TV25Credit2, TV50Credit, TV200Credit, TV200Credit2, TV500Credit, TV500Credit2, TV1000Credit, TV1000Credit2;
    RelativeLayout RL25Credit, RL50Credit, RL200Credit, RL500Credit, RL1000Credit;

    /**
     * Each is set from the server reply in doInBackground and read in onPostExecute; 0 means no
     * reply code was received.
     */
    int ResponseCodeForGold, ResponseCodeForBuyCredits;

    GSharedPreferences sharedPreferences;

    private BillingProcessor bp;
    /**
     * Stays false until the billing library calls onBillingInitialized, so clicks made before then
     * only show a toast.
     */
    boolean isReadyToPurchase = false;
    /**
     * Set by onClick and read later by the purchase callbacks and by Async_BuyCredits, so it must
     * describe the pack currently being bought.
     */
    String productName = "";
    String creditsHowMuchBuy, priceSpendOnBuy;
    /**
     * Built in onProductPurchased from the purchase details and sent to the server as the "check"
     * field.
     */
    String Check = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.buy_gold_fragment, container, false);

        // Must come first, because it assigns IVBuyCezve and IVBuyGold, which the next lines
        // dereference.
        defineObjects();

        IVBuyCezve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the content of FLHome for the cezve shop, without adding to the back
                // stack.
                BuyCezveFragment BCFragment = new BuyCezveFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.FLHome, BCFragment, "CEZVE");
                ft.commit();
            }
        });

        IVBuyGold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces this screen with a fresh instance of the same fragment, which reloads
                // the credit shop.
                BuyCreditFragment BGFragment = new BuyCreditFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.FLHome, BGFragment, "CREDIT");
                ft.commit();
            }
        });


        // Only warns; the processor is still built, and purchases stay locked until initialization
        // succeeds.
        if (!BillingProcessor.isIabServiceAvailable(getContext())) {
            Toast.makeText(getContext(), "Hata var.", Toast.LENGTH_SHORT).show();
        }

        try {
            // If this throws, bp stays null, onBillingInitialized is never called, and every row
            // click shows the error toast.
            bp = new BillingProcessor(getContext(), getString(R.string.license_key), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Binds the views, gives all nine labels one shared bold font, and routes all five pack rows
     * to this fragment's onClick.
     */
    public void defineObjects() {
        IVBuyCezve = rootView.findViewById(R.id.IVBuyCezve);
        IVBuyGold = rootView.findViewById(R.id.IVBuyGold);

        TV25Credit = rootView.findViewById(R.id.TV25Credit);
        TV25Credit2 = rootView.findViewById(R.id.TV25Credit2);
        TV50Credit = rootView.findViewById(R.id.TV50Credit);
        TV200Credit = rootView.findViewById(R.id.TV200Credit);
        TV200Credit2 = rootView.findViewById(R.id.TV200Credit2);
        TV500Credit = rootView.findViewById(R.id.TV500Credit);
        TV500Credit2 = rootView.findViewById(R.id.TV500Credit2);
        TV1000Credit = rootView.findViewById(R.id.TV1000Credit);
        TV1000Credit2 = rootView.findViewById(R.id.TV1000Credit2);

        RL25Credit = rootView.findViewById(R.id.RL25Credit);
        RL50Credit = rootView.findViewById(R.id.RL50Credit);
        RL200Credit = rootView.findViewById(R.id.RL200Credit);
        RL500Credit = rootView.findViewById(R.id.RL500Credit);
        RL1000Credit = rootView.findViewById(R.id.RL1000Credit);

        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/AvalonTypeBold.ttf");
        TV25Credit.setTypeface(font);
        TV25Credit2.setTypeface(font);
        TV50Credit.setTypeface(font);
        TV200Credit.setTypeface(font);
        TV200Credit2.setTypeface(font);
        TV500Credit.setTypeface(font);
        TV500Credit2.setTypeface(font);
        TV1000Credit.setTypeface(font);
        TV1000Credit2.setTypeface(font);

        RL25Credit.setOnClickListener(this);
        RL50Credit.setOnClickListener(this);
        RL200Credit.setOnClickListener(this);
        RL500Credit.setOnClickListener(this);
        RL1000Credit.setOnClickListener(this);

        // Supplies the user id that both server tasks send.
        sharedPreferences = new GSharedPreferences(getContext());
    }

    @Override
    public void onClick(View view) {
        if (isReadyToPurchase) {

            // Each branch fills the three fields before purchasing, because the library's
            // callbacks and Async_BuyCredits read them afterwards. For example, RL25Credit sends
            // product mikrofalpaketi, credit "25" and price "6,49" as plain text.
            if (view.getId() == R.id.RL25Credit) {
                productName = "mikrofalpaketi";
                creditsHowMuchBuy = "25";
                priceSpendOnBuy = "6,49";
                bp.purchase(getActivity(), productName);
            } else if (view.getId() == R.id.RL50Credit) {
                productName = "minifalpaketi";
                creditsHowMuchBuy = "50";
                priceSpendOnBuy = "10,99";
                bp.purchase(getActivity(), productName);
            } else if (view.getId() == R.id.RL200Credit) {
                productName = "ekofalpaketi";
                creditsHowMuchBuy = "225";
                priceSpendOnBuy = "45,99";
                bp.purchase(getActivity(), productName);
            } else if (view.getId() == R.id.RL500Credit) {
                productName = "maxifalpaketi";
                creditsHowMuchBuy = "550";
                priceSpendOnBuy = "99,99";
                bp.purchase(getActivity(), productName);
            } else if (view.getId() == R.id.RL1000Credit) {
                productName = "xxlfalpaketi";
                creditsHowMuchBuy = "1000";
                priceSpendOnBuy = "159,99";
                bp.purchase(getActivity(), productName);
            }


        } else {
            Toast.makeText(getContext(), "Hata var: Hata Kodu: 115", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library gets the result first; only results it does not handle reach the
        // default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Joins four purchase values with "-" in the order responseData, signature, purchaseToken,
        // orderId, for example "{...}-sig-tok-GPA.1".
        Check = details.purchaseInfo.responseData + "-" + details.purchaseInfo.signature + "-" + details.purchaseToken + "-" + details.orderId;
        // Passes the stored productName field rather than productId, so the pack chosen in onClick
        // decides what is credited.
        increaseGoldCredit(productName);
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // For this one error code, it looks up a stored transaction for the current product and,
        // if one exists, handles it as a fresh purchase.
        if (errorCode == 105) {
            TransactionDetails details = bp.getPurchaseTransactionDetails(productName);
            if (details != null) {
                onProductPurchased(productName, details);
            }
        }
    }

    @Override
    public void onBillingInitialized() {
        isReadyToPurchase = true;
    }

    @Override
    public void onDestroy() {
        // bp is null when its construction failed in onCreateView.
        if (bp != null) {
            bp.release();
        }

        super.onDestroy();
    }

    /**
     * Fetches the user's current credit balance from credits.php and shows it on MainActivity's
     * bar.
     */
    public class Async_GetCredits extends AsyncTask<String, String, String> {
        HttpURLConnection conn;
        /**
         * Created when the task object is constructed, using the fragment's context at that
         * moment.
         */
        ProgressDialog pdLoading = new ProgressDialog(getContext());
        /** Kept as well, since the fragment may be detached when the reply comes. */
        MainActivity mainActivity = (MainActivity) getActivity();
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //this method will be running on UI thread
            // A code left by an earlier request must not count for this one
            ResponseCodeForGold = 0;
            pdLoading.setMessage("\tLoading...");
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "exception";
            try {
                // Any failure before the reply is read returns "exception" and leaves
                // ResponseCodeForGold at 0, so onPostExecute skips the balance update.
                url = new URL(getString(R.string.api_base_url) + "credits.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                // Times are in milliseconds: up to 10 s to connect and 15 s between reads.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Sent as a form-encoded POST body, for example "user_id=42&versiyon=...".
                String query = new Uri.Builder()
                        .appendQueryParameter("user_id", sharedPreferences.getUserID())
                        .appendQueryParameter("versiyon", "2.6.6")
                        .build()
                        .getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();
            } catch (IOException e) {
                e.printStackTrace();
                conn.disconnect();
                return "exception";
            }

            try {
                ResponseCodeForGold = conn.getResponseCode();

                // 200 means that the request has succeeded
                if (ResponseCodeForGold == 200) {

                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result2 = new StringBuilder();
                    String line;

                    // readLine drops the line breaks, so a multi-line body is joined into one
                    // string.
                    while ((line = reader.readLine()) != null) {
                        result2.append(line);
                    }

                    return (result2.toString());

                } else {
                    return "unsuccessful";
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                conn.disconnect();
            }
            // Reached only when reading the reply threw an IOException.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            //this method will be running on UI thread

            if (ResponseCodeForGold == 200) {
                // Expects a body such as "credit=120". The prefix is removed and the result
                // trimmed to 120, which becomes the global balance.
                GlobalValues.Gold = Integer.parseInt(result.replace("credit=", "").trim());
                mainActivity.SetGoldOnBar(String.valueOf(GlobalValues.Gold).trim());
            }

            pdLoading.dismiss();
        }
    }

    /**
     * The parameter hides the field of the same name; the task started below reads the field, not
     * this parameter.
     */
    public void increaseGoldCredit(String productName) {
        // Consuming the purchase lets the same pack be bought again.
        bp.consumePurchase(productName);

        // The server is told only about the five known pack ids.
        if (productName.equals("mikrofalpaketi") || productName.equals("minifalpaketi") || productName.equals("ekofalpaketi") || productName.equals("maxifalpaketi") || productName.equals("xxlfalpaketi")) {
            new Async_BuyCredits().execute();
        }
    }

    /**
     * Reports a completed purchase to buyCredit.php: the user, product, credit count, price and
     * the Check string.
     */
    public class Async_BuyCredits extends AsyncTask<String, String, String> {
        HttpURLConnection conn;
        ProgressDialog pdLoading = new ProgressDialog(getContext());
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //this method will be running on UI thread
            // A code left by an earlier request must not count for this one
            ResponseCodeForBuyCredits = 0;
            pdLoading.setMessage("\tLoading...");
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "exception";
            try {
                url = new URL(getString(R.string.api_base_url) + "buyCredit.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                String query = new Uri.Builder()
                        .appendQueryParameter("user_id", sharedPreferences.getUserID())
                        .appendQueryParameter("product", productName)
                        .appendQueryParameter("credit", creditsHowMuchBuy)
                        .appendQueryParameter("price", priceSpendOnBuy)
                        .appendQueryParameter("check", Check)
                        .build()
                        .getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();
            } catch (IOException e) {
                e.printStackTrace();
                conn.disconnect();
                return "exception";
            }

            try {
                // The reply body is returned but not used; only this code decides whether the
                // balance is fetched next.
                ResponseCodeForBuyCredits = conn.getResponseCode();

                // 200 means that the request has succeeded
                if (ResponseCodeForBuyCredits == 200) {

                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result2 = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        result2.append(line);
                    }

                    return (result2.toString());

                } else {
                    return "unsuccessful";
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                conn.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            //this method will be running on UI thread

            // A detached fragment starts no task; the bar shows the credits at its next refresh.
            if (ResponseCodeForBuyCredits == 200 && isAdded()) {
                // Runs the balance fetch only after the server accepted the purchase, so the bar
                // shows the updated total.
                new Async_GetCredits().execute();
            }

            // Dismissed on every outcome, so a failed request never leaves the non-cancelable
            // dialog on screen.
            pdLoading.dismiss();
        }
    }
}
