/*
 * Shows the empty-messages screen, inflating its layout and giving both title labels a bold font
 * loaded from the app's assets.
 */
package com.company.fal.vakti;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class EmptyMessagesFragment extends Fragment {
    TextView TVTitle1, TVTitle2;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.empty_messages_fragment, container, false);

        defineObjects();

        return rootView;
    }

    /**
     * Runs from onCreateView, after rootView is inflated, since it looks up the views inside it.
     */
    public void defineObjects() {

        TVTitle1 = rootView.findViewById(R.id.TVTitle1);
        TVTitle2 = rootView.findViewById(R.id.TVTitle2);

        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/AvalonTypeBold.ttf");
        TVTitle1.setTypeface(font);
        TVTitle2.setTypeface(font);

    }
}
