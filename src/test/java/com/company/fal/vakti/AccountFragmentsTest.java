package com.company.fal.vakti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.widget.EditText;

import com.company.fal.vakti.Helper.GSharedPreferences;
import com.company.fal.vakti.Helper.GlobalValues;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class AccountFragmentsTest extends AppTestBase {

    @Test
    public void visitorSettingsCloseOrOpenSignUpAndLogin() {
        assertTrue(shown(open(R.id.btnClose)) instanceof HomeFragment);
        assertTrue(shown(open(R.id.btnSignUp)) instanceof SignupFragment);
        assertTrue(shown(open(R.id.btnLogin)) instanceof LoginFragment);
    }

    @Test
    public void signUpChecksTheFormThenOpensTheAccountOnce() {
        MainActivity main = open(R.id.btnSignUp);
        assertEquals("Tüm alanları doldurmalısınız.", submit(main, R.id.btnSignUp, "a@b.com", "pw", ""));
        assertEquals("Email yanlış girdiniz.", submit(main, R.id.btnSignUp, "a@b", "pw", "pw"));
        assertEquals("Şifreler uyuşmuyor.", submit(main, R.id.btnSignUp, "a@b.com", "pw", "px"));
        assertEquals("", server.account(USER).email);

        assertEquals("Üyelik Açıldı", submit(main, R.id.btnSignUp, "a@b.com", "pw", "pw"));
        assertEquals("a@b.com", server.account(USER).email);
        assertEquals("pw", server.account(USER).password);
        assertEquals("Bu Email ile kayıt mevcut.", submit(main, R.id.btnSignUp, "a@b.com", "pw", "pw"));
    }

    @Test
    public void loginChecksTheFormThenAdoptsTheAccountsUserId() throws Exception {
        server.account("OTHER").email = "o@b.com";
        server.account("OTHER").password = "pw";
        new File(GlobalValues.UDIDPath).getParentFile().mkdirs();
        MainActivity main = open(R.id.btnLogin);
        assertEquals("Tüm alanları doldurmalısınız.", submit(main, R.id.btnLogin, "o@b.com", ""));
        assertEquals("Email yanlış girdiniz.", submit(main, R.id.btnLogin, "o@b", "pw"));
        assertEquals("Şifre Hatalı.", submit(main, R.id.btnLogin, "o@b.com", "px"));
        assertEquals(USER, new GSharedPreferences(app).getUserID());

        assertEquals("Giriş yapıldı.", submit(main, R.id.btnLogin, "o@b.com", "pw"));
        assertEquals("OTHER", new String(Files.readAllBytes(new File(GlobalValues.UDIDPath).toPath())));
        assertEquals("OTHER", new GSharedPreferences(app).getUserID());
    }

    /** Home, its settings button, then the given button of the visitor's settings. */
    private MainActivity open(int button) {
        MainActivity main = startMain();
        click(main.findViewById(R.id.btnSettings));
        assertTrue(shown(main) instanceof SettingsNonUserFragment);
        click(main.findViewById(button));
        return main;
    }

    /** Fills e-mail, password (and password again), taps the button; the toast shown. */
    private static String submit(MainActivity main, int button, String... texts) {
        int[] ids = {R.id.ETEmailAddress, R.id.ETPassword, R.id.ETPasswordAgain};
        for (int i = 0; i < texts.length; i++) ((EditText) main.findViewById(ids[i])).setText(texts[i]);
        click(main.findViewById(button));
        return getTextOfLatestToast().toString();
    }
}
