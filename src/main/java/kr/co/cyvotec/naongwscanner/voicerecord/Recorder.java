/*
 * Records microphone audio as 16 kHz mono 16-bit PCM into a WAV file. startRecording opens
 * AudioRecord and starts a background thread. That thread writes a placeholder header, appends
 * every buffer read while the volatile isRecording flag is set, then seeks back and rewrites the
 * header with the real data size. stopRecording clears the flag and waits for the thread to
 * finish. Only then does it stop and release AudioRecord, so the file is complete when it returns.
 */
package kr.co.cyvotec.naongwscanner.voicerecord;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import kr.co.cyvotec.naongwscanner.common.NALog;

/**
 * AudioRecord 로 PCM 을 받아 WAV 파일로 저장한다.
 * dir 이 비어 있으면 앱의 files 폴더에 저장한다.
 */
public class Recorder {
	private static final int SAMPLE_RATE = 16000;
	private static final int CHANNELS = 1;
	private static final int BITS_PER_SAMPLE = 16;
	private static final int HEADER_SIZE = 44;

	private String mDir;
	private String mFileName;
	private Context mContext;

	private AudioRecord mAudioRecord = null;
	private Thread mRecordingThread = null;
	private volatile boolean isRecording = false;
	private int mBufferSize;

	public Recorder(String dir, String fileName) {
		mDir = dir;
		mFileName = fileName;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * With an empty dir this reads mContext, so setContext must be called before startRecording in
	 * that case; missing folders are created on each call.
	 */
	private File getFile() {
		File dir = TextUtils.isEmpty(mDir) ? mContext.getFilesDir() : new File(mDir);
		if (!dir.exists())
			dir.mkdirs();
		return new File(dir, mFileName);
	}

	public void startRecording() {
		if (isRecording)
			return;

		// The minimum buffer for these settings sizes both the AudioRecord and each read in the
		// writer thread.
		mBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		try {
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
			mAudioRecord.startRecording();
		} catch (Exception e) {
			// 권한이 없거나 마이크를 쓸 수 없는 경우
			NALog.log("Recorder start failed : " + e);
			// A failure in the constructor or in startRecording leaves isRecording false and keeps
			// no AudioRecord, so a later stopRecording returns at once and startRecording can be
			// tried again.
			if (mAudioRecord != null)
				mAudioRecord.release();
			mAudioRecord = null;
			return;
		}

		isRecording = true;
		final File file = getFile();
		mRecordingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				writeAudioDataToFile(file);
			}
		}, "AudioRecorder Thread");
		mRecordingThread.start();
	}

	private void writeAudioDataToFile(File file) {
		byte[] data = new byte[mBufferSize];
		RandomAccessFile out = null;
		try {
			out = new RandomAccessFile(file, "rw");
			out.setLength(0);
			// 크기는 녹음이 끝난 뒤 채운다
			writeWaveHeader(out, 0);

			long dataSize = 0;
			while (isRecording) {
				// Results of zero or less, such as error codes, are skipped, and the loop goes on
				// until stopRecording clears the flag.
				int read = mAudioRecord.read(data, 0, mBufferSize);
				if (read > 0) {
					out.write(data, 0, read);
					dataSize += read;
				}
			}

			out.seek(0);
			writeWaveHeader(out, dataSize);
		} catch (IOException e) {
			NALog.log("Recorder write failed : " + e);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	public void stopRecording() {
		if (!isRecording)
			return;

		isRecording = false;
		try {
			// Joining before stop and release lets the thread finish its last read and rewrite the
			// header while AudioRecord is still open.
			mRecordingThread.join();
		} catch (InterruptedException e) {
		}
		mRecordingThread = null;

		mAudioRecord.stop();
		mAudioRecord.release();
		mAudioRecord = null;
	}

	/**
	 * 44 byte RIFF/WAVE 헤더 (PCM)
	 */
	private void writeWaveHeader(RandomAccessFile out, long dataSize) throws IOException {
		// 16000 * 1 * 16 / 8 = 32000 bytes per second; the block align below is 1 * 16 / 8 = 2
		// bytes per frame.
		long byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;

		out.writeBytes("RIFF");
		// The RIFF size is the file length minus 8: one second of audio, 32000 data bytes, gives
		// 32000 + 44 - 8 = 32036.
		writeIntLE(out, (int) (dataSize + HEADER_SIZE - 8));
		out.writeBytes("WAVE");
		out.writeBytes("fmt ");
		writeIntLE(out, 16);
		writeShortLE(out, 1); // PCM
		writeShortLE(out, CHANNELS);
		writeIntLE(out, SAMPLE_RATE);
		writeIntLE(out, (int) byteRate);
		writeShortLE(out, CHANNELS * BITS_PER_SAMPLE / 8);
		writeShortLE(out, BITS_PER_SAMPLE);
		out.writeBytes("data");
		writeIntLE(out, (int) dataSize);
	}

	/**
	 * WAV fields are little-endian, so 32000 (0x7D00) is written as the bytes 00, 7D, 00, 00.
	 */
	private void writeIntLE(RandomAccessFile out, int value) throws IOException {
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
		out.write((value >> 16) & 0xff);
		out.write((value >> 24) & 0xff);
	}

	private void writeShortLE(RandomAccessFile out, int value) throws IOException {
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}
}
