package com.company.fal.vakti;

import static com.company.fal.vakti.Helper.AppUtility.freeFortuneSent;
import static com.company.fal.vakti.Helper.AppUtility.getFreeFortuneLastTime;
import static com.company.fal.vakti.Helper.AppUtility.getTurkishMonthName;
import static com.company.fal.vakti.Helper.AppUtility.isAvailableForFreeFortune;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.company.fal.vakti.Helper.AppUtility;
import com.company.fal.vakti.Helper.GSharedPreferences;
import com.company.fal.vakti.Helper.GlobalValues;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class AppUtilityTest extends AppTestBase {

    @Test
    public void fourFreeFortunesThenOnlyAfterADay() {
        app.getSharedPreferences("FalVakti", Context.MODE_PRIVATE).edit().clear().commit();
        GSharedPreferences prefs = new GSharedPreferences(app);
        long before = System.currentTimeMillis();
        assertTrue(isAvailableForFreeFortune(app, true));
        assertEquals(3, prefs.getFreeFortuneRemaning());
        assertTrue(prefs.getFreeFortuneLastTime() >= before);

        freeFortuneSent();
        freeFortuneSent();
        assertTrue(isAvailableForFreeFortune(app, false));
        freeFortuneSent();
        assertFalse(isAvailableForFreeFortune(app, false));

        prefs.SetFreeFortuneLastTime(System.currentTimeMillis() - 1439 * 60000L);
        assertFalse(isAvailableForFreeFortune(app, false));
        long dayAgo = System.currentTimeMillis() - 1440 * 60000L;
        prefs.SetFreeFortuneLastTime(dayAgo);
        assertTrue(isAvailableForFreeFortune(app, false));
        assertEquals(dayAgo, getFreeFortuneLastTime(app, false));
    }

    @Test
    public void aMissingIdFileIsMadeAndItsIdReturned() throws Exception {
        new File(GlobalValues.UDIDPath).delete();
        String id = AppUtility.getUDID(app, AppUtility.SharedSetting.SetShared, true);
        assertEquals(new String(Files.readAllBytes(new File(GlobalValues.UDIDPath).toPath())), id);
        assertEquals(id, new GSharedPreferences(app).getUserID());
    }

    @Test
    public void monthNumbersGiveTurkishNames() {
        assertEquals("Ocak", getTurkishMonthName(1));
        assertEquals("Aralık", getTurkishMonthName(12));
        assertNull(getTurkishMonthName(13));
    }
}
