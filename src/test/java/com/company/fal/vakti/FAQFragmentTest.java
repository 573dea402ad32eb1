package com.company.fal.vakti;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FAQFragmentTest extends AppTestBase {

    @Test
    public void aReportIsSentOnlyWithAMessage() {
        FAQFragment faq = openFaq(startMain());
        click(faq.RLBizeSorun);
        click(faq.btnSendForReport);
        assertEquals("Mesaj bölümünü boş bırakmayın.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.reports().isEmpty());

        faq.ETErrorText.setText("Kredim gelmedi");
        click(faq.btnSendForReport);
        assertEquals(singletonList("Kredim gelmedi"), server.reports());
        assertEquals(View.VISIBLE, faq.IVReport3.getVisibility());
    }

    @Test
    public void aTopicShowsItsAnswerAndBothScreensCloseToHome() {
        MainActivity main = startMain();
        FaqAnswerFragment answer = openTopic(main, openFaq(main));
        assertEquals("Falım Gelmedi. Ne yapmalıyım?", answer.TVQuestion.getText().toString());
        assertTrue(answer.TVAnswer.getText().toString().startsWith("Tüm fallar sıraya konularak"));

        click(answer.TVBack);
        FAQFragment faq = (FAQFragment) shown(main);
        closeToHome(main, faq.btnClose);
        closeToHome(main, openTopic(main, openFaq(main)).btnClose);
    }

    private FAQFragment openFaq(MainActivity main) {
        click(main.findViewById(R.id.btnFAQ));
        return (FAQFragment) shown(main);
    }

    private FaqAnswerFragment openTopic(MainActivity main, FAQFragment faq) {
        click(faq.RLFalimGelmedi);
        return (FaqAnswerFragment) shown(main);
    }

    private void closeToHome(MainActivity main, View close) {
        assertEquals("Geri", main.btnBuy.getText().toString());
        click(close);
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals("Satın Al", main.btnBuy.getText().toString());
    }
}
