/*
 * Shows one FAQ answer passed in as fragment arguments, with two ways out: back to a new
 * FAQFragment, or close to a new HomeFragment. defineObjects binds the views, applies the asset
 * font, fills in the question and answer from the "Question" and "Answer" arguments and sets
 * GlobalValues.isInFAQAnswer.
 */
package com.company.fal.vakti;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.codesgood.views.JustifiedTextView;
import com.company.fal.vakti.Helper.GlobalValues;

public class FaqAnswerFragment extends Fragment {

    View rootView;
    TextView TVQuestion, TVBack, TVFAQHeader;
    JustifiedTextView TVAnswer;
    Button btnClose;
    Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.faq_answer_fragment, container, false);

        defineObjects();

        // Back builds a fresh FAQFragment in FLHome; goToAnswerFragment adds no back-stack entry,
        // so there is nothing to pop.
        TVBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FAQFragment faqFragment = new FAQFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.FLHome, faqFragment, "FAQ");
                fragmentTransaction.commit();
            }
        });

        // Works like FAQFragment's close button: a new HomeFragment replaces this screen, and the
        // host, which the cast requires to be a MainActivity, is notified.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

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

    public void defineObjects() {

        TVQuestion = rootView.findViewById(R.id.TVQuestion);
        TVAnswer = rootView.findViewById(R.id.TVAnswer);
        TVBack = rootView.findViewById(R.id.TVBack);
        TVFAQHeader = rootView.findViewById(R.id.TVFAQHeader);
        btnClose = rootView.findViewById(R.id.btnClose);

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/AvalonTypeBold.ttf");

        TVQuestion.setTypeface(typeface);
        TVAnswer.setTypeface(typeface);
        TVBack.setTypeface(typeface);
        TVFAQHeader.setTypeface(typeface);

        // Arguments are required here: without them getArguments returns null and the getString
        // calls below throw.
        bundle = this.getArguments();

        TVQuestion.setText(bundle.getString("Question"));
        TVAnswer.setText(bundle.getString("Answer"));

        // Set to true here and never reset anywhere in this class.
        GlobalValues.isInFAQAnswer = true;
    }
}
