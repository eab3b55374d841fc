/*
 * Robolectric tests for the settings screens: UIConfig, UIConfigLoginInfo and UIConfigDeptInfo.
 * The @Before seeds the shared PropertyDataStore and DataStore lists with a logged-in user, and
 * each screen is built from that state. Three tests also start a GroupwareServer on a free port,
 * point the company URL at it and overwrite the user, password and departments. Logout, language
 * change and department change then talk to that server. waitForStart and idle drive the
 * Robolectric main looper, so anything the screens post or receive asynchronously runs before the
 * assertions. @After stops the server if one was started.
 */
package kr.co.cyvotec.naongwscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import kr.co.cyvotec.naongwscanner.datastore.DataStore;
import kr.co.cyvotec.naongwscanner.datastore.Langauge;
import kr.co.cyvotec.naongwscanner.datastore.PropertyDataStore;
import kr.co.cyvotec.naongwscanner.datastore.UserDepartment;
import kr.co.cyvotec.naongwscanner.main.UIConfig;
import kr.co.cyvotec.naongwscanner.main.UIConfigDeptInfo;
import kr.co.cyvotec.naongwscanner.main.UIConfigLoginInfo;
import kr.co.cyvotec.naongwscanner.main.UILoginPkg;
import kr.co.cyvotec.naongwscanner.main.UIScanImageList;
import stubs.GroupwareServer;
import stubs.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings, the login info and logout, and the department change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The state a login leaves behind. */
    @Before
    public void loggedIn() {
        // Every test starts from these values, and the screens read them when created, so this
        // must run before any buildActivity call.
        PropertyDataStore p = PropertyDataStore.getInstance();
        p.setUserId("hong");
        p.setUserPw("pw1");
        p.setDeptID("D1");
        p.setDeptName("개발팀");
        p.setLoginSelectLangCode("ko");
        p.setStartMenuSelectIndex(0);
        p.setIsAutoLogin(false);
        // The lists are emptied before filling, so they hold exactly these entries; language index
        // 1 is therefore English, which languageChoiceRelogsInAndListIsEnglish picks.
        DataStore.getAffiliatesDeptList().removeAll();
        DataStore.getLangaugeList().removeAll();
        DataStore.getLangaugeList().getLangaugeList().add(new Langauge("ko", "한국어"));
        DataStore.getLangaugeList().getLangaugeList().add(new Langauge("en", "English"));
        List<UserDepartment> depts = DataStore.getUserDeptList().getUserDeptList();
        depts.clear();
        // D1 is the DeptID set above and is the only one flagged Y, just as GroupwareServer's
        // login answer marks only the current department with selectYN Y.
        depts.add(new UserDepartment("D1", "개발팀", "Y"));
        depts.add(new UserDepartment("D2", "영업팀", "N"));
    }

    /**
     * Stays null in tests that never call loggedInAtStandIn, which is why stopServer checks it.
     */
    GroupwareServer gw;

    @After
    public void stopServer() {
        // Stopping here frees the port and the server's threads even when an assertion failed
        // mid-test.
        if (gw != null) gw.stop();
    }

    /** The stand-in, and the login that user kim (departments D100, D200) would have made there. */
    void loggedInAtStandIn() throws Exception {
        // Port 0 lets the OS choose a free port; getPort returns the one actually bound, which
        // goes into the company URL as host:port.
        gw = GroupwareServer.start(0);
        PropertyDataStore.getInstance().setCompanyURL("127.0.0.1:" + gw.getPort());
        PropertyDataStore.getInstance().setUserId("kim");
        PropertyDataStore.getInstance().setUserPw("pass1234");
        PropertyDataStore.getInstance().setDeptID("D100");
        PropertyDataStore.getInstance().setDeptName("개발팀");
        // UIConfigDeptInfo lists these two rows; departmentChangeRelogsIn clicks row 1, so D200 is
        // the department expected afterwards.
        List<UserDepartment> depts = DataStore.getUserDeptList().getUserDeptList();
        depts.clear();
        depts.add(new UserDepartment("D100", "개발팀", "Y"));
        depts.add(new UserDepartment("D200", "영업팀", "N"));
    }

    /** Runs the main looper (with its clock) until the screen has started the next one. */
    static Intent waitForStart(Activity a) throws InterruptedException {
        // Each round advances the fake clock by 100 ms, so delayed posts run, then sleeps 50 ms of
        // real time, so background work can finish. After 200 rounds (about 10 s real) it gives
        // up. peek does not consume the intent, so the final get still returns it, or null if
        // nothing started; callers assertNotNull.
        for (int i = 0; i < 200 && shadowOf(a).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return shadowOf(a).getNextStartedActivity();
    }

    static void idle() {
        // Runs only the main-looper tasks that are due now; delayed ones need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowUserAndStoreChoices() {
        UIConfig config = Robolectric.buildActivity(UIConfig.class).setup().get();
        assertEquals("hong", text(config, R.id.txt_loginID));
        assertEquals("개발팀", text(config, R.id.txt_select_dept));
        assertEquals("한국어", text(config, R.id.txt_lang));
        assertEquals("홈", text(config, R.id.txt_start_menu));

        // clickOnItem(1) picks the second entry. The test then expects index 1 to be stored and
        // shown by a brand-new UIConfig, which proves the choice was persisted and not only
        // displayed.
        config.findViewById(R.id.startMenuSelect).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle();
        assertEquals("바로가기", text(config, R.id.txt_start_menu));
        assertEquals(1, PropertyDataStore.getInstance().getStartMenuSelectIndex());
        UIConfig again = Robolectric.buildActivity(UIConfig.class).setup().get();
        assertEquals("바로가기", text(again, R.id.txt_start_menu));

        // Whatever its id says, this box drives the auto-login setting: one click turns the false
        // set in loggedIn into true.
        config.findViewById(R.id.chk_file_upload).performClick();
        assertTrue(PropertyDataStore.getInstance().getIsAutoLogin());

        // Two clicks turn the alarm on and then off. The last two broadcasts must be register
        // followed by unregister, one per click, in that order.
        config.findViewById(R.id.config_alarm).performClick();
        config.findViewById(R.id.config_alarm).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("kr.co.cyvotec.naongw.action.c2dm.register", sent.get(sent.size() - 2).getAction());
        assertEquals("kr.co.cyvotec.naongw.action.c2dm.unregister", sent.get(sent.size() - 1).getAction());
    }

    /** What the stand-in answers an upload without a file: 97 in a session, 98 without one. */
    String uploadAnswer(String cookie) throws Exception {
        // The request has a cookie but no multipart body. GroupwareServer.upload checks the
        // session first and answers 98 when the cookie is missing or unknown. With a live session
        // it gets as far as the missing file and answers 97. So 97 means "session alive" and 98
        // means "session gone".
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + gw.getPort() + "/ekp/nfuUpload").openConnection();
        c.setRequestProperty("Cookie", cookie);
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void logoutEndsSessionAndOpensLoginForm() throws Exception {
        loggedInAtStandIn();
        // This logs in over plain HTTP, not through the app. split(";")[0] keeps only the
        // "GWSESSION=<id>" pair and drops the Path and HttpOnly attributes.
        String cookie = new URL("http://127.0.0.1:" + gw.getPort() + "/ekp/mobile/login.do?userId=kim&userPw=pass1234&deptId=D100")
                .openConnection().getHeaderField("Set-Cookie").split(";")[0];
        assertTrue(uploadAnswer(cookie).contains("code=\"97\""));
        // UIConfig is built first so the test can later check that logout also finishes it.
        UIConfig config = Robolectric.buildActivity(UIConfig.class).setup().get();
        UIConfigLoginInfo info = Robolectric.buildActivity(UIConfigLoginInfo.class).setup().get();
        assertEquals("kim", text(info, R.id.txt_loginID));
        assertEquals("개발팀", text(info, R.id.txt_deptID));

        info.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(info).getNextStartedActivity());
        info.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, the test expects UILoginPkg to be started with isLogoutStatus true,
        // the stored password cleared to "", and both settings screens finishing.
        Intent login = shadowOf(info).getNextStartedActivity();
        assertEquals(UILoginPkg.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isLogoutStatus", false));
        assertEquals("", PropertyDataStore.getInstance().getUserPw());
        assertTrue(info.isFinishing());
        assertTrue(config.isFinishing());

        // the login screen tells the groupware, which ends kim's session
        Robolectric.buildActivity(UILoginPkg.class, login).setup();
        // This polls up to 200 × 50 ms for the logout toast. The server's logout removes every
        // session of that userId, so the earlier cookie must now get 98.
        String done = RuntimeEnvironment.getApplication().getString(R.string.Login_SucessLogout);
        for (int i = 0; i < 200 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertTrue(uploadAnswer(cookie).contains("code=\"98\""));
    }

    @Test
    public void languageChoiceRelogsInAndListIsEnglish() throws Exception {
        loggedInAtStandIn();
        UIConfig config = Robolectric.buildActivity(UIConfig.class).setup().get();
        // Item 1 is English in the list seeded by loggedIn. The second dialog's positive button
        // starts a re-login, and the next screen starts only after the server answers, hence
        // waitForStart instead of idle.
        config.findViewById(R.id.language).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent list = waitForStart(config);
        assertNotNull(list);
        assertEquals(UIScanImageList.class.getName(), list.getComponent().getClassName());
        assertEquals("en", PropertyDataStore.getInstance().getLoginSelectLangCode());

        // Registers MediaStoreProvider under the "media" authority before building
        // UIScanImageList, so that screen finds a provider there.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        UIScanImageList screen = Robolectric.buildActivity(UIScanImageList.class, list).setup().get();
        // The English title shows that the stored language code "en" is applied to the screen's
        // resources.
        assertEquals("Scans", text(screen, R.id.txt_top_title));
    }

    @Test
    public void departmentChangeRelogsIn() throws Exception {
        loggedInAtStandIn();
        UIConfigDeptInfo screen = Robolectric.buildActivity(UIConfigDeptInfo.class).setup().get();
        ListView list = screen.findViewById(R.id.dept_list);
        // There is one row per entry of the department list set in loggedInAtStandIn.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("영업팀", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.txt_dept_item_name)).getText().toString());

        // Row 1 is D200. Re-login plus confirmation must store D200 as DeptID, and a fresh
        // UIConfig must then show that department's name.
        shadowOf(list).performItemClick(1);
        screen.findViewById(R.id.btn_relogin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = waitForStart(screen);
        assertNotNull(next);
        assertEquals(UIScanImageList.class.getName(), next.getComponent().getClassName());
        assertEquals("D200", PropertyDataStore.getInstance().getDeptID());

        UIConfig config = Robolectric.buildActivity(UIConfig.class).setup().get();
        assertEquals("영업팀", text(config, R.id.txt_select_dept));
    }
}
