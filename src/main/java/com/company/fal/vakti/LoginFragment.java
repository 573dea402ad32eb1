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

import com.company.fal.vakti.Helper.AppUtility;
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

/**
 * Login form. It checks input on the device, then posts it to login.php in the background.
 */
public class LoginFragment extends Fragment {

    View rootView;
    TextView TVSettings, TVInformation, TVEposta, TVPassword;
    EditText ETEmailAddress, ETPassword;
    Button btnClose, btnLogin;
    GSharedPreferences sharedPreferences;

    String Email, Password;

    int ResponseCodeForLogin;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.login_fragment, container, false);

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

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Email = ETEmailAddress.getText().toString();
                Password = ETPassword.getText().toString();

                if (TextUtils.isEmpty(Email) || TextUtils.isEmpty(Password)) {
                    Toast.makeText(getContext(), "Tüm alanları doldurmalısınız.", Toast.LENGTH_LONG).show();
                    return;
                } else if (!isEmailValid(Email)) {
                    Toast.makeText(getContext(), "Email yanlış girdiniz.", Toast.LENGTH_SHORT).show();
                    return;
                }

                new Async_Login().execute();
            }
        });

        return rootView;
    }

    public void defineObjects() {

        TVSettings = rootView.findViewById(R.id.TVSettings);
        TVInformation = rootView.findViewById(R.id.TVInformation);
        TVEposta = rootView.findViewById(R.id.TVEposta);
        TVPassword = rootView.findViewById(R.id.TVPassword);

        btnClose = rootView.findViewById(R.id.btnClose);
        btnLogin = rootView.findViewById(R.id.btnLogin);

        ETEmailAddress = rootView.findViewById(R.id.ETEmailAddress);
        ETPassword = rootView.findViewById(R.id.ETPassword);

        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/AvalonTypeBold.ttf");
        TVSettings.setTypeface(font);
        TVInformation.setTypeface(font);
        TVEposta.setTypeface(font);
        TVPassword.setTypeface(font);
        btnLogin.setTypeface(font);

        sharedPreferences = new GSharedPreferences(getContext());
    }

    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public class Async_Login extends AsyncTask<String, String, String> {
        ProgressDialog pdLoading = new ProgressDialog(getContext());
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pdLoading.setMessage("\tLoading...");
            pdLoading.setCancelable(false);
            pdLoading.show();
            // A code left by an earlier attempt must not count for this one
            ResponseCodeForLogin = 0;

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                url = new URL(getString(R.string.api_base_url) + "login.php");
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

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("eposta", Email)
                        .appendQueryParameter("sifre", Password);
                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();

            } catch (IOException e1) {
                e1.printStackTrace();
                conn.disconnect();
                return "exception";
            }

            try {

                ResponseCodeForLogin = conn.getResponseCode();

                if (ResponseCodeForLogin == HttpURLConnection.HTTP_OK) {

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
                return "exception";
            } finally {
                conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("Kontrol", result);

            if (ResponseCodeForLogin == 200 && isAdded()) {
                String reply = result.replace("resp=", "").trim();
                if (reply.equals("wrong")) {
                    Toast.makeText(getContext(), "Şifre Hatalı.", Toast.LENGTH_LONG).show();
                } else if (reply.equals("ek")) {
                    Toast.makeText(getContext(), "Eksik bilgi gönderdiniz.", Toast.LENGTH_LONG).show();
                } else if (reply.equals("")) {
                    Toast.makeText(getContext(), "Bilinmeyen hata...", Toast.LENGTH_LONG).show();
                } else {
                    // Any other reply is the account's user id; the device takes it over.
                    AppUtility.ReCreateUDIDFile(getContext(), reply);
                    sharedPreferences.SetEmail(Email);
                    Toast.makeText(getContext(), "Giriş yapıldı.", Toast.LENGTH_LONG).show();
                }
            }

            pdLoading.dismiss();

        }

    }

}
