/*
 * A Robolectric test of VoiceTestActivity: after start, a 300 ms pause and stop, test.wav in the
 * files folder must hold recorded bytes under a 44-byte WAV header whose size fields match the
 * file.
 */
package kr.co.cyvotec.naongwscanner;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import kr.co.cyvotec.naongwscanner.voicerecord.VoiceTestActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, a moment, stop writes test.wav with a header that gives the real sizes. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTestTest {

    @Test
    public void startStopWritesWav() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone: a blocking source that hands out 100 bytes of "sound" every few ms.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // An interrupt returns 0 bytes instead of throwing, so a recorder thread that is
                // being stopped does not hang in the sleep.
                try { Thread.sleep(5); } catch (InterruptedException e) { return 0; }
                int n = Math.min(size, 100);
                Arrays.fill(data, offset, offset + n, (byte) 7);
                return n;
            }
        });

        VoiceTestActivity activity = Robolectric.setupActivity(VoiceTestActivity.class);
        activity.findViewById(R.id.btn_start).performClick();
        // At up to 100 bytes per 5 ms, 300 ms gives roughly 6000 bytes, well above the 1000 the
        // test demands.
        Thread.sleep(300);
        activity.findViewById(R.id.btn_stop).performClick();

        byte[] wav = Files.readAllBytes(new File(activity.getFilesDir(), "test.wav").toPath());
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(wav, 8, 4, "US-ASCII"));
        // The RIFF size at offset 4 counts everything after its own 8 bytes, and the data size at
        // offset 40 counts everything after the 44-byte header. For a 6044-byte file these are
        // 6036 and 6000, so stop must rewrite the header with the real sizes.
        assertEquals(wav.length - 8, b.getInt(4));
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        assertEquals(wav.length - 44, b.getInt(40));
        assertTrue(wav.length > 44 + 1000);
        // The first sample is the value 7 that the fake source fills in.
        assertEquals(7, wav[44]);
    }
}
