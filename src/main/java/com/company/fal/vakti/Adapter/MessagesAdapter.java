/*
 * Adapter that builds list rows for a list of Messages, inflating a fresh row on every call and
 * filling in a title, a date, a type image and a status image chosen from the message's
 * falci_tipi, status and foto2 strings. Tapping either image calls goToMessageDetail. That method
 * copies the message's fields into a Bundle and replaces the FLHome container with one of several
 * reading fragments, chosen by type and status; for some combinations it opens nothing. getView
 * and setIVStatus share the IVMessageStatus field: getView assigns it just before calling
 * setIVStatus, so the status icon always lands on the row being built. Navigation casts the
 * context to FragmentActivity, so the adapter must be created with an activity of that kind.
 */
package com.company.fal.vakti.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.fal.vakti.Model.Messages;
import com.company.fal.vakti.R;
import com.company.fal.vakti.ReadFreeFortuneFragment;
import com.company.fal.vakti.ReadPaidFortuneFragment;
import com.company.fal.vakti.ReadSystemMessageFragment;
import com.company.fal.vakti.ReadVoiceAnswerFortuneFragment;
import com.company.fal.vakti.ReadVoiceFortuneFragment;

import java.util.List;

public class MessagesAdapter extends BaseAdapter {

    /**
     * Obtained once from the constructor's context and reused by every getView call.
     */
    private LayoutInflater layoutInflater;

    /**
     * Used for two things: loading the font asset, and, cast to FragmentActivity, getting the
     * fragment manager when a row is tapped.
     */
    Context context;
    Fragment fragment;
    /**
     * Backing list, held by reference rather than copied; every position passed to this adapter
     * indexes straight into it.
     */
    private List<Messages> mMessages;

    /**
     * Status image of the row most recently inflated. setIVStatus writes to whatever this points
     * at, so it is only correct while getView is building that row.
     */
    ImageView IVMessageStatus;

    /**
     * The message last tapped, overwritten on every call to goToMessageDetail.
     */
    Messages selectedMessage;

    public MessagesAdapter(Context c,Fragment f, List<Messages> mMessages ){
        layoutInflater =  (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context=c;
        fragment = f;
        this.mMessages=mMessages;
    }
    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same message gets a different id if the list order
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so every call inflates a new row. The null root means the
        // layout's root layout parameters come from the ListView's defaults, not the XML.
        View newView = layoutInflater.inflate(R.layout.items_for_message, null);
        TextView TVTitle = newView.findViewById(R.id.TVTitle);
        TextView TVDateTime = newView.findViewById(R.id.TVDateTime);
        ImageView IVMessage= newView.findViewById(R.id.IVMessage);
        IVMessageStatus = newView.findViewById(R.id.IVMessageStatus);

        // The font is loaded from assets again on every row. Title and date share the same
        // typeface.
        Typeface custom_font_title = Typeface.createFromAsset(context.getAssets(),  "fonts/AvalonTypeBold.ttf");
        TVTitle.setTypeface(custom_font_title);
        TVDateTime.setTypeface(custom_font_title);

        Messages message = mMessages.get(position);

        // getIsim must not be null, or isEmpty throws. An empty name falls back to the fixed
        // "SORU&CEVAP" title, the same fallback goToMessageDetail puts in the "Name" argument.
        if(message.getIsim().isEmpty() ) {
            TVTitle.setText("SORU&CEVAP");
        }else{
            TVTitle.setText(message.getIsim());
        }
        TVDateTime.setText(message.getDate());


        // For type "1", statuses "-1" and "-2" (the same pair that goToMessageDetail routes to the
        // system-message screen) show m_f; every other status shows m_1.
        if (message.getFalci_tipi().equals("1") ) {
            if(message.getStatus().equals("-1") || message.getStatus().equals("-2") ){
                IVMessage.setImageResource(R.mipmap.m_f);
            }else{
                IVMessage.setImageResource(R.mipmap.m_1);
            }
            setIVStatus(message.getStatus());
        }
        else if (message.getFalci_tipi().equals("2") ) {
            // Types "2" to "8" repeat one rule. Statuses "-3", "-4" and "-5" pick an image from
            // foto2: "5", "15" or "25". Any other foto2 sets no image, so the layout's default
            // stays. Other statuses show the type's own m_N image. Example: type "3", status "-4",
            // foto2 "15" gives m_s15. A type outside "1" to "8" sets neither image.
            if(message.getStatus().equals("-3") || message.getStatus().equals("-4")|| message.getStatus().equals("-5")  ){
                if(message.getFoto2().equals("5") ) {
                    IVMessage.setImageResource(R.mipmap.m_s5);
                }else if(message.getFoto2().equals("15") ) {
                    IVMessage.setImageResource(R.mipmap.m_s15);
                }else if(message.getFoto2().equals("25") ) {
                    IVMessage.setImageResource(R.mipmap.m_s25);
                }

            }else{
                IVMessage.setImageResource(R.mipmap.m_2);
            }
            setIVStatus(message.getStatus());
        }
        else if (message.getFalci_tipi().equals("3") ) {
            if(message.getStatus().equals("-3") || message.getStatus().equals("-4")|| message.getStatus().equals("-5")  ){
                if(message.getFoto2().equals("5") ) {
                    IVMessage.setImageResource(R.mipmap.m_s5);
                }else if(message.getFoto2().equals("15") ) {
                    IVMessage.setImageResource(R.mipmap.m_s15);
                }else if(message.getFoto2().equals("25") ) {
                    IVMessage.setImageResource(R.mipmap.m_s25);
                }

            }else {
                IVMessage.setImageResource(R.mipmap.m_3);
            }
            setIVStatus(message.getStatus());
        }
        else if (message.getFalci_tipi().equals("4") ) {
            if(message.getStatus().equals("-3") || message.getStatus().equals("-4")|| message.getStatus().equals("-5")  ){
                if(message.getFoto2().equals("5") ) {
                    IVMessage.setImageResource(R.mipmap.m_s5);
                }else if(message.getFoto2().equals("15") ) {
                    IVMessage.setImageResource(R.mipmap.m_s15);
                }else if(message.getFoto2().equals("25") ) {
                    IVMessage.setImageResource(R.mipmap.m_s25);
                }

            }else {
                IVMessage.setImageResource(R.mipmap.m_4);
            }
            setIVStatus(message.getStatus());
        }
        else if (message.getFalci_tipi().equals("5") ) {
            if(message.getStatus().equals("-3") || message.getStatus().equals("-4")|| message.getStatus().equals("-5")  ){
                if(message.getFoto2().equals("5") ) {
                    IVMessage.setImageResource(R.mipmap.m_s5);
                }else if(message.getFoto2().equals("15") ) {
                    IVMessage.setImageResource(R.mipmap.m_s15);
                }else if(message.getFoto2().equals("25") ) {
                    IVMessage.setImageResource(R.mipmap.m_s25);
                }

            }else {
                IVMessage.setImageResource(R.mipmap.m_5);
            }
            setIVStatus(message.getStatus());
        }
        else if (message.getFalci_tipi().equals("6") ) {
            if(message.getStatus().equals("-3") || message.getStatus().equals("-4")|| message.getStatus().equals("-5")  ){
                if(message.getFoto2().equals("5") ) {
                    IVMessage.setImageResource(R.mipmap.m_s5);
                }else if(message.getFoto2().equals("15") ) {
                    IVMessage.setImageResource(R.mipmap.m_s15);
                }else if(message.getFoto2().equals("25") ) {
                    IVMessage.setImageResource(R.mipmap.m_s25);
                }

            }else {
                IVMessage.setImageResource(R.mipmap.m_6);
            }
            setIVStatus(message.getStatus());
        }
        else if (message.getFalci_tipi().equals("7") ) {
            if(message.getStatus().equals("-3") || message.getStatus().equals("-4")|| message.getStatus().equals("-5")  ){
                if(message.getFoto2().equals("5") ) {
                    IVMessage.setImageResource(R.mipmap.m_s5);
                }else if(message.getFoto2().equals("15") ) {
                    IVMessage.setImageResource(R.mipmap.m_s15);
                }else if(message.getFoto2().equals("25") ) {
                    IVMessage.setImageResource(R.mipmap.m_s25);
                }

            }else {
                IVMessage.setImageResource(R.mipmap.m_7);
            }
            setIVStatus(message.getStatus());
        }
        else if (message.getFalci_tipi().equals("8") ) {

            if(message.getStatus().equals("-3") || message.getStatus().equals("-4")|| message.getStatus().equals("-5")  ){
                if(message.getFoto2().equals("5") ) {
                    IVMessage.setImageResource(R.mipmap.m_s5);
                }else if(message.getFoto2().equals("15") ) {
                    IVMessage.setImageResource(R.mipmap.m_s15);
                }else if(message.getFoto2().equals("25") ) {
                    IVMessage.setImageResource(R.mipmap.m_s25);
                }

            }else {
                IVMessage.setImageResource(R.mipmap.m_8);
            }
            setIVStatus(message.getStatus());
        }
        // position is final so the click listener can capture it. Both images navigate to the same
        // detail screen.
        IVMessage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                goToMessageDetail(position);

            }
        });

        IVMessageStatus.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                goToMessageDetail(position);

            }
        });

        return newView;
    }

    /**
     * Packs every field of the tapped message into string arguments, then decides the target
     * screen. System statuses are checked first, before the type. Each branch builds a new
     * fragment, replaces the FLHome container, tags the fragment and commits. No branch adds the
     * transaction to the back stack.
     */
    public void goToMessageDetail(int position){

        selectedMessage = mMessages.get(position);

        Bundle args = new Bundle();
        // FalID is the key the detail screens receive. FortuneType and FalciID both start as
        // falci_tipi; some branches below overwrite FalciID with the same value.
        args.putString("FalID",selectedMessage.getFalID());
        args.putString("FortuneType",selectedMessage.getFalci_tipi());
        args.putString("Foto2",selectedMessage.getFoto2());
        // Same empty-name fallback as in getView, so the detail screen shows the same title as the
        // row.
        if(selectedMessage.getIsim().equals("") ) {
            args.putString("Name","SORU&CEVAP");
        }else{
            args.putString("Name",selectedMessage.getIsim());
        }
        args.putString("Date",selectedMessage.getDate());
        args.putString("Answer",selectedMessage.getAnswer());
        args.putString("AnswerDate",selectedMessage.getAnswerdate());
        args.putString("Status",selectedMessage.getStatus());
        args.putString("Stars",selectedMessage.getStars());
        args.putString("ShareID",selectedMessage.getShare_id());
        args.putString("Question",selectedMessage.getQuestion());
        args.putString("Qanswer",selectedMessage.getQanswer());
        args.putString("FalciID",selectedMessage.getFalci_tipi());


        // Statuses "-1" and "-2" go to the system-message screen whatever the message type is.
        if(selectedMessage.getStatus().equals("-1") || selectedMessage.getStatus().equals("-2") ){

            ReadSystemMessageFragment readSystemMessageFragment = new ReadSystemMessageFragment();
            readSystemMessageFragment.setArguments(args);
            // Only works if context is a FragmentActivity; any other Context throws
            // ClassCastException here on tap.
            FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.FLHome,readSystemMessageFragment,"READ_SYSTEM_MESSAGES");
            fragmentTransaction.commit();

        }else{
            // Type "1" opens the free reading for any status except "0". Status "0" does nothing
            // on tap.
            if (selectedMessage.getFalci_tipi().equals("1") ) {

                if(!selectedMessage.getStatus().equals("0") ) {

                    ReadFreeFortuneFragment readFreeFortuneFragment = new ReadFreeFortuneFragment();
                    readFreeFortuneFragment.setArguments(args);
                    FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.FLHome, readFreeFortuneFragment, "READ_FREE");
                    fragmentTransaction.commit();
                }

            }
            else if (selectedMessage.getFalci_tipi().equals("2") ) {

                // Type "2" opens the paid reading unless the status is "0" or "-3". The
                // FortuneName argument adds the header line that this screen shows.
                if(!selectedMessage.getStatus().equals("0")  && !selectedMessage.getStatus().equals("-3")) {

                    args.putString("FortuneName", "Falcı Yıldız diyor ki;");
                    args.putString("FalciID", "2");

                    ReadPaidFortuneFragment readPaidFortuneFragment = new ReadPaidFortuneFragment();
                    readPaidFortuneFragment.setArguments(args);
                    FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.FLHome, readPaidFortuneFragment, "READ_PAID");
                    fragmentTransaction.commit();
                }

            }
            else if (selectedMessage.getFalci_tipi().equals("3") ) {

                if(!selectedMessage.getStatus().equals("0")  && !selectedMessage.getStatus().equals("-3") ) {

                    args.putString("FortuneName", "Falcı Selin diyor ki;");
                    args.putString("FalciID", "3");

                    ReadPaidFortuneFragment readPaidFortuneFragment = new ReadPaidFortuneFragment();
                    readPaidFortuneFragment.setArguments(args);
                    FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.FLHome, readPaidFortuneFragment, "READ_PAID");
                    fragmentTransaction.commit();
                }

            }
            else if (selectedMessage.getFalci_tipi().equals("4") ) {

                // Type "4" with status "13" or "14" opens the voice screen. Any other status
                // except "0" and "-3" opens the voice-answer screen. Example: status "2" leads to
                // READ_VOICE_ANSWER, status "0" leads nowhere.
                if(selectedMessage.getStatus().equals("13") || selectedMessage.getStatus().equals("14")  ) {

                    args.putString("FalciID", "4");

                    ReadVoiceFortuneFragment readVoiceFortuneFragment = new ReadVoiceFortuneFragment();
                    readVoiceFortuneFragment.setArguments(args);
                    FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.FLHome, readVoiceFortuneFragment, "READ_VOICE");
                    fragmentTransaction.commit();

                }
                else if(!selectedMessage.getStatus().equals("0")  && !selectedMessage.getStatus().equals("-3")){

                    ReadVoiceAnswerFortuneFragment readVoiceAnswerFortuneFragment = new ReadVoiceAnswerFortuneFragment();
                    readVoiceAnswerFortuneFragment.setArguments(args);
                    FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.FLHome,readVoiceAnswerFortuneFragment,"READ_VOICE_ANSWER");
                    fragmentTransaction.commit();
                }

            }
            else if (selectedMessage.getFalci_tipi().equals("6") || selectedMessage.getFalci_tipi().equals("7") || selectedMessage.getFalci_tipi().equals("8") ) {

                // Types "6", "7" and "8" share type 4's routing. Here FalciID is copied from the
                // message's own type rather than set as a literal.
                if(selectedMessage.getStatus().equals("13") || selectedMessage.getStatus().equals("14") ) {

                    args.putString("FalciID", selectedMessage.getFalci_tipi());

                    ReadVoiceFortuneFragment readVoiceFortuneFragment = new ReadVoiceFortuneFragment();
                    readVoiceFortuneFragment.setArguments(args);
                    FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.FLHome, readVoiceFortuneFragment, "READ_VOICE");
                    fragmentTransaction.commit();

                }
                else if(!selectedMessage.getStatus().equals("0") && !selectedMessage.getStatus().equals("-3") ){

                    ReadVoiceAnswerFortuneFragment readVoiceAnswerFortuneFragment = new ReadVoiceAnswerFortuneFragment();
                    readVoiceAnswerFortuneFragment.setArguments(args);
                    FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.FLHome,readVoiceAnswerFortuneFragment,"READ_VOICE_ANSWER");
                    fragmentTransaction.commit();
                }

            }
            else if (selectedMessage.getFalci_tipi().equals("5") ) {

                // Type "5" follows the same paid-reading rule as types "2" and "3", only with its
                // own header text. It is checked last, after the voice types, but the branches
                // test distinct type strings, so their order does not change the result.
                if(!selectedMessage.getStatus().equals("0")  && !selectedMessage.getStatus().equals("-3")) {

                    args.putString("FortuneName", "Falcı Nur Kaya diyor ki;");
                    args.putString("FalciID", "5");

                    ReadPaidFortuneFragment readPaidFortuneFragment = new ReadPaidFortuneFragment();
                    readPaidFortuneFragment.setArguments(args);
                    FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.FLHome, readPaidFortuneFragment, "READ_PAID");
                    fragmentTransaction.commit();
                }

            }
        }
    }

    /**
     * Maps a status string to a status icon on the row held in IVMessageStatus. The resource
     * numbers do not match the status values: for example, "2" shows s_1 and "13" shows s_5. A
     * status not listed here, such as "1", leaves the layout's default icon in place.
     */
    public void setIVStatus(String status){

        if(status.equals("0")){
            IVMessageStatus.setImageResource(R.mipmap.s_0);
        }
        else if(status.equals("2")){
            IVMessageStatus.setImageResource(R.mipmap.s_1);
        }
        else if(status.equals("3")){
            IVMessageStatus.setImageResource(R.mipmap.s_2);
        }
        else if(status.equals("4")){
            IVMessageStatus.setImageResource(R.mipmap.s_3);
        }
        else if(status.equals("13")){
            IVMessageStatus.setImageResource(R.mipmap.s_5);
        }
        else if(status.equals("14")){
            IVMessageStatus.setImageResource(R.mipmap.s_6);
        }
        else if(status.equals("-1")){
            IVMessageStatus.setImageResource(R.mipmap.s_10);
        }
        else if(status.equals("-2")){
            IVMessageStatus.setImageResource(R.mipmap.s_11);
        }
        else if(status.equals("-3")){
            IVMessageStatus.setImageResource(R.mipmap.s_7);
        }
        else if(status.equals("-4")){
            IVMessageStatus.setImageResource(R.mipmap.s_8);
        }
        else if(status.equals("-5")){
            IVMessageStatus.setImageResource(R.mipmap.s_9);
        }
    }
}
