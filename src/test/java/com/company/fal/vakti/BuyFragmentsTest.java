package com.company.fal.vakti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BuyFragmentsTest extends AppTestBase {

    @Test
    public void cezveIsBoughtWithGoldEnoughAndRefusedWithoutAndTheBarFollowsAfterLeaving() {
        server.account(USER).gold = 45;
        MainActivity main = startMain();
        click(openCredit(main).IVBuyCezve);
        BuyCezveFragment cezve = (BuyCezveFragment) shown(main);
        click(cezve.RL3Cezve);
        click(cezve.btnYes);
        assertAccount(20, 3);
        assertEquals("20", main.TVGold.getText().toString());
        assertEquals("3", main.TVCezve.getText().toString());

        click(cezve.RL50Cezve);
        click(cezve.btnYes);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Yeteri kadar krediniz yok.", message.getText().toString());
        assertAccount(20, 3);

        /* The reply comes after the screen was left. */
        click(cezve.RL1Cezve);
        cezve.btnYes.performClick();
        main.btnBuy.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(main) instanceof HomeFragment);
        assertAccount(5, 4);
        assertEquals("5", main.TVGold.getText().toString());
        assertEquals("4", main.TVCezve.getText().toString());
    }

    @Test
    public void withoutTheStoreAPackShowsErrorCode115() {
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        click(openCredit(startMain()).RL25Credit);
        assertEquals("Hata var: Hata Kodu: 115", ShadowToast.getTextOfLatestToast());
    }

    /** The store sells nothing here: the test hands the fragment the purchase it would report. */
    @Test
    public void aPurchasedPackAddsItsCreditsOnServerAndBar() {
        MainActivity main = startMain();
        BuyCreditFragment credit = openCredit(main);
        assertTrue(credit.isReadyToPurchase);
        click(credit.RL200Credit);
        credit.onProductPurchased("ekofalpaketi", new TransactionDetails(new PurchaseInfo(
                "{\"productId\":\"ekofalpaketi\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"tok\",\"purchaseTime\":1}", "sig")));
        idle();
        assertAccount(250, 0);
        assertEquals("250", main.TVGold.getText().toString());
    }

    private BuyCreditFragment openCredit(MainActivity main) {
        click(main.btnBuy);
        return (BuyCreditFragment) shown(main);
    }

    private void assertAccount(int gold, int cezve) {
        assertEquals(gold, server.account(USER).gold);
        assertEquals(cezve, server.account(USER).cezve);
    }
}
