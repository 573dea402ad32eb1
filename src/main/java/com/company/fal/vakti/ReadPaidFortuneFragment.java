/*
 * Shows one paid fortune reading passed in through the fragment arguments, and lets the user share
 * it, rate it, ask a follow-up question or delete it. onCreateView first calls defineObjects,
 * which binds views, fills them from the arguments, inflates three popup layouts and sets the
 * question price. It then picks the page layout from the Status argument and wires the click
 * handlers. Each server action is an AsyncTask inner class that posts a form-encoded body to a PHP
 * endpoint under the api_base_url string resource and reacts to the reply in onPostExecute. The
 * tasks share fragment fields such as GetCredits, StarsCount, AskQuestionText and
 * ResponseForSendStars, so a handler must set them before it starts its task.
 */
package com.company.fal.vakti;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
 * Expects string arguments including Status, FortuneType, FalID, Name, Date, Answer and
 * FortuneName, plus Question, Qanswer, ShareID and FalciID for some actions. Status and
 * FortuneType are compared with equals, so a missing one throws a NullPointerException while the
 * view is created.
 */
public class ReadPaidFortuneFragment extends Fragment
{
    View rootView;
    TextView TVTitle,TVDateTime,TVFortuneName,TVFortuneText,TVFortuneText2,TVFortuneAnswer,TVFortuneQuestion,TVFortuneName2,TVClickForReadFortune,TVAlert,TVDeleteText;
    Button btnDelete;
    ImageView IVFortuneImage,IVFortuneReturn,IVSend,IVReportSending,IVReportComplete,IVReport1,IVShareOnFacebook,IVAskQuestion,IVGiveRate,IVStars,IVSendStars;
    /**
     * Holds whichever popup was opened last. The close, No and delete-result code all dismiss
     * through this field, so opening a new popup replaces the reference to the previous one.
     */
    PopupWindow popupWindow;
    RelativeLayout RLGiveRate;
    FrameLayout FLFortuneOnQuestion,FLAskQuestion,FLDeleteFortune;
    EditText ETAskQuestionText;
    View popupViewForFortuneOnQuestion,popupViewForAskQuestion,popupViewForDeleteFortune;
    ScrollView SVFortuneText,SVFortuneText2;
    View VBackgroundForReadedFortune;
    Button btnCloseFortune,btnCloseForAskQuestion,btnSendAskQuestion,btnSendStars,btnCloseForDelete,btnYes,btnNo,btnOneStar,btnTwoStar,btnThreeStar,btnFourStar,btnFiveStar;

    /**
     * Question text captured on Send. Async_SendQuestion posts it, and puts it back in the box if
     * the send fails.
     */
    String AskQuestionText;
    GSharedPreferences sharedPreferences;
    /**
     * SendReadedStatus is the value Async_SendReaded posts: "3" unless setPageForAnswerFortune
     * switches it to "-5". GetCredits is the current question price as a decimal string, parsed
     * with Integer.parseInt when it is compared with GlobalValues.Gold and when it is taken from
     * it.
     */
    String SendReadedStatus="3",GetCredits="5";
    /**
     * HTTP code of the last request. Async_SendQuestion, Async_SendReaded and Async_SendStars all
     * write it, and Async_SendStars.onPostExecute reads it to decide success.
     */
    int ResponseForSendStars;
    /**
     * isSendStars is set on any star tap and cleared after a rating got HTTP 200.
     * isSendStarsSuccess is set at that same point.
     */
    boolean isSendStars=false,isSendStarsSuccess=false;
    /**
     * Star count "1" to "5", taken from the tapped button and posted by Async_SendStars.
     */
    String StarsCount;

    /**
     * Inflates the page, binds and fills it through defineObjects, adjusts visibility by Status,
     * and attaches the top-level click handlers. The handlers for the buttons inside popups and
     * the rating panel are attached only when that popup or panel opens.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.read_paid_fortune,container,false);
        defineObjects();

        // Status "-3", "-4" or "-5" switches to the question-and-answer layout. Status "4" keeps
        // the reading but hides sharing, asking and rating and shows the return icon. Any other
        // value leaves the layout as inflated.
        if(getArguments().getString("Status").equals("-3") || getArguments().getString("Status").equals("-4") || getArguments().getString("Status").equals("-5"))
        {
            setPageForAnswerFortune();
        }
        else if(getArguments().getString("Status").equals("4"))
        {
            IVFortuneReturn.setVisibility(View.VISIBLE);
            IVShareOnFacebook.setVisibility(View.GONE);
            IVAskQuestion.setVisibility(View.GONE);
            IVGiveRate.setVisibility(View.GONE);
        }

        IVShareOnFacebook.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The handler returns early when the connectivity check reports no connection. The
                // rating and question handlers below use the same guard.
                try
                {
                    if(!Utility.haveInternetConnection(getContext(),true))
                    {
                        return;
                    }
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                // The ShareID argument is appended to the shared address. The intent opens it in
                // whatever app handles ACTION_VIEW for that URI.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/sharer/sharer.php?u=http://fortune-app.example/share/"+getArguments().getString("ShareID")));
                startActivity(browserIntent);
            }
        });

        // Opens the rating panel. Each star button below records the choice and sends it at once,
        // so there is no separate confirm step.
        IVGiveRate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if(!Utility.haveInternetConnection(getContext(),true))
                    {
                        return;
                    }
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                // RLGiveRate is the in-page panel that holds the five star buttons, the star image
                // and btnSendStars.
                RLGiveRate.setVisibility(View.VISIBLE);

                // These listeners are set again on every tap of IVGiveRate, and setOnClickListener
                // replaces the previous one, so one star tap still starts only one
                // Async_SendStars. Example: tapping the third button shows y_3, sets StarsCount to
                // "3" and posts stars=3.
                btnOneStar.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        IVStars.setImageResource(R.mipmap.y_1);
                        isSendStars=true;
                        StarsCount="1";
                        new Async_SendStars().execute();
                    }
                });
                btnTwoStar.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        IVStars.setImageResource(R.mipmap.y_2);
                        isSendStars=true;
                        StarsCount="2";
                        new Async_SendStars().execute();
                    }
                });
                btnThreeStar.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        IVStars.setImageResource(R.mipmap.y_3);
                        isSendStars=true;
                        StarsCount="3";
                        new Async_SendStars().execute();
                    }
                });
                btnFourStar.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        IVStars.setImageResource(R.mipmap.y_4);
                        isSendStars=true;
                        StarsCount="4";
                        new Async_SendStars().execute();
                    }
                });
                btnFiveStar.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        IVStars.setImageResource(R.mipmap.y_5);
                        isSendStars=true;
                        StarsCount="5";
                        new Async_SendStars().execute();
                    }
                });

                // btnSendStars sends nothing and only hides the panel, because the rating was
                // already posted by the star tap.
                btnSendStars.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        RLGiveRate.setVisibility(View.GONE);
                    }
                });
            }
        });

        // Asking costs GetCredits gold, checked against GlobalValues.Gold. With enough gold the
        // question popup opens; otherwise a dialog offers to go to BuyCreditFragment.
        IVAskQuestion.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if(!Utility.haveInternetConnection(getContext(),true))
                    {
                        return;
                    }
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                // Example: with Gold at 10 and this fortune's coin status "1", GetCredits is "15",
                // the test 10 >= 15 fails and the buy-credit dialog appears. With Gold at 20 the
                // popup opens.
                if(GlobalValues.Gold >= Integer.parseInt(GetCredits))
                {
                    // Resets the popup to its input state. The same inflated view is reused and
                    // may still show the sending or complete image from an earlier question.
                    IVSend.setVisibility(View.VISIBLE);
                    ETAskQuestionText.setVisibility(View.VISIBLE);
                    IVReportSending.setVisibility(View.GONE);
                    IVReportComplete.setVisibility(View.GONE);

                    // Focusable is true so the EditText inside can receive key input.
                    popupWindow = new PopupWindow(popupViewForAskQuestion, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    popupWindow.showAtLocation(FLAskQuestion, Gravity.NO_GRAVITY, 0, 0);

                    btnCloseForAskQuestion.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // IVReportComplete becomes visible only after the server accepted the
                            // question. Closing at that point also replaces the page in FLHome
                            // with MessagesFragment; otherwise the popup just closes.
                            if(IVReportComplete.getVisibility() == View.VISIBLE)
                            {
                                popupWindow.dismiss();
                                Fragment fragment = new MessagesFragment();
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.FLHome, fragment, "MESSAGES");
                                ft.commit();
                            }
                            else
                                popupWindow.dismiss();
                        }
                    });

                    btnSendAskQuestion.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            AskQuestionText = ETAskQuestionText.getText().toString();
                            // Lengths 2 to 159 are accepted. A length of 160 or more, or of 0 or
                            // 1, shows an alert and sends nothing. Example: "a" is rejected and
                            // "ab" is sent.
                            if(AskQuestionText.length() >= 160)
                                Utility.showAlertDialogOneButton(getContext(), "", "Sorunuz en fazla 5 karakterli olmalı.", "Tamam", false, Utility.AlertDialogIcon.ALERT);
                            else if(AskQuestionText.length() <= 1)
                                Utility.showAlertDialogOneButton(getContext(), "", "Sorunuzu en az 5 karakterli girin.", "Tamam", false, Utility.AlertDialogIcon.ALERT);
                            else
                            {
                                // Hides and clears the box and shows the sending image before the
                                // task starts. onPostExecute then either shows the complete image
                                // or restores the box from AskQuestionText.
                                ETAskQuestionText.setVisibility(View.GONE);
                                ETAskQuestionText.setText("");
                                IVReportSending.setVisibility(View.VISIBLE);
                                IVSend.setVisibility(View.GONE);
                                new Async_SendQuestion().execute();
                            }
                        }
                    });
                }
                else
                {
                    // Non-cancelable dialog. Evet replaces the page with BuyCreditFragment under
                    // the tag CREDIT, and Kapat only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("Soru Sormak İçin Yeterli Krediniz Yok, Kredi Satın Almak İster misiniz?")
                            .setCancelable(false)
                            .setPositiveButton("Evet", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    Fragment fragment = new BuyCreditFragment();
                                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                    ft.replace(R.id.FLHome, fragment, "CREDIT");
                                    ft.commit();
                                }
                            })
                            .setNegativeButton("Kapat", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        VBackgroundForReadedFortune.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shows the full reading over the question layout. This popup is not focusable,
                // and btnCloseFortune, wired in defineObjects, dismisses it through popupWindow.
                popupWindow = new PopupWindow(popupViewForFortuneOnQuestion, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.showAtLocation(FLFortuneOnQuestion, Gravity.NO_GRAVITY, 0, 0);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Confirmation popup for deleting. Its three buttons are wired each time it opens
                // and act on this popupWindow instance.
                popupWindow = new PopupWindow(popupViewForDeleteFortune, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.showAtLocation(FLDeleteFortune, Gravity.NO_GRAVITY, 0, 0);

                btnYes.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The popup stays open while the task runs. Async_DeleteFortune dismisses
                        // it in onPostExecute together with its progress dialog.
                        new Async_DeleteFortune().execute();
                    }
                });

                btnNo.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        popupWindow.dismiss();
                    }
                });

                btnCloseForDelete.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        popupWindow.dismiss();
                    }
                });
            }
        });

        return rootView;
    }

    /**
     * Must run before any handler is attached, because it binds every view those handlers use and
     * sets GetCredits. It also reads the arguments and may start Async_SendReaded.
     */
    public void defineObjects()
    {
        VBackgroundForReadedFortune = rootView.findViewById(R.id.VBackgroundForReadedFortune);
        TVTitle = rootView.findViewById(R.id.TVTitle);
        TVDateTime = rootView.findViewById(R.id.TVDateTime);
        TVFortuneName = rootView.findViewById(R.id.TVFortuneName);
        TVFortuneText = rootView.findViewById(R.id.TVFortuneText);
        TVFortuneAnswer = rootView.findViewById(R.id.TVFortuneAnswer);
        TVClickForReadFortune = rootView.findViewById(R.id.TVClickForReadFortune);
        TVFortuneQuestion = rootView.findViewById(R.id.TVFortuneQuestion);
        btnDelete = rootView.findViewById(R.id.btnDelete);
        IVGiveRate = rootView.findViewById(R.id.IVGiveRate);
        IVFortuneImage = rootView.findViewById(R.id.IVFortuneImage);
        IVAskQuestion = rootView.findViewById(R.id.IVAskQuestion);
        IVShareOnFacebook = rootView.findViewById(R.id.IVShareOnFacebook);
        IVFortuneReturn = rootView.findViewById(R.id.IVFortuneReturn);
        SVFortuneText = rootView.findViewById(R.id.SVFortuneText);

        Typeface typefaceAvalonBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/AvalonTypeBold.ttf");
        TVTitle.setTypeface(typefaceAvalonBold);
        TVDateTime.setTypeface(typefaceAvalonBold);
        Typeface typefaceVerdanaBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/VerdanaBold.ttf");
        TVFortuneName.setTypeface(typefaceVerdanaBold);
        Typeface typefaceVerdanaRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/VerdanaRegular.ttf");
        TVFortuneText.setTypeface(typefaceVerdanaRegular);
        TVClickForReadFortune.setTypeface(typefaceAvalonBold);
        TVFortuneQuestion.setTypeface(typefaceAvalonBold);

        // Wraps local preferences. This class uses it for the user id and for the per-fortune
        // question count.
        sharedPreferences = new GSharedPreferences(getContext());

        btnSendStars = rootView.findViewById(R.id.btnSendStars);
        btnOneStar = rootView.findViewById(R.id.btnOneStar);
        btnTwoStar = rootView.findViewById(R.id.btnTwoStar);
        btnThreeStar = rootView.findViewById(R.id.btnThreeStar);
        btnFourStar = rootView.findViewById(R.id.btnFourStar);
        btnFiveStar = rootView.findViewById(R.id.btnFiveStar);
        IVStars = rootView.findViewById(R.id.IVStars);
        IVSendStars = rootView.findViewById(R.id.IVSendStars);
        RLGiveRate = rootView.findViewById(R.id.RLGiveRate);

        TVTitle.setText(getArguments().getString("Name"));
        TVDateTime.setText(getArguments().getString("Date"));
        // The answer gets three trailing line breaks here; setPageForReadFortune sets it again
        // without them.
        TVFortuneText.setText(getArguments().getString("Answer")+"\r\n\r\n\r\n");
        TVFortuneName.setText(getArguments().getString("FortuneName"));
        // FortuneType "2" to "5" picks the header image. Any other value keeps the image from the
        // layout.
        if(getArguments().getString("FortuneType").equals("2"))
        {
            IVFortuneImage.setImageResource(R.mipmap.m__2);
        }
        else if(getArguments().getString("FortuneType").equals("3"))
        {
            IVFortuneImage.setImageResource(R.mipmap.m__3);
        }
        else if(getArguments().getString("FortuneType").equals("4"))
        {
            IVFortuneImage.setImageResource(R.mipmap.m__4);
        }
        else if(getArguments().getString("FortuneType").equals("5"))
        {
            IVFortuneImage.setImageResource(R.mipmap.m__5);
        }

        // The popup layouts are inflated once with no parent and reused each time a PopupWindow is
        // created for them.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        popupViewForAskQuestion = inflater.inflate(R.layout.popup_ask_question, null);
        FLAskQuestion = popupViewForAskQuestion.findViewById(R.id.FLAskQuestion);
        btnCloseForAskQuestion = popupViewForAskQuestion.findViewById(R.id.btnClose);
        btnSendAskQuestion = popupViewForAskQuestion.findViewById(R.id.btnSend);
        ETAskQuestionText = popupViewForAskQuestion.findViewById(R.id.ETAskQuestionText);
        IVSend = popupViewForAskQuestion.findViewById(R.id.IVSend);
        IVReportSending = popupViewForAskQuestion.findViewById(R.id.IVReportSending);
        IVReportComplete = popupViewForAskQuestion.findViewById(R.id.IVReportComplete);
        IVReport1 = popupViewForAskQuestion.findViewById(R.id.IVReport1);

        popupViewForDeleteFortune = inflater.inflate(R.layout.popup_delete_fortune, null);
        FLDeleteFortune = popupViewForDeleteFortune.findViewById(R.id.FLDeleteFortune);
        TVAlert = popupViewForDeleteFortune.findViewById(R.id.TVAlert);
        TVDeleteText = popupViewForDeleteFortune.findViewById(R.id.TVDeleteText);
        TVAlert.setTypeface(typefaceAvalonBold);
        TVDeleteText.setTypeface(typefaceAvalonBold);
        btnYes = popupViewForDeleteFortune.findViewById(R.id.btnYes);
        btnNo = popupViewForDeleteFortune.findViewById(R.id.btnNo);
        btnCloseForDelete = popupViewForDeleteFortune.findViewById(R.id.btnClose);

        ETAskQuestionText.setTypeface(typefaceAvalonBold);

        try
        {
            // The status update is posted only when there is a connection and Status is "2". It
            // sends SendReadedStatus, which is still "3" here because setPageForAnswerFortune runs
            // later in onCreateView.
            if(Utility.haveInternetConnection(getContext(),false) && getArguments().getString("Status").equals("2"))
            {
                new Async_SendReaded().execute();
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // The question price grows with each question already asked on this fortune
        if(sharedPreferences.getFortuneAskQuestionCoinStatus(getArguments().getString("FalID")).equals("0"))
        {
            // Coin status "0" gives a price of 5, "1" gives 15, and "2" or any other value gives
            // 25. The button and popup images match the price. Example: a fortune with two
            // accepted questions has status "2" and charges 25.
            GetCredits="5";
            IVAskQuestion.setImageResource(R.mipmap.btn_soru1);
            IVReport1.setImageResource(R.mipmap.sorucevap_bg1_5kredi);
        }
        else if(sharedPreferences.getFortuneAskQuestionCoinStatus(getArguments().getString("FalID")).equals("1"))
        {
            GetCredits="15";
            IVAskQuestion.setImageResource(R.mipmap.btn_soru2);
            IVReport1.setImageResource(R.mipmap.sorucevap_bg1_15kredi);
        }
        else if(sharedPreferences.getFortuneAskQuestionCoinStatus(getArguments().getString("FalID")).equals("2"))
        {
            GetCredits="25";
            IVAskQuestion.setImageResource(R.mipmap.btn_soru3);
            IVReport1.setImageResource(R.mipmap.sorucevap_bg1_25kredi);
        }
        else
        {
            GetCredits="25";
            IVAskQuestion.setImageResource(R.mipmap.btn_soru3);
            IVReport1.setImageResource(R.mipmap.sorucevap_bg1_25kredi);
        }

        // Set to true each time the view is created; nothing in this class sets it back.
        GlobalValues.isInReadMessages=true;

        // This popup repeats the fortune name and answer, so the reading stays reachable from the
        // question layout, where TVFortuneText is hidden.
        popupViewForFortuneOnQuestion = inflater.inflate(R.layout.popup_fortune_on_question, null);
        FLFortuneOnQuestion = popupViewForFortuneOnQuestion.findViewById(R.id.FLFortuneOnQuestion);
        btnCloseFortune = popupViewForFortuneOnQuestion.findViewById(R.id.btnClose);
        TVFortuneName2 = popupViewForFortuneOnQuestion.findViewById(R.id.TVFortuneName2);
        TVFortuneText2 = popupViewForFortuneOnQuestion.findViewById(R.id.TVFortuneText2);

        TVFortuneName2.setTypeface(typefaceAvalonBold);
        TVFortuneText2.setTypeface(typefaceVerdanaRegular);

        TVFortuneName2.setText(getArguments().getString("FortuneName"));
        TVFortuneText2.setText(getArguments().getString("Answer"));

        // Dismisses popupWindow, which at that moment refers to the fortune popup opened from
        // VBackgroundForReadedFortune.
        btnCloseFortune.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Question layout for Status "-3", "-4" or "-5". It hides the reading and the action icons and
     * shows Question and Qanswer over a tappable background that opens the full reading in a
     * popup.
     */
    public void setPageForAnswerFortune()
    {
        // Only "-4" posts an update, with status "-5". defineObjects posts one only for Status
        // "2", so at most one Async_SendReaded starts per view creation.
        if(getArguments().getString("Status").equals("-4"))
        {
            SendReadedStatus="-5";
            new Async_SendReaded().execute();
        }
        IVGiveRate.setVisibility(View.GONE);
        IVAskQuestion.setVisibility(View.GONE);
        IVShareOnFacebook.setVisibility(View.GONE);
        SVFortuneText.setVisibility(View.GONE);
        TVFortuneText.setVisibility(View.GONE);
        TVFortuneQuestion.setVisibility(View.VISIBLE);
        TVFortuneAnswer.setVisibility(View.VISIBLE);
        VBackgroundForReadedFortune.setVisibility(View.VISIBLE);
        TVClickForReadFortune.setVisibility(View.VISIBLE);
        TVFortuneQuestion.setText(getArguments().getString("Question"));
        TVFortuneAnswer.setText(getArguments().getString("Qanswer"));
    }

    /**
     * Reverse of setPageForAnswerFortune: hides the question views and shows the reading together
     * with the share, question and rating icons.
     */
    public void setPageForReadFortune()
    {
        TVFortuneAnswer.setVisibility(View.GONE);
        TVFortuneQuestion.setVisibility(View.GONE);
        VBackgroundForReadedFortune.setVisibility(View.GONE);
        TVClickForReadFortune.setVisibility(View.GONE);
        IVGiveRate.setVisibility(View.VISIBLE);
        IVAskQuestion.setVisibility(View.VISIBLE);
        IVShareOnFacebook.setVisibility(View.VISIBLE);
        SVFortuneText.setVisibility(View.VISIBLE);
        TVFortuneText.setVisibility(View.VISIBLE);
        TVFortuneText.setText(getArguments().getString("Answer"));
    }

    /**
     * Posts the follow-up question to getQuestion.php. On a reply of "ok" (after "question=" is
     * removed) it charges GetCredits and advances the fortune's coin status.
     */
    public class Async_SendQuestion extends AsyncTask<String,String,String>
    {
        HttpURLConnection conn;
        URL url = null;
        /**
         * Captured when the task is constructed on the main thread, so onPostExecute can update
         * the gold bar through the activity.
         */
        MainActivity mainActivity = (MainActivity) getActivity();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                // Built from the api_base_url string resource. A malformed base URL returns
                // "exception" before any connection is opened.
                url = new URL(getString(R.string.api_base_url) + "getQuestion.php");
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                return "exception";
            }
            try
            {
                conn = (HttpURLConnection) url.openConnection();
                // Waits up to 10 seconds to connect and 15 seconds for a read. A timeout surfaces
                // as an IOException and ends the task with "exception".
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Uri.Builder percent-encodes the form fields, and the encoded query becomes the
                // POST body. It carries the user id, fortune and reader ids, the question, the
                // name, the original answer and the price from GetCredits.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", sharedPreferences.getUserID())
                        .appendQueryParameter("fal_id", getArguments().getString("FalID"))
                        .appendQueryParameter("falci", getArguments().getString("FalciID"))
                        .appendQueryParameter("soru", AskQuestionText)
                        .appendQueryParameter("isim", getArguments().getString("Name"))
                        .appendQueryParameter("cevap", getArguments().getString("Answer"))
                        .appendQueryParameter("credits", GetCredits);

                Log.d("KONTROL","falci:"+getArguments().getString("FalciID"));

                String query = builder.build().getEncodedQuery();

                // Writing the body opens the connection, and HttpURLConnection then ignores the
                // later connect() call.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

            }
            catch (IOException e)
            {
                e.printStackTrace();
                conn.disconnect();
                return "exception";
            }

            try
            {
                // Only HTTP 200 reads the body. Any other code returns "unsuccessful", which
                // onPostExecute handles like any other reply that is not "ok".
                ResponseForSendStars = conn.getResponseCode();
                if (ResponseForSendStars == HttpURLConnection.HTTP_OK)
                {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;

                    // Lines are appended without separators, so a multi-line body is joined into
                    // one string before the prefix is removed.
                    while ((line = reader.readLine()) != null)
                    {
                        result.append(line);
                    }

                    return(result.toString());
                }
                else
                {
                    return("unsuccessful");
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return "exception";
            }
            finally
            {
                conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            Log.d("KONTROL",result);
            // Every result that is not "ok" after stripping, including "exception" and
            // "unsuccessful", goes to the else branch.
            result = result.replace("question=","");

            if(result.equals("ok"))
            {
                IVReportSending.setVisibility(View.GONE);
                IVReportComplete.setVisibility(View.VISIBLE);
                // Example: Gold 20 with GetCredits "15" leaves 5, which is then shown on the bar.
                GlobalValues.Gold -= Integer.parseInt(GetCredits);
                mainActivity.SetGoldOnBar(String.valueOf(GlobalValues.Gold).trim());
                // Only a question the server took raises the price of the next one
                if(sharedPreferences.getFortuneAskQuestionCoinStatus(getArguments().getString("FalID")).equals("0"))
                {
                    // The status moves from 0 to 1, 1 to 2 and 2 to 3. A status of 3 or any other
                    // value is stored as 3, which matches the 25 price cap in defineObjects.
                    sharedPreferences.SetFortuneAskQuestionCoinStatus(getArguments().getString("FalID"), "1");
                }
                else if(sharedPreferences.getFortuneAskQuestionCoinStatus(getArguments().getString("FalID")).equals("1"))
                {
                    sharedPreferences.SetFortuneAskQuestionCoinStatus(getArguments().getString("FalID"), "2");
                }
                else if(sharedPreferences.getFortuneAskQuestionCoinStatus(getArguments().getString("FalID")).equals("2"))
                {
                    sharedPreferences.SetFortuneAskQuestionCoinStatus(getArguments().getString("FalID"), "3");
                }
                else
                {
                    sharedPreferences.SetFortuneAskQuestionCoinStatus(getArguments().getString("FalID"), "3");
                }
            }
            else
            {
                // Not sent: the question is back in the box to send again
                IVReportSending.setVisibility(View.GONE);
                IVSend.setVisibility(View.VISIBLE);
                ETAskQuestionText.setVisibility(View.VISIBLE);
                // AskQuestionText still holds the text that was sent, so the user can tap Send
                // again without retyping.
                ETAskQuestionText.setText(AskQuestionText);
            }
        }
    }

    /**
     * Posts this fortune's id with SendReadedStatus to getStatus.php. Whatever the reply,
     * onPostExecute asks MainActivity to refresh the user's credits.
     */
    public class Async_SendReaded extends AsyncTask<String,String,String>
    {
        HttpURLConnection conn;
        URL url = null;
        MainActivity mainActivity = (MainActivity) getActivity();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                url = new URL(getString(R.string.api_base_url) + "getStatus.php");
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                return "exception";
            }
            try
            {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // SendReadedStatus is read on the background thread when the body is built, so it
                // must be set before execute().
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("fal_id", getArguments().getString("FalID"))
                        .appendQueryParameter("status", SendReadedStatus);

                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

            }
            catch (IOException e)
            {
                e.printStackTrace();
                conn.disconnect();
                return "exception";
            }

            try
            {
                ResponseForSendStars = conn.getResponseCode();
                if (ResponseForSendStars == HttpURLConnection.HTTP_OK)
                {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null)
                    {
                        result.append(line);
                    }

                    return(result.toString());
                }
                else
                {
                    return("unsuccessful");
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                conn.disconnect();
            }

            // Reached only after an IOException while reading, once finally has disconnected.
            return "exception";
        }

        @Override
        protected void onPostExecute(String result)
        {
            // The result is ignored, including "exception" and "unsuccessful", so the refresh runs
            // on every outcome.
            mainActivity.getUserCreditsAndCezve();
        }
    }

    /**
     * Posts StarsCount to giveStars.php. Success is judged by the HTTP code in
     * ResponseForSendStars, not by the body.
     */
    public class Async_SendStars extends AsyncTask<String,String,String>
    {
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // A code left by an earlier request must not count for this one
            ResponseForSendStars = 0;
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                url = new URL(getString(R.string.api_base_url) + "giveStars.php");
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                return "exception";
            }
            try
            {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // StarsCount is read here on the background thread, so each star handler sets it
                // before calling execute().
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("fal_id", getArguments().getString("FalID"))
                        .appendQueryParameter("stars", StarsCount);

                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

            }
            catch (IOException e)
            {
                e.printStackTrace();
                conn.disconnect();
                return "exception";
            }

            try
            {
                // Stored in the shared field so onPostExecute can read it. An exception before
                // this line leaves the 0 set in onPreExecute.
                ResponseForSendStars = conn.getResponseCode();
                if (ResponseForSendStars == HttpURLConnection.HTTP_OK)
                {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null)
                    {
                        result.append(line);
                    }

                    return(result.toString());
                }
                else
                {
                    return("unsuccessful");
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                conn.disconnect();
            }

            return "exception";
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Example: a 200 reply swaps IVSendStars to yildiz_2 and leaves the panel open. A 500
            // reply, or a failed connection that leaves the code at 0, hides the panel.
            if(ResponseForSendStars == HttpURLConnection.HTTP_OK)
            {
                IVSendStars.setImageResource(R.mipmap.yildiz_2);
                isSendStarsSuccess=true;
                isSendStars=false;
            }
            else
            {
                RLGiveRate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts status "6" for this fortune to getStatus.php behind a blocking progress dialog. It
     * returns to MessagesFragment only when the reply is "ok".
     */
    public class Async_DeleteFortune extends AsyncTask<String,String,String>
    {
        HttpURLConnection conn;
        URL url = null;
        /**
         * Created with the fragment's context when the task is constructed, which happens on the
         * main thread in the Yes handler.
         */
        ProgressDialog pdLoading = new ProgressDialog(getContext());

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Not cancelable, so the user cannot leave the dialog until onPostExecute dismisses
            // it.
            pdLoading.setMessage("\tLütfen Bekleyiniz...");
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                url = new URL(getString(R.string.api_base_url) + "getStatus.php");
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                return "exception";
            }
            try
            {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Same endpoint and fields as Async_SendReaded, with the status fixed at "6".
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("fal_id",getArguments().getString("FalID"))
                        .appendQueryParameter("status", "6");

                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                conn.disconnect();
                return "exception";
            }

            try
            {
                // A local variable, so a delete reply leaves ResponseForSendStars untouched.
                int response_code = conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK)
                {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        result.append(line);
                    }
                    return (result.toString());
                }
                else
                {
                    return("unsuccessful");
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                conn.disconnect();
            }
            return "exception";
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Both are dismissed before the isAdded check, so they close even when the fragment is
            // no longer attached.
            pdLoading.dismiss();
            popupWindow.dismiss();
            // isAdded is false once the fragment has left its activity. Returning then keeps
            // getContext() and getActivity() from being used on a detached fragment.
            if(!isAdded())
                return;
            // Example: "status=ok" or " ok " passes. "status=fail", "exception" and "unsuccessful"
            // all show the alert.
            if(!result.replace("status=","").trim().equals("ok"))
            {
                // Not deleted: the fortune stays on screen
                Utility.showAlertDialogOneButton(getContext(), "Falınız silinemedi.");
                return;
            }
            // Replaces the page in FLHome with a new MessagesFragment under the tag MESSAGES, the
            // same target the question popup uses after an accepted question.
            Fragment fragment = new MessagesFragment();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.FLHome, fragment, "MESSAGES");
            // The reply may come while the app is in the background, after its state was saved
            ft.commitAllowingStateLoss();
        }
    }
}
