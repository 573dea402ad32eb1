/*
 * Shows a list of help topics, each opening a fixed answer on its own screen, plus a form that
 * posts a support message to the server. onCreateView inflates the layout and calls defineObjects,
 * which binds the views, applies one font, makes this fragment the click listener for the ten
 * topic rows and prepares the report popup. onClick sends nine rows to goToAnswerFragment, which
 * swaps in a FaqAnswerFragment carrying the question and answer, and sends the tenth row to the
 * popup. Sending from the popup runs Async_SendReport, which shares TextForSupport and
 * ResponseForSupport with the fragment and toggles the three IVReport images.
 */
package com.company.fal.vakti;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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

/**
 * One OnClickListener serves every topic row, so onClick tells the rows apart by view id.
 */
public class FAQFragment extends Fragment implements View.OnClickListener {

    View rootView;
    TextView TVFAQHeader, TVFalimGelmedi, TVFalcilarGercek, TVPromosyonKodu, TVUcretsizKredi, TVSatinAlma, TVCezve, TVOkuyamiyorum,
            TVNasilSoru, TVSesliFal, TVBuradaYokMu, TVBurayaDokunarak, TVBurayaDokunarak2;
    RelativeLayout RLFalimGelmedi, RLFalcilarGercek, RLPromosyonKodu, RLUcretsizKredi, RLSatinAlma, RLCezve, RLOkuyamiyorum,
            RLNasilSoru, RLSesliFal, RLBizeSorun;
    Button btnClose;
    /**
     * Holds the popup shown most recently; the close button and onPostExecute dismiss whichever
     * instance this field refers to at that moment.
     */
    PopupWindow popupWindow;
    /**
     * Inflated once in defineObjects and reused by every popup opened, so the views inside it keep
     * their state between openings.
     */
    View popupViewForReportError;
    FrameLayout FLReportError;
    /**
     * The send flow toggles these: send hides 1, onPreExecute shows 2, a server "ok" swaps 2 for
     * 3, and close or a failed request brings back 1.
     */
    ImageView IVReport1, IVReport2, IVReport3;
    Button btnCloseForReport, btnSendForReport;
    EditText ETErrorText;
    GSharedPreferences sharedPreferences;
    /**
     * Copied from the text field on send, so the background task can still read the message after
     * the field is cleared.
     */
    String TextForSupport;
    /**
     * HTTP status of the latest support request, written on the background thread and read in
     * onPostExecute; 0 means no response code was obtained.
     */
    int ResponseForSupport;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        rootView = inflater.inflate(R.layout.faq_fragment, container, false);

        // Must run before the listener below, because btnClose is assigned inside defineObjects
        // and would otherwise still be null.
        defineObjects();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing puts a fresh HomeFragment in the FLHome container; the transaction is
                // not added to the back stack.
                HomeFragment homeFragment = new HomeFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.FLHome, homeFragment, "HOME");
                fragmentTransaction.commit();

                ((MainActivity) getActivity()).BackToBuy(false);
            }
        });

        return rootView;
    }

    /**
     * Binds every view this fragment uses, so it must run after rootView is inflated and before
     * any listener is set; it also needs an attached Context for the asset font and the inflater.
     */
    public void defineObjects() {

        TVFAQHeader = rootView.findViewById(R.id.TVFAQHeader);
        TVFalimGelmedi = rootView.findViewById(R.id.TVFalimGelmedi);
        TVFalcilarGercek = rootView.findViewById(R.id.TVFalcilarGercek);
        TVPromosyonKodu = rootView.findViewById(R.id.TVPromosyonKodu);
        TVUcretsizKredi = rootView.findViewById(R.id.TVUcretsizKredi);
        TVSatinAlma = rootView.findViewById(R.id.TVSatinAlma);
        TVCezve = rootView.findViewById(R.id.TVCezve);
        TVOkuyamiyorum = rootView.findViewById(R.id.TVOkuyamiyorum);
        TVNasilSoru = rootView.findViewById(R.id.TVNasilSoru);
        TVSesliFal = rootView.findViewById(R.id.TVSesliFal);
        TVBuradaYokMu = rootView.findViewById(R.id.TVBuradaYokMu);
        TVBurayaDokunarak = rootView.findViewById(R.id.TVBurayaDokunarak);
        TVBurayaDokunarak2 = rootView.findViewById(R.id.TVBurayaDokunarak2);
        RLFalimGelmedi = rootView.findViewById(R.id.RLFalimGelmedi);
        RLFalcilarGercek = rootView.findViewById(R.id.RLFalcilarGercek);
        RLPromosyonKodu = rootView.findViewById(R.id.RLPromosyonKodu);
        RLUcretsizKredi = rootView.findViewById(R.id.RLUcretsizKredi);
        RLSatinAlma = rootView.findViewById(R.id.RLSatinAlma);
        RLCezve = rootView.findViewById(R.id.RLCezve);
        RLOkuyamiyorum = rootView.findViewById(R.id.RLOkuyamiyorum);
        RLNasilSoru = rootView.findViewById(R.id.RLNasilSoru);
        RLSesliFal = rootView.findViewById(R.id.RLSesliFal);
        RLBizeSorun = rootView.findViewById(R.id.RLBizeSorun);
        btnClose = rootView.findViewById(R.id.btnClose);

        // One Typeface object is shared by all thirteen labels, so the asset is loaded only once
        // here.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/AvalonTypeBold.ttf");

        TVFAQHeader.setTypeface(typeface);
        TVFalimGelmedi.setTypeface(typeface);
        TVFalcilarGercek.setTypeface(typeface);
        TVPromosyonKodu.setTypeface(typeface);
        TVUcretsizKredi.setTypeface(typeface);
        TVSatinAlma.setTypeface(typeface);
        TVCezve.setTypeface(typeface);
        TVOkuyamiyorum.setTypeface(typeface);
        TVNasilSoru.setTypeface(typeface);
        TVSesliFal.setTypeface(typeface);
        TVBuradaYokMu.setTypeface(typeface);
        TVBurayaDokunarak.setTypeface(typeface);
        TVBurayaDokunarak2.setTypeface(typeface);

        // Ten rows get this fragment as their listener; a row added to the layout also needs a
        // branch in onClick, or its taps do nothing.
        RLFalimGelmedi.setOnClickListener(this);
        RLFalcilarGercek.setOnClickListener(this);
        RLPromosyonKodu.setOnClickListener(this);
        RLUcretsizKredi.setOnClickListener(this);
        RLSatinAlma.setOnClickListener(this);
        RLCezve.setOnClickListener(this);
        RLOkuyamiyorum.setOnClickListener(this);
        RLNasilSoru.setOnClickListener(this);
        RLSesliFal.setOnClickListener(this);
        RLBizeSorun.setOnClickListener(this);

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent because a PopupWindow hosts this view rather than the
        // fragment's hierarchy, so layout params on its root are not applied.
        popupViewForReportError = layoutInflater.inflate(R.layout.popup_report_error, null);

        FLReportError = popupViewForReportError.findViewById(R.id.FLReportError);
        IVReport1 = popupViewForReportError.findViewById(R.id.IVReport1);
        IVReport2 = popupViewForReportError.findViewById(R.id.IVReport2);
        IVReport3 = popupViewForReportError.findViewById(R.id.IVReport3);

        // Async_SendReport reads the user id from this object later.
        sharedPreferences = new GSharedPreferences(getContext());
    }

    /**
     * Nine branches open answer screens with fixed text, and the last opens the report popup; a
     * view whose id matches no branch is ignored.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.RLFalimGelmedi) {

            // goToAnswerFragment stores these two strings under the keys FaqAnswerFragment reads.
            goToAnswerFragment("Falım Gelmedi. Ne yapmalıyım?", "Tüm fallar sıraya konularak sıra ile bakılmaktadır. Ücretli tüm fallar %100 gerçek falcılar tarafından tek tek incelenerek yorumlanmaktadır. Bazı saat aralıklarında yoğunluklar olduğundan gecikmeler yaşabilmektedir. Mesai saatleri dışında bakılan fallar bir sonraki gün sabahtan bakılacaktır. Anlayışınız için teşekkür ederiz.");
        } else if (view.getId() == R.id.RLFalcilarGercek) {

            goToAnswerFragment("Falcılar gerçek mi?", "Ücretli bakılan tüm fallar %100 gerçek falcılarımız tarafından tek tek incelenerek yorumlanmaktadır. Ücretsiz bakılan fallar ise geliştirmiş olduğumuz algoritma ile göndermiş olduğunuz fal resimlerinin bilgisayar tarafından taranıp incelenerek yorumlanması sonucu bakılmaktadır.");
        } else if (view.getId() == R.id.RLPromosyonKodu) {

            goToAnswerFragment("Promosyon kodu nasıl alırım?", "Promosyon kodları yarışmalarda ve kampanyalarda verilmektedir. Promosyon kodları kazanmak için Facebook sayfamızı takip edebilir, çekiliş ve yarışmalardan aldığınız promosyon kodlarını girerek krediler kazanabilirsiniz.");
        } else if (view.getId() == R.id.RLUcretsizKredi) {

            goToAnswerFragment("Ücretsiz 25 kredim gelmedi.", "Ücretsiz 25 kredinizi muhtemelen Falcı Tan için kullandınız ve sonra gelen yorumu sildiniz. Bu yüzden gelmediğini düşünüyorsunuz. Tekrar düşünün ve eminseniz bize sorun bildir bölümünden sorununuzu bildiriniz. Sistem üzerinden inceleme yaparak kullanıp kullanmadığınızı görebiliyoruz.");
        } else if (view.getId() == R.id.RLSatinAlma) {

            goToAnswerFragment("Satın alma sorunları yaşıyorum", "Satın alma sorunu yaşamanızın birçok sebebi olabilir. Kredi kartı bilgilerinizin doğruluğunu kontrol edin. İnternet bağlantınızın sağlam olduğunu kontrol edin. Hala satın almada sorunlar yaşıyorsanız, sorun bildir bölümünden bizimle iletişime geçin.");
        } else if (view.getId() == R.id.RLCezve) {

            goToAnswerFragment("Cezve ne işe yarıyor?", "Falcı Asuman günlük 2 fal bakmaktadır. Günlük 2'den fazla fal baktırmak isteyenler cezve kullanıyor. Cezve kullandığınızda Falcı Asuman sınırsız olarak tüm fallarınıza 24 saat boyunca ücretsiz olarak bakıyor.");
        } else if (view.getId() == R.id.RLOkuyamiyorum) {

            goToAnswerFragment("Gelen falı okuyamıyorum.", "Önceki versiyonlarımızda en çok bildirilen sorunlardan biriydi. Buna önlem olarak Web üzerinden görüntüleme özelliğini getirdik. Mesaj kutunuzun en altında bulunan buton ile web sayfası üzerinden gelen fallarınızı okuyabilirsiniz.");
        } else if (view.getId() == R.id.RLNasilSoru) {

            goToAnswerFragment("Yorumumla ilgili soru nasıl sorarım?", "Sadece Falcı Tan ve Falcı Femperi'ye sorularınızı iletebilirsiniz. Bunun içinde yorumlanan falınızı açarak en altta bulunan Soru Sor butonunu kullanabilirsiniz. İlk sorunuz 5 kredi, ikinci sorunuz 15 kredi, üç ve daha fazla sorunuz 25 kredi olarak ücretlendirilecektir. Sorularınız falcılarımız tarafından en kısa sürede yanıtlanacaktır, lütfen sabırla bekleyeniz.");
        } else if (view.getId() == R.id.RLSesliFal) {

            goToAnswerFragment("Sesli fal ile ilgili genel bilgiler.", "Tüm sesli fal ile ilgili sorunlar ile ilgili ortak bir cevap verelim istedik. Sesli fal için resimlerinizi gönderdikten sonra Femperi sesini kaydederek size gönderecektir. Her bir sesin boyutu ortalama 4-6 MB arasında değişikli göstermektedir, ve 3G'ye bağlı iseniz paketinizden düşecektir. Bu yüzden sesli falınızı dinlemeden önce WI-FI'nızı açmanızı öneririz. Sesli falınızı dinleyemiyor, indirilme hatası alıyorsanız Web üzerinden dinle butonunu kullanarak deneyiniz. Sorun devam ediyorsa sorun bildirimi yaparak durumu bize bildiriniz.");
        } else if (view.getId() == R.id.RLBizeSorun) {

            // Sized to fill the screen; the final true makes the popup focusable so its EditText
            // can take keyboard input. Each tap creates a new PopupWindow around the same content
            // view.
            popupWindow = new PopupWindow(popupViewForReportError, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.showAtLocation(FLReportError, Gravity.NO_GRAVITY, 0, 0);

            // Looked up and wired again on every opening; setting the listeners again replaces the
            // earlier ones on the same shared views.
            ETErrorText = popupViewForReportError.findViewById(R.id.ETErrorText);
            ETErrorText.setCursorVisible(true);
            btnCloseForReport = popupViewForReportError.findViewById(R.id.btnClose);
            btnSendForReport = popupViewForReportError.findViewById(R.id.btnSend);

            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/AvalonTypeBold.ttf");

            ETErrorText.setTypeface(typeface);

            // Returning false leaves the editor action to the default handling, so this listener
            // does not change what the keyboard's action key does.
            ETErrorText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return false;
                }
            });

            btnSendForReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The trim is only for the emptiness check: text made only of spaces counts as
                    // empty, but the untrimmed text is what gets sent.
                    String enteredText = ETErrorText.getText().toString().trim();

                    if (TextUtils.isEmpty(enteredText)) {

                        Toast.makeText(getContext(), "Mesaj bölümünü boş bırakmayın.", Toast.LENGTH_LONG).show();
                    } else {

                        // The text is copied into TextForSupport before the field is cleared, and
                        // the task starts last, so its onPreExecute shows IVReport2 after
                        // IVReport1 is hidden.
                        IVReport1.setVisibility(View.GONE);
                        TextForSupport = ETErrorText.getText().toString();
                        ETErrorText.setText("");
                        ETErrorText.setCursorVisible(false);

                        new Async_SendReport().execute();
                    }
                }
            });

            btnCloseForReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Brings back the starting image and hides any IVReport3 left by a successful
                    // send, so the next opening starts from IVReport1.
                    popupWindow.dismiss();

                    IVReport3.setVisibility(View.GONE);
                    IVReport1.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Replaces the FLHome content with a new FaqAnswerFragment whose arguments carry both strings;
     * the keys "Question" and "Answer" must match the ones FaqAnswerFragment reads.
     */
    public void goToAnswerFragment(String question, String answer) {

        Bundle bundle = new Bundle();
        bundle.putString("Question", question);
        bundle.putString("Answer", answer);

        FaqAnswerFragment faqAnswerFragment = new FaqAnswerFragment();
        faqAnswerFragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.FLHome, faqAnswerFragment, "FAQ_ANSWER");
        fragmentTransaction.commit();
    }

    /**
     * A non-static inner class, so it can reach the fragment's fields and getString.
     * doInBackground returns the response body on HTTP 200, "unsuccessful" for any other status,
     * or "exception" when building the URL or any I/O fails.
     */
    public class Async_SendReport extends AsyncTask<String, String, String> {

        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A code left by an earlier send must not count for this one
            ResponseForSupport = 0;
            // Runs on the main thread before doInBackground, so the indicator stays visible for
            // the whole request.
            IVReport2.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // The endpoint is the api_base_url string resource with getSupport.php appended; a
                // malformed result ends the task with "exception" before any connection is made.
                url = new URL(getString(R.string.api_base_url) + "getSupport.php");

            } catch (MalformedURLException e) {
                e.printStackTrace();

                return "exception";
            }

            try {

                conn = (HttpURLConnection) url.openConnection();
                // Connecting longer than 10 s or a read stalling longer than 15 s raises an
                // IOException, which the catch blocks turn into "exception".
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The body is form-encoded as user_id, mesaj and cihaz, where cihaz joins OS
                // release, manufacturer and model with "&&&". appendQueryParameter percent-encodes
                // those ampersands, so for release 9 the value starts 9%26%26%26 and cannot split
                // into extra fields.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", sharedPreferences.getUserID())
                        .appendQueryParameter("mesaj", TextForSupport)
                        .appendQueryParameter("cihaz", Build.VERSION.RELEASE + "&&&" + Build.MANUFACTURER + "&&&" + Build.MODEL);
                // getEncodedQuery gives the pairs joined by "&" without a leading "?", which is
                // the form a POST body needs.
                String query = builder.build().getEncodedQuery();

                // Opening the output stream and writing the body already sends the request, so the
                // later connect() call is ignored as the connection is already open.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

            } catch (IOException e1) {
                e1.printStackTrace();
                // Releases the connection before reporting failure; ResponseForSupport is still 0
                // here, so onPostExecute takes its failure branch.
                conn.disconnect();
                return "exception";
            }

            try {

                // Stored before the branch so onPostExecute can tell success from failure without
                // parsing the returned string.
                ResponseForSupport = conn.getResponseCode();

                if (ResponseForSupport == HttpURLConnection.HTTP_OK) {

                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;

                    // readLine drops line breaks, so the lines of a multi-line body are joined
                    // into one string before the "ok" check.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                    // New value received from server
                    return (result.toString());


                } else {

                    return "unsuccessful";
                }

            } catch (IOException e) {
                e.printStackTrace();
                return "exception";
            } finally {
                // Runs after either return above, so the connection is closed whether or not the
                // body was read.
                conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // A 200 whose body is exactly "ok" once "support=" is removed and the rest trimmed
            // swaps IVReport2 for IVReport3; for example "support= ok" passes. Any other body
            // after a 200, including "exception" from a failed read, leaves the images as they
            // are.
            if(ResponseForSupport == 200) {

                if(result.replace("support=", "").trim().equals("ok")) {

                    IVReport2.setVisibility(View.GONE);
                    IVReport3.setVisibility(View.VISIBLE);
                }

            } else {
                // A non-200 status, or 0 when no code was read, closes the popup and puts the
                // images back in their starting state; the typed text was already cleared on send.
                popupWindow.dismiss();

                IVReport2.setVisibility(View.GONE);
                IVReport3.setVisibility(View.GONE);
                IVReport1.setVisibility(View.VISIBLE);
            }
        }
    }
}
