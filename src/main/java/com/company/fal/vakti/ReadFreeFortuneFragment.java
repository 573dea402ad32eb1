package com.company.fal.vakti;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.company.fal.vakti.Helper.GlobalValues;

/**
 * Read screen for a message; ReadSystemMessageFragment, ReadVoiceAnswerFortuneFragment and
 * ReadVoiceFortuneFragment reuse it.
 */
public class ReadFreeFortuneFragment extends Fragment {

    View rootView;
    TextView TVTitle, TVDateTime, TVFortuneText;
    Button btnPlay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.read_message_fragment, container, false);
        defineObjects();
        return rootView;
    }

    public void defineObjects() {
        TVTitle = rootView.findViewById(R.id.TVTitle);
        TVDateTime = rootView.findViewById(R.id.TVDateTime);
        TVFortuneText = rootView.findViewById(R.id.TVFortuneText);
        btnPlay = rootView.findViewById(R.id.btnPlay);

        Typeface typefaceAvalonBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/AvalonTypeBold.ttf");
        TVTitle.setTypeface(typefaceAvalonBold);
        TVDateTime.setTypeface(typefaceAvalonBold);
        Typeface typefaceVerdanaRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/VerdanaRegular.ttf");
        TVFortuneText.setTypeface(typefaceVerdanaRegular);

        TVTitle.setText(getArguments().getString("Name"));
        TVDateTime.setText(getArguments().getString("Date"));
        TVFortuneText.setText(getArguments().getString("Answer"));

        GlobalValues.isInReadMessages = true;
    }
}
