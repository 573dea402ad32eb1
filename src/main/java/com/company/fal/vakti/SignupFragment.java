/*
 * Registers a new account: the user enters an email and a password twice, the input is checked on
 * the device, and the values are posted with the stored user id to the server's register endpoint.
 * The click handler writes Email and Password into fields and starts Async_SignUp. onPreExecute
 * shows a blocking dialog and clears ResponseCodeForSignup, doInBackground posts the form and
 * records the status code, and onPostExecute picks a toast from that code and the reply text. The
 * code field is the only link between the background step and the result step.
 */
package com.company.fal.vakti;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.company.fal.vakti.Helper.GSharedPreferences;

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

public class SignupFragment extends Fragment {

    View rootView;
    TextView TVSettings, TVInformation, TVEposta, TVPassword, TVPasswordAgain;
    EditText ETEmailAddress, ETPassword, ETPasswordAgain;
    Button btnClose, btnSignUp;
    GSharedPreferences sharedPreferences;

    /**
     * Filled by the sign-up click handler before the task starts and read by doInBackground to
     * build the request body.
     */
    String Email, Password;

    /**
     * Written in doInBackground and read in onPostExecute; any value but 200 suppresses every
     * result toast.
     */
    int ResponseCodeForSignup;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.signup_fragment, container, false);

        defineObjects();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HomeFragment homeFragment = new HomeFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.FLHome, homeFragment, "HOME");
                transaction.commit();
                ((MainActivity) getActivity()).BackToBuy(false);

            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Email = ETEmailAddress.getText().toString();
                Password = ETPassword.getText().toString();
                String PasswordAgain = ETPasswordAgain.getText().toString();

                // The checks run in order and the first failure shows its toast and returns, so no
                // request is sent. TextUtils.isEmpty only rejects zero-length text, so a password
                // of spaces passes.
                if (TextUtils.isEmpty(Email) || TextUtils.isEmpty(Password) || TextUtils.isEmpty(PasswordAgain)) {
                    Toast.makeText(getContext(), "Tüm alanları doldurmalısınız.", Toast.LENGTH_LONG).show();
                    return;
                } else if (!isEmailValid(Email)) {
                    Toast.makeText(getContext(), "Email yanlış girdiniz.", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!Password.equals(PasswordAgain)) {
                    Toast.makeText(getContext(), "Şifreler uyuşmuyor.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A new task is built on every click because an AsyncTask instance runs only once.
                // The dialog cannot be cancelled, which keeps the user from tapping again while a
                // request is pending.
                new Async_SignUp().execute();
            }
        });

        return rootView;
    }

    public void defineObjects() {

        TVSettings = rootView.findViewById(R.id.TVSettings);
        TVInformation = rootView.findViewById(R.id.TVInformation);
        TVEposta = rootView.findViewById(R.id.TVEposta);
        TVPassword = rootView.findViewById(R.id.TVPassword);
        TVPasswordAgain = rootView.findViewById(R.id.TVPasswordAgain);

        btnClose = rootView.findViewById(R.id.btnClose);
        btnSignUp = rootView.findViewById(R.id.btnSignUp);

        ETEmailAddress = rootView.findViewById(R.id.ETEmailAddress);
        ETPassword = rootView.findViewById(R.id.ETPassword);
        ETPasswordAgain = rootView.findViewById(R.id.ETPasswordAgain);

        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/AvalonTypeBold.ttf");
        TVSettings.setTypeface(font);
        TVInformation.setTypeface(font);
        TVEposta.setTypeface(font);
        TVPassword.setTypeface(font);
        TVPasswordAgain.setTypeface(font);
        btnSignUp.setTypeface(font);

        // Gives doInBackground the stored user id that is sent with each registration.
        sharedPreferences = new GSharedPreferences(getContext());
    }

    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public class Async_SignUp extends AsyncTask<String, String, String> {
        /**
         * Created when the task object is built in the click handler, on the UI thread, with the
         * fragment's context.
         */
        ProgressDialog pdLoading = new ProgressDialog(getContext());
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //this method will be running on UI thread
            pdLoading.setMessage("\tLoading...");
            pdLoading.setCancelable(false);
            pdLoading.show();
            // A code left by an earlier attempt must not count for this one
            ResponseCodeForSignup = 0;

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // Registration endpoint on the API server
                url = new URL(getString(R.string.api_base_url) + "register.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                // Setup HttpURLConnection class to send and receive data
                conn = (HttpURLConnection) url.openConnection();
                // The read timeout is 15 s and the connect timeout is 10 s. Either one expiring
                // raises an IOException, which ends in "exception".
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");

                // setDoInput and setDoOutput method depict handling of both
                // send and receive
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Build the form-encoded request body
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", sharedPreferences.getUserID())
                        .appendQueryParameter("eposta", Email)
                        .appendQueryParameter("sifre", Password);
                String query = builder.build().getEncodedQuery();

                // Open connection for sending data
                OutputStream os = conn.getOutputStream();


                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                // getOutputStream has already opened the connection, so this call adds nothing.
                conn.connect();

            } catch (IOException e1) {
                e1.printStackTrace();
                conn.disconnect();
                return "exception";
            }

            try {

                // Completes the request and reads the status line; the value is stored so
                // onPostExecute can check it.
                ResponseCodeForSignup = conn.getResponseCode();

                // 200 means ok or ready
                if (ResponseCodeForSignup == HttpURLConnection.HTTP_OK) {

                    // Pass data to onPostExecute method
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();

                    String line;

                    // readLine drops line breaks, so a reply of "resp=" and "var" on two lines
                    // becomes "resp=var".
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return (result.toString());

                } else {
                    // Any other status, such as 404 or 500, is reported as this fixed word and not
                    // read further.
                    return ("unsuccessful");
                }

            } catch (IOException e) {
                e.printStackTrace();
                return "exception";
            } finally {
                // Runs after the return value has been computed in every branch, so the body is
                // read before the connection closes.
                conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // result is never null here, because every path in doInBackground returns a string.
            Log.d("Kontrol", result);

            // A result of "unsuccessful" or "exception" leaves the code short of 200, so no toast
            // shows, but the dialog is still dismissed. Nor does one show once the screen is gone.
            if (ResponseCodeForSignup == 200 && isAdded()) {
                // Every "resp=" is removed and the rest trimmed before comparing. For example,
                // "resp= var \n" becomes "var", and a bare "resp=" or an empty body becomes "",
                // which is treated as success. Any other text falls through to the unknown-error
                // toast.
                if (result.replace("resp=", "").trim().equals("var")) {
                    Toast.makeText(getContext(), "Bu Email ile kayıt mevcut.", Toast.LENGTH_LONG).show();
                } else if (result.replace("resp=", "").trim().equals("wrong")) {
                    Toast.makeText(getContext(), "Şifre Hatalı.", Toast.LENGTH_LONG).show();
                } else if (result.replace("resp=", "").trim().equals("ek")) {
                    Toast.makeText(getContext(), "Eksik bilgi gönderdiniz.", Toast.LENGTH_LONG).show();
                } else if (result.replace("resp=", "").trim().equals("")) {
                    Toast.makeText(getContext(), "Üyelik Açıldı", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "Bilinmeyen hata...", Toast.LENGTH_LONG).show();
                }
            }

            // The dialog is closed whatever the outcome, including when no toast was shown.
            pdLoading.dismiss();

        }

    }

}
