/*
 * Robolectric tests for UIUploadProcessList sending files to a GroupwareServer on a free port.
 * Before each test, DataStore's domain and URLs are pointed at that server and HttpCommandProc
 * logs in, which gives the app the session cookie that uploads need. The upload helper writes
 * files into the app's files folder and passes their paths under "filenames". It then waits until
 * the screen finishes. Tests check the result intent, the latest toast, the list rows and the
 * server's per-user upload folder. After each test the server is stopped.
 */
package kr.co.cyvotec.naongwscanner;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import kr.co.cyvotec.naongwscanner.datastore.DataStore;
import kr.co.cyvotec.naongwscanner.http.HttpCommandProc;
import kr.co.cyvotec.naongwscanner.http.HttpConnectionListener;
import kr.co.cyvotec.naongwscanner.http.ResponseInfo;
import kr.co.cyvotec.naongwscanner.upload.FileUploadItem;
import kr.co.cyvotec.naongwscanner.upload.UIUploadProcessList;
import stubs.GroupwareServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logged in to the groupware stand-in, UIUploadProcessList sends the files one after the other. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private GroupwareServer gw;
    private Application app;

    @Before
    public void loginToStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gw = GroupwareServer.start(0);
        String server = "127.0.0.1:" + gw.getPort();
        // UpdateUrl is called after Domain is set, so the URLs it builds carry this host:port.
        DataStore.Domain = server;
        DataStore.URL.UpdateUrl();
        // The one-element array lets the anonymous listener report back. It stays null until a
        // callback runs; on error it holds the server's resultCode, so the failing assertion shows
        // which code came back.
        final String[] answer = new String[1];
        // A plain Activity serves as the context that reqGwLogin takes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HttpCommandProc.getInstance().reqGwLogin("kim", "pass1234", server, "D100", "", activity, 0,
                new HttpConnectionListener() {
                    public void onHttpRequestSucess(ResponseInfo response, Object arg) { answer[0] = "ok"; }
                    public void onHttpRequestError(ResponseInfo response) { answer[0] = response.resultCode; }
                });
        waitFor(() -> answer[0] != null);
        assertEquals("ok", answer[0]);
    }

    @After
    public void stopStandIn() {
        gw.stop();
    }

    @Test
    public void twoFilesArriveInTurnAndResultHoldsBothAnswers() throws Exception {
        // Different seeds and sizes make the two files distinct, so the byte-for-byte comparison
        // also proves they were not swapped.
        byte[] one = image(1, 3000), two = image(2, 5000);
        UIUploadProcessList screen = upload(file("scan01.jpg", one), file("scan02.jpg", two));

        // The server stores each upload under its upload folder, in a subfolder named after the
        // session's userId.
        File stored = gw.getUploadDir().resolve("kim").toFile();
        assertArrayEquals(one, Files.readAllBytes(new File(stored, "scan01.jpg").toPath()));
        assertArrayEquals(two, Files.readAllBytes(new File(stored, "scan02.jpg").toPath()));
        String result = shadowOf(screen).getResultIntent().getStringExtra("upload_result");
        // The result is expected in list form "[a, b]", holding the two XML answers with
        // scan01.jpg first. (?s) lets .* run across line breaks.
        assertTrue(result, result.matches("(?s)\\[<\\?xml.*fileName=\"scan01.jpg\".*,<\\?xml.*fileName=\"scan02.jpg\".*]"));
        assertEquals(app.getString(R.string.scanimglist_gw_upload_success), ShadowToast.getTextOfLatestToast());
        ListView rows = screen.findViewById(R.id.list);
        // Both rows must reach the send-complete state.
        for (int i = 0; i < 2; i++)
            assertEquals(app.getString(R.string.Upload_SendComplete), ((FileUploadItem) rows.getAdapter().getItem(i)).STATE);
    }

    @Test
    public void refusedUploadOrNoAnswerStopsWithFail() throws Exception {
        // The stand-in drops the session: the first file is refused and the second is never sent.
        try (InputStream in = new URL("http://127.0.0.1:" + gw.getPort() + "/ekp/mobile/logout.do?userId=kim").openStream()) {
            in.readAllBytes();
        }
        UIUploadProcessList screen = upload(file("scan01.jpg", image(1, 100)), file("scan02.jpg", image(2, 100)));
        assertEquals("FAIL", shadowOf(screen).getResultIntent().getStringExtra("upload_result"));
        // This is the server's no-session message, passed through to the toast.
        assertEquals("로그인 세션이 없습니다. 다시 로그인해 주십시오.", ShadowToast.getTextOfLatestToast());
        // Nothing was stored, so not even the user's folder exists.
        assertFalse(gw.getUploadDir().resolve("kim").toFile().exists());

        // No answer at all (server gone): FAIL with the app's own message.
        gw.stop();
        // With the server stopped, the connection fails without any server answer, so the toast
        // shows the app's own failure string instead.
        screen = upload(file("scan03.jpg", image(3, 100)));
        assertEquals("FAIL", shadowOf(screen).getResultIntent().getStringExtra("upload_result"));
        assertEquals(app.getString(R.string.scanimgsave_file_upload_failed), ShadowToast.getTextOfLatestToast());
        // A new server is started so that @After has a running server to stop.
        gw = GroupwareServer.start(0);
    }

    private UIUploadProcessList upload(String... paths) throws Exception {
        Intent intent = new Intent(app, UIUploadProcessList.class)
                .putStringArrayListExtra("filenames", new ArrayList<>(Arrays.asList(paths)));
        UIUploadProcessList screen = Robolectric.buildActivity(UIUploadProcessList.class, intent).setup().get();
        // Waits until the screen calls finish(), which is when its result intent is set.
        waitFor(screen::isFinishing);
        return screen;
    }

    private String file(String name, byte[] bytes) throws Exception {
        // Each file goes into the app's files folder, and the full path is handed to the screen.
        File f = new File(app.getFilesDir(), name);
        Files.write(f.toPath(), bytes);
        return f.getPath();
    }

    /**
     * The same seed always yields the same bytes. The first two bytes are set to the JPEG
     * start-of-image marker, so each file begins like a JPEG.
     */
    private static byte[] image(int seed, int size) {
        byte[] b = new byte[size];
        new java.util.Random(seed).nextBytes(b);
        b[0] = (byte) 0xFF; b[1] = (byte) 0xD8;
        return b;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round idles the main looper and sleeps 50 ms, up to 200 rounds (about 10 s). The
        // last idle runs what was posted right after the condition turned true. If the condition
        // never holds, the assertion fails with "timed out".
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
