/*
 * Shows the settings screen for a visitor who is not signed in, with one button that leaves it and
 * two that lead to signing up or logging in. onCreateView inflates the layout, then defineObjects
 * looks up the views and sets the font, and only then are the click listeners attached. Each
 * listener replaces whatever fragment sits in the FLHome container with a new screen. Closing also
 * calls BackToBuy(false) on the hosting MainActivity.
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

public class SettingsNonUserFragment extends Fragment {

    /**
     * Set in onCreateView and read by defineObjects, which finds every view through it.
     */
    View rootView;
    TextView TVSettings, TVInformation;
    Button btnClose, btnSignUp, btnLogin;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.settings_with_non_user_fragment, container, false);

        // Must follow the inflate call, since it reads rootView, and must precede the listeners
        // below, which need the buttons it assigns.
        defineObjects();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HomeFragment homeFragment = new HomeFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The current fragment in FLHome is removed and the new one added; the tag lets
                // the same fragment be looked up later by name.
                transaction.replace(R.id.FLHome, homeFragment, "HOME");
                transaction.commit();
                ((MainActivity) getActivity()).BackToBuy(false);

            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SignupFragment signupFragment = new SignupFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Same swap as for closing, but BackToBuy is not called here.
                transaction.replace(R.id.FLHome, signupFragment, "SIGNUP");
                transaction.commit();

            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LoginFragment loginFragment = new LoginFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.FLHome, loginFragment, "LOGIN");
                transaction.commit();

            }
        });

        return rootView;
    }

    public void defineObjects() {

        TVSettings = rootView.findViewById(R.id.TVSettings);
        TVInformation = rootView.findViewById(R.id.TVInformation);
        btnClose = rootView.findViewById(R.id.btnClose);
        btnSignUp = rootView.findViewById(R.id.btnSignUp);
        btnLogin = rootView.findViewById(R.id.btnLogin);

        // The font is read from the assets each time the view is built; btnClose is the one button
        // left with its default typeface.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/AvalonTypeBold.ttf");
        TVSettings.setTypeface(font);
        TVInformation.setTypeface(font);
        btnSignUp.setTypeface(font);
        btnLogin.setTypeface(font);

    }

}
