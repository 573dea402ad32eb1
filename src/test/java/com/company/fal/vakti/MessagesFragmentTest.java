package com.company.fal.vakti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.fal.vakti.Adapter.MessagesAdapter;
import com.company.fal.vakti.Helper.GSharedPreferences;
import com.company.fal.vakti.Model.Messages;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class MessagesFragmentTest extends AppTestBase {

    @Test
    public void theInboxListsTheServersFortunesAndOfflineItsCacheOrAnAlert() {
        MainActivity main = startMain();
        assertTrue(open(main) instanceof EmptyMessagesFragment);

        /* Left before the empty reply came: the screen the user went to stays. */
        click(main.btnBuy);
        main.findViewById(R.id.btnMessages).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        main.btnBuy.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(main) instanceof HomeFragment);

        /* Sent to the background before it came: the empty screen shows on return. */
        main.findViewById(R.id.btnMessages).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        mainController.pause().stop();
        idle();
        mainController.restart().resume();
        assertTrue(shown(main) instanceof EmptyMessagesFragment);

        String a = server.addFortune(USER, "2", "Ayşe", "Yol, haber", "2");
        server.addFortune(USER, "1", "Zeynep", "Kısmet", "3");
        ListView list = list(main);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Zeynep", row(list, 1, R.id.TVTitle));
        assertEquals(server.fortune(a).get("date"), row(list, 0, R.id.TVDateTime));
        assertEquals("Yol, haber", ((Messages) list.getAdapter().getItem(0)).getAnswer());

        /* Its view made anew loads the list anew. */
        Fragment inbox = shown(main);
        main.getSupportFragmentManager().beginTransaction().detach(inbox).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(inbox).commitNow();
        idle();
        assertEquals(2, ((ListView) main.findViewById(R.id.LVMessages)).getAdapter().getCount());

        server.addFortune(USER, "3", "Nur", "Yeni", "2");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list = list(main);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ayşe", row(list, 0, R.id.TVTitle));
        assertEquals("Yol, haber", ((Messages) list.getAdapter().getItem(0)).getAnswer());

        new GSharedPreferences(app).SetMessageList("");
        open(main);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Internet bağlantınızı kontrol edin.", message.getText().toString());
    }

    /** Rows that open nothing come first, while home is still shown. */
    @Test
    public void aTappedRowOpensTheScreenForItsTypeAndStatus() {
        MainActivity main = startMain();
        Object[][] cases = {
                {"1", "0", HomeFragment.class, null}, {"2", "-3", HomeFragment.class, null},
                {"6", "-3", HomeFragment.class, null}, {"5", "-2", ReadSystemMessageFragment.class, null},
                {"1", "2", ReadFreeFortuneFragment.class, null},
                {"2", "2", ReadPaidFortuneFragment.class, "Falcı Yıldız diyor ki;"},
                {"3", "3", ReadPaidFortuneFragment.class, "Falcı Selin diyor ki;"},
                {"5", "4", ReadPaidFortuneFragment.class, "Falcı Nur Kaya diyor ki;"},
                {"4", "13", ReadVoiceFortuneFragment.class, null}, {"6", "14", ReadVoiceFortuneFragment.class, null},
                {"4", "2", ReadVoiceAnswerFortuneFragment.class, null}, {"6", "3", ReadVoiceAnswerFortuneFragment.class, null}};
        for (Object[] c : cases) {
            click(row(main, (String) c[0], (String) c[1], "").findViewById(R.id.IVMessage));
            View screen = shown(main).getView();
            assertEquals(c[0] + "/" + c[1], c[2], shown(main).getClass());
            if (c[3] != null) assertEquals(c[3], text(screen, R.id.TVFortuneName));
            if (c[2] == ReadFreeFortuneFragment.class) {
                assertEquals("Ad", text(screen, R.id.TVTitle));
                assertEquals("2024-05-06 10:20", text(screen, R.id.TVDateTime));
                assertEquals("Cevap, tam", text(screen, R.id.TVFortuneText));
            }
        }
    }

    @Test
    public void rowIconsFollowTypeAndStatus() {
        MainActivity main = startMain();
        String[][] cases = {{"1", "-1", "", "m_f", "s_10"}, {"2", "-3", "15", "m_s15", "s_7"}, {"6", "2", "", "m_6", "s_1"}};
        for (String[] c : cases) {
            View row = row(main, c[0], c[1], c[2]);
            assertEquals(c[3], icon(row, R.id.IVMessage));
            assertEquals(c[4], icon(row, R.id.IVMessageStatus));
        }
    }

    private static Fragment open(MainActivity main) {
        if (!(shown(main) instanceof HomeFragment)) click(main.findViewById(R.id.btnBuy));
        click(main.findViewById(R.id.btnMessages));
        return shown(main);
    }

    private static ListView list(MainActivity main) {
        open(main);
        return main.findViewById(R.id.LVMessages);
    }

    private static String row(ListView list, int i, int id) {
        return text(list.getAdapter().getView(i, null, list), id);
    }

    /** The row of a one-message list in a new adapter, as the inbox draws it. */
    private static View row(MainActivity main, String type, String status, String foto2) {
        Messages m = new Messages("9", type, foto2, "Ad", "2024-05-06 10:20", "Cevap, tam", "", status, "0", "s9", "", "");
        return new MessagesAdapter(main, null, Arrays.asList(m)).getView(0, null, null);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String icon(View row, int id) {
        return app.getResources().getResourceEntryName(shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId());
    }
}
