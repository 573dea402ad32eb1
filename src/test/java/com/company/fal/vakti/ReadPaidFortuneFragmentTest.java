package com.company.fal.vakti;

import static android.view.View.VISIBLE;
import static android.view.View.GONE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.company.fal.vakti.Helper.GSharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ReadPaidFortuneFragmentTest extends AppTestBase {

    @Test
    public void openingAnUnreadFortuneMarksItReadRefreshesTheBarAndARatingReachesTheServer() {
        String id = server.addFortune(USER, "2", "A", "x", "2");
        MainActivity main = inbox();
        server.account(USER).gold = 40;
        /* Back at once: the read mark returns to a closed screen and still refreshes the bar. */
        ListView list = main.findViewById(R.id.LVMessages);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.IVMessage).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(main) instanceof MessagesFragment);
        assertEquals("3", server.fortune(id).get("status"));
        assertEquals("40", gold(main));

        ReadPaidFortuneFragment f = row(main, 0);

        click(f.IVGiveRate);
        assertEquals(VISIBLE, f.RLGiveRate.getVisibility());
        click(f.btnFourStar);
        assertEquals("4", server.fortune(id).get("stars"));
        assertEquals(R.mipmap.yildiz_2, shadowOf(f.IVSendStars.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aQuestionIsRefusedWhenTooShortThenCostsFiveAndTheNextFifteen() {
        String id = server.addFortune(USER, "2", "A", "x", "3");
        MainActivity main = inbox();
        ReadPaidFortuneFragment f = row(main, 0);
        click(f.IVAskQuestion);
        assertTrue(f.popupWindow.isShowing());
        assertSame(f.popupViewForAskQuestion, f.popupWindow.getContentView());

        f.ETAskQuestionText.setText("a");
        click(f.btnSendAskQuestion);
        assertEquals("Sorunuzu en az 5 karakterli girin.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("", server.fortune(id).get("question"));

        /* The server refuses it: not shown as sent, kept to send again, the price unchanged. */
        server.account(USER).gold = 0;
        f.ETAskQuestionText.setText("Ne zaman?");
        click(f.btnSendAskQuestion);
        assertEquals(GONE, f.IVReportComplete.getVisibility());
        assertEquals(VISIBLE, f.IVSend.getVisibility());
        assertEquals("Ne zaman?", f.ETAskQuestionText.getText().toString());
        assertEquals("0", new GSharedPreferences(app).getFortuneAskQuestionCoinStatus(id));

        server.account(USER).gold = 25;
        click(f.btnSendAskQuestion);
        assertEquals(20, server.account(USER).gold);
        assertEquals("Ne zaman?", server.fortune(id).get("question"));
        assertEquals("-3", server.fortune(id).get("status"));
        assertEquals("20", gold(main));
        assertEquals(VISIBLE, f.IVReportComplete.getVisibility());

        offline();
        click(f.btnCloseForAskQuestion);
        assertEquals("15", row(main, 0).GetCredits);
    }

    @Test
    public void deletingRemovesTheFortuneAndShowsTheInbox() {
        String id = server.addFortune(USER, "2", "A", "x", "3");
        server.addFortune(USER, "2", "B", "y", "3");
        MainActivity main = inbox();
        ReadPaidFortuneFragment f = row(main, 0);
        click(f.btnDelete);
        /* Sent to the background before the reply came. */
        f.btnYes.performClick();
        mainController.pause().stop();
        idle();
        mainController.restart().resume();
        assertEquals("6", server.fortune(id).get("status"));
        assertTrue(shown(main) instanceof MessagesFragment);
        assertEquals(1, ((ListView) main.findViewById(R.id.LVMessages)).getCount());
    }

    @Test
    public void pagesFollowTheStatusAndTheQuestionPriceTheCount() {
        server.addFortune(USER, "2", "A", "x", "4");
        String b = server.addFortune(USER, "2", "B", "y", "3");
        String c = server.addFortune(USER, "2", "C", "z", "-4");
        MainActivity main = inbox();
        ReadPaidFortuneFragment f = row(main, 0);
        assertEquals(GONE, f.IVShareOnFacebook.getVisibility());
        assertEquals(GONE, f.IVAskQuestion.getVisibility());
        assertEquals(GONE, f.IVGiveRate.getVisibility());
        assertEquals(VISIBLE, f.IVFortuneReturn.getVisibility());

        GSharedPreferences prefs = new GSharedPreferences(app);
        String[] price = {"5", "15", "25", "25"};
        for (int n = 0; n < 4; n++) {
            prefs.SetFortuneAskQuestionCoinStatus(b, "" + n);
            back(main);
            f = row(main, 1);
            assertEquals(price[n], f.GetCredits);
        }
        click(f.IVShareOnFacebook);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertTrue(share.getDataString().endsWith("/" + server.fortune(b).get("share_id")));

        /* The stub cannot store a teller's answer to a question: the inbox comes from the cache with it. */
        prefs.SetMessageList(prefs.getMessageList().replace("\"\",\"qanswer\":\"\"}]", "\"Q?\",\"qanswer\":\"QA\"}]"));
        offline();
        back(main);
        f = row(main, 2);
        assertEquals("Q?", f.TVFortuneQuestion.getText().toString());
        assertEquals("QA", f.TVFortuneAnswer.getText().toString());
        assertEquals(VISIBLE, f.TVFortuneAnswer.getVisibility());
        assertEquals(GONE, f.TVFortuneText.getVisibility());
        assertEquals("-5", server.fortune(c).get("status"));
    }

    private MainActivity inbox() {
        MainActivity main = startMain();
        click(main.findViewById(R.id.btnMessages));
        return main;
    }

    private static ReadPaidFortuneFragment row(MainActivity main, int i) {
        ListView list = main.findViewById(R.id.LVMessages);
        shadowOf(list).populateItems();
        click(list.getChildAt(i).findViewById(R.id.IVMessage));
        return (ReadPaidFortuneFragment) shown(main);
    }

    private static void back(MainActivity main) {
        main.onBackPressed();
        idle();
    }

    private static String gold(MainActivity main) {
        return ((TextView) main.findViewById(R.id.TVGold)).getText().toString();
    }

    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
