/*
 * Runs the login screen against a local GroupwareServer on a free port and checks where each
 * server answer leads. setUp starts the server and clears the PropertyDataStore, HttpCommandProc
 * and cookie state that an earlier login would leave, then opens UILoginPkg; tearDown stops the
 * server. pressLogin fills the three fields and taps login. waitFor polls the main looper while
 * network threads run, and waitForAlert clears Robolectric's record of alerts first, so only a
 * dialog raised after the call counts. Error codes the server doesn't send are fed straight into
 * onHttpRequestError.
 */
package kr.co.cyvotec.naongwscanner;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.cyvotec.android.framework.widget.CEditText;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import kr.co.cyvotec.naongwscanner.common.MyCookieManager;
import kr.co.cyvotec.naongwscanner.datastore.DataStore;
import kr.co.cyvotec.naongwscanner.datastore.PropertyDataStore;
import kr.co.cyvotec.naongwscanner.http.HttpAsyncTaskBase;
import kr.co.cyvotec.naongwscanner.http.HttpCommandProc;
import kr.co.cyvotec.naongwscanner.http.ResponseInfo;
import kr.co.cyvotec.naongwscanner.main.UILoginPkg;
import kr.co.cyvotec.naongwscanner.main.UIScanImageList;
import stubs.GroupwareServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login against the groupware stand-in, and the branches login rests on. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private GroupwareServer server;
    private String url;
    private UILoginPkg login;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and url is built from the port it got.
        server = GroupwareServer.start(0);
        url = "127.0.0.1:" + server.getPort();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PropertyDataStore.getInstance().setCompanyURL("");
        PropertyDataStore.getInstance().setUserId("");
        PropertyDataStore.getInstance().setDeptID("");
        PropertyDataStore.getInstance().setIsAutoLogin(false);
        PropertyDataStore.getInstance().setSslSupport(false);
        // The OpenAPI flag and the cookie store live in singletons, so both are reset before the
        // activity starts.
        HttpCommandProc.getInstance().setNewOpenAPI(false);
        MyCookieManager.Init();
        login = Robolectric.buildActivity(UILoginPkg.class).setup().get();
        // 1.5 s of looper time lets delayed start-up work run before the test touches the form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CEditText field(int id) {
        return login.findViewById(id);
    }

    private void pressLogin(String id, String pw) {
        field(R.id.login_txt_url).setText(url);
        field(R.id.login_txt_id).setText(id);
        field(R.id.login_txt_pw).setText(pw);
        login.findViewById(R.id.login_btn_login).performClick();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // This waitFor runs only the main-thread work that is due now; 200 rounds of 50 ms
            // sleep give about 10 s.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private AlertDialog waitForAlert() throws InterruptedException {
        // Reset before waiting; otherwise an alert from an earlier press would end the wait at
        // once.
        ShadowAlertDialog.reset();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void loginReachesScanList() throws Exception {
        pressLogin("kim", "pass1234");
        // peek leaves the intent in the queue so the get below can still read it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(UIScanImageList.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // D100 is the department id the server returns for kim, and the cookie stored for the URL
        // must carry the server's session cookie name.
        assertEquals("D100", PropertyDataStore.getInstance().getDeptID());
        assertEquals(url, DataStore.MobileDomain);
        assertTrue(MyCookieManager.GetCookie(url).startsWith(GroupwareServer.SESSION_COOKIE + "="));
    }

    @Test
    public void loginErrorsPerCode() throws Exception {
        // 99 (wrong password): the server's message, the password cleared, the ID kept
        pressLogin("kim", "wrong");
        assertEquals(login.getString(R.string.login_error_incorrect_idorpass), message(waitForAlert()));
        assertEquals("", field(R.id.login_txt_pw).getText().toString());
        assertEquals("kim", field(R.id.login_txt_id).getText().toString());

        // 01 (unknown user): the server's message
        pressLogin("nobody", "x");
        // For an unknown user the alert shows the server's own text, compared as sent.
        assertEquals("등록되지 않은 사용자입니다.", message(waitForAlert()));

        // -1: the page is not there (OpenAPI login on a server without OpenAPI)
        server.openApi = false;
        // OpenAPI forced on while the server has none makes the login page request find nothing,
        // which maps to code -1.
        HttpCommandProc.getInstance().setNewOpenAPI(true);
        pressLogin("kim", "pass1234");
        assertEquals(login.getString(R.string.error_not_found_loginreqpage), message(waitForAlert()));
        // Switched back so the cases below use the old API.
        HttpCommandProc.getInstance().setNewOpenAPI(false);

        // -15 (no server): ID and password cleared
        server.stop();
        // With the server stopped, the connection fails; the screen reports this as -15 and clears
        // the ID as well as the password.
        pressLogin("kim", "pass1234");
        assertEquals(login.getString(R.string.http_error_connection), message(waitForAlert()));
        assertEquals("", field(R.id.login_txt_id).getText().toString());
        HttpAsyncTaskBase task = new HttpAsyncTaskBase() {
            @Override protected String doInBackground(String... args) { return null; }
        };
        // Called directly against the stopped server, requestOkHttp3 still gives a response, and
        // its code is 0.
        assertEquals(0, task.requestOkHttp3(url, "/ekp/login.do", null).code());
        // A new server gives tearDown one to stop; the cases below send no request.
        server = GroupwareServer.start(0);

        // codes the stand-in never sends: 02, 80 (password kept), -14 (password kept)
        String[][] cases = {{"02", "login_error_not_groupware_user", ""}, {"80", null, "pw"},
                {"-14", "login_error_incorrect_idorpass", "pw"}};
        // Each case is {result code, string resource name or null, password expected after}. Null
        // skips the message check for 80.
        for (String[] c : cases) {
            ShadowAlertDialog.reset();
            field(R.id.login_txt_pw).setText("pw");
            ResponseInfo info = new ResponseInfo();
            info.command = "LOGIN";
            info.resultCode = c[0];
            // Calling the error handler with a LOGIN ResponseInfo reaches each branch without any
            // request.
            login.onHttpRequestError(info);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            // The resource name is turned into an id at run time with getIdentifier.
            if (c[1] != null)
                assertEquals(login.getString(login.getResources().getIdentifier(c[1], "string", login.getPackageName())), message(alert));
            // The code is the assert message, so a failure names its case.
            assertEquals(c[0], c[2], field(R.id.login_txt_pw).getText().toString());
        }
    }

    @Test
    public void expiredPasswordOpensChangePasswordPage() throws Exception {
        // park's login gets an expired-password answer from the server.
        pressLogin("park", "pass1234");
        AlertDialog dialog = waitForAlert();
        assertEquals(login.getString(R.string.login_exfired_password), message(dialog));

        // The positive button opens the change-password page with ACTION_VIEW.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The link uses http and the entered host and port, since setUp turned SSL off.
        assertTrue(page.getDataString(), page.getDataString().startsWith("http://" + url + "/ekp/login.do?cmd=changePassword"));
    }

    @Test
    public void openApiCheckFallsBackToOldApiAndShowsAffiliates() throws Exception {
        server.openApi = false;
        // An empty language code and an emptied list make the screen fetch the languages.
        PropertyDataStore.getInstance().setLoginSelectLangCode("");   // no language picked yet
        DataStore.getLangaugeList().removeAll();
        field(R.id.login_txt_url).setText(url);
        // Moving focus from the URL field to the ID field starts the OpenAPI check, which falls
        // back to the old API because the server has OpenAPI off.
        field(R.id.login_txt_id).getEditText().requestFocus();   // OpenAPI check, then the old API
        // The server's language list has two entries; the flag staying false shows the fallback
        // ran.
        waitFor(() -> DataStore.getLangaugeList().size() == 2);
        assertFalse(HttpCommandProc.getInstance().isNewOpenAPI());
        assertEquals("한국어", ((TextView) login.findViewById(R.id.login_txt_language)).getText().toString());

        // a user with two affiliates: the combobox and its dialog
        field(R.id.login_txt_id).setText("lee");
        // Moving focus off the ID field asks for lee's affiliates; the affiliates row is waited on
        // until it becomes visible.
        field(R.id.login_txt_pw).getEditText().requestFocus();
        waitFor(() -> login.findViewById(R.id.login_root_affiliates).getVisibility() == View.VISIBLE);
        assertEquals(2, DataStore.getAffiliatesDeptList().size());
        ShadowAlertDialog.reset();
        // Tapping the combobox opens a list dialog with one entry per affiliate, two here.
        login.findViewById(R.id.login_txt_affiliates).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
    }

    /** Auto login ticked: the next start checks OpenAPI (on here) and logs in without a tap. */
    @Test
    public void autoLoginOnNextStart() throws Exception {
        // The first start logs in by hand with auto login ticked.
        field(R.id.login_txt_url).setText(url);
        field(R.id.login_txt_id).setText("kim");
        field(R.id.login_txt_pw).setText("pass1234");
        login.findViewById(R.id.login_root_autologin).performClick();
        login.findViewById(R.id.login_btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Taken off the shared queue so the later peek can't see this first start.
        shadowOf(login).getNextStartedActivity();

        // A second UILoginPkg stands for the next app start, and it logs in with no tap.
        login = Robolectric.buildActivity(UILoginPkg.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(UIScanImageList.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The server has OpenAPI on in this test, so the start-up check sets the flag.
        assertTrue(HttpCommandProc.getInstance().isNewOpenAPI());
    }
}
