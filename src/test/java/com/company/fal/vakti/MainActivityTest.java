package com.company.fal.vakti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void theBarShowsTheServersBalances() {
        server.account(USER).gold = 40;
        server.account(USER).cezve = 7;
        MainActivity main = startMain();
        assertEquals("40", text(main, R.id.TVGold));
        assertEquals("7", text(main, R.id.TVCezve));
    }

    @Test
    public void homeButtonsOpenTheirScreensAndTheBarButtonBuysOrGoesBack() {
        server.addFortune(USER, "1", "Ayşe", "Kısmet", "2");
        MainActivity main = startMain();
        int[] buttons = {R.id.btnMessages, R.id.btnFAQ, R.id.btnSettings, R.id.btnBuy};
        Class<?>[] screens = {MessagesFragment.class, FAQFragment.class, SettingsNonUserFragment.class, BuyCreditFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals("Satın Al", text(main, R.id.btnBuy));
            click(main.findViewById(buttons[i]));
            assertEquals(screens[i], shown(main).getClass());
            assertEquals("Geri", text(main, R.id.btnBuy));
            click(main.findViewById(R.id.btnBuy));
            assertTrue(shown(main) instanceof HomeFragment);
        }
    }

    @Test
    public void backFromAnAnswerOrAFortuneReturnsToItsList() {
        server.addFortune(USER, "1", "Ayşe", "Kısmet", "2");
        MainActivity main = startMain();
        click(main.findViewById(R.id.btnFAQ));
        click(main.findViewById(R.id.RLFalimGelmedi));
        assertTrue(shown(main) instanceof FaqAnswerFragment);
        main.onBackPressed();
        assertTrue(shown(main) instanceof FAQFragment);

        click(main.findViewById(R.id.btnBuy));
        click(main.findViewById(R.id.btnMessages));
        ListView list = main.findViewById(R.id.LVMessages);
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.IVMessage));
        assertTrue(shown(main) instanceof ReadFreeFortuneFragment);
        main.onBackPressed();
        assertTrue(shown(main) instanceof MessagesFragment);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
