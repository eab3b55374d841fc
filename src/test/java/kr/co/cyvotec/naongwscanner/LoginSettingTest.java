/*
 * Covers the login screen's settings entry and the checks the login form makes before it sends
 * anything. openLogin grants storage permissions, resets the company URL and SSL settings held in
 * the PropertyDataStore singleton, starts UILoginPkg and pumps the looper until the settings
 * button shows. The first test follows that button into LoginSettingActivity and checks how the
 * HTTPS port field stores its value and what leaving the screen writes to DataStore.URL. The
 * second checks the toast for a missing field and that auto login can't be ticked until a password
 * is entered.
 */
package kr.co.cyvotec.naongwscanner;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import kr.co.cyvotec.naongwscanner.datastore.DataStore;
import kr.co.cyvotec.naongwscanner.datastore.PropertyDataStore;
import kr.co.cyvotec.naongwscanner.main.UILoginPkg;
import kr.co.cyvotec.naongwscanner.main.configrations.LoginSettingActivity;

import org.cyvotec.android.framework.widget.CEditText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login settings and the login form's own checks. */
@RunWith(RobolectricTestRunner.class)
public class LoginSettingTest {

    /**
     * Built fresh in openLogin for every test.
     */
    private UILoginPkg login;

    @Before
    public void openLogin() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // PropertyDataStore is a singleton that outlives a test, so these resets stop one test's
        // settings from leaking into the next.
        PropertyDataStore.getInstance().setCompanyURL("");
        PropertyDataStore.getInstance().setSslSupport(false);
        PropertyDataStore.getInstance().setSslPort(null);

        login = Robolectric.buildActivity(UILoginPkg.class).setup().get();
        // the first start moves the old folder on a thread of its own before the form shows
        for (int i = 0; i < 100 && !login.findViewById(R.id.login_btn_setting).isShown(); i++) {
            // At most 100 rounds of 100 ms of looper time and 20 ms of real sleep; if the button
            // never shows, the first test's isShown assert fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void gearOpensSettingsAndHttpsPortIsStored() {
        assertTrue(login.findViewById(R.id.login_btn_setting).isShown());
        login.findViewById(R.id.login_btn_setting).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginSettingActivity.class.getName(), next.getComponent().getClassName());

        LoginSettingActivity setting = Robolectric.buildActivity(LoginSettingActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = setting.findViewById(R.id.setting_list);

        // Rows are read by position: row 2 holds the HTTPS radio button and port field, and row 1
        // holds the radio button that picking it turns off.
        list.getChildAt(2).findViewById(R.id.btn_radio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((RadioButton) list.getChildAt(1).findViewById(R.id.btn_radio)).isChecked());
        assertTrue(((RadioButton) list.getChildAt(2).findViewById(R.id.btn_radio)).isChecked());
        EditText port = list.getChildAt(2).findViewById(R.id.edittext);
        // Picking HTTPS fills the port field with 443.
        assertEquals("443", port.getText().toString());
        // a digit taken away keeps what is left; pasted text that is no number is refused
        port.setText("8443");
        // Deleting the last character of 8443 leaves 844. The stored port follows at the edit
        // itself, before back is pressed.
        port.getText().delete(3, 4);
        assertEquals("844", PropertyDataStore.getInstance().getSslPort());
        // 8o8 holds the letter o rather than a digit, so the field keeps 844.
        port.setText("8o8");
        assertEquals("844", port.getText().toString());
        port.setText("8443");

        setting.findViewById(R.id.btn_top_left).performClick();
        assertTrue(setting.isFinishing());
        assertTrue(PropertyDataStore.getInstance().isSslSupport());
        assertEquals("8443", PropertyDataStore.getInstance().getSslPort());
        assertEquals("https://", DataStore.URL.HTTP_TYPE);
        assertEquals(":8443", DataStore.URL.Port);
    }

    @Test
    public void incompleteFormSendsNoLoginAndAutoLoginNeedsPassword() {
        // With no password yet, tapping auto login leaves its check unselected.
        login.findViewById(R.id.login_root_autologin).performClick();
        assertFalse(login.findViewById(R.id.login_chk_autologin).isSelected());

        ((CEditText) login.findViewById(R.id.login_txt_url)).setText("127.0.0.1");
        ((CEditText) login.findViewById(R.id.login_txt_id)).setText("user1");
        login.findViewById(R.id.login_btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.loginform_input_required), ShadowToast.getTextOfLatestToast());
        // No dialog means no login request was started for the incomplete form.
        assertNull(ShadowDialog.getLatestDialog());

        ((CEditText) login.findViewById(R.id.login_txt_pw)).setText("pw");
        // Once a password is set, the same tap selects auto login and stores it in
        // PropertyDataStore.
        login.findViewById(R.id.login_root_autologin).performClick();
        assertTrue(login.findViewById(R.id.login_chk_autologin).isSelected());
        assertTrue(PropertyDataStore.getInstance().getIsAutoLogin());
    }
}
