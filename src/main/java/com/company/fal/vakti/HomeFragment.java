package com.company.fal.vakti;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class HomeFragment extends Fragment implements View.OnClickListener {

    View rootView;
    Button btnMessages, btnFAQ, btnSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        defineObjects();
        return rootView;
    }

    public void defineObjects() {
        btnMessages = rootView.findViewById(R.id.btnMessages);
        btnFAQ = rootView.findViewById(R.id.btnFAQ);
        btnSettings = rootView.findViewById(R.id.btnSettings);

        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/AvalonTypeBold.ttf");
        btnMessages.setTypeface(font);
        btnFAQ.setTypeface(font);
        btnSettings.setTypeface(font);

        btnMessages.setOnClickListener(this);
        btnFAQ.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Fragment fragment;
        String tag;
        if (view.getId() == R.id.btnMessages) {
            fragment = new MessagesFragment();
            tag = "MESSAGES";
        } else if (view.getId() == R.id.btnFAQ) {
            fragment = new FAQFragment();
            tag = "FAQ";
        } else {
            fragment = new SettingsNonUserFragment();
            tag = "SETTINGS";
        }
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.FLHome, fragment, tag);
        transaction.commit();
        ((MainActivity) getActivity()).BackToBuy(true);
    }
}
