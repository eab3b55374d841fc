package kr.co.cyvotec.naongwscanner.voicerecord;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import kr.co.cyvotec.naongwscanner.R;
import kr.co.cyvotec.naongwscanner.main.BaseActivity;

/**
 * 음성 녹음 기능 테스트
 */
public class VoiceTestActivity extends BaseActivity {
	Button mBtnStart; // Start Recording button
	Button mBtnStop; // Stop Recording button
	Recorder mRecorder; // Custom class for doing the recording
								// operation

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.voice_test);


		mBtnStart = (Button) findViewById(R.id.btn_start);
		mBtnStop = (Button) findViewById(R.id.btn_stop);
		mRecorder = new Recorder("", "test.wav"); // Instantiated the class with the
											// file name and directory
		
		mRecorder.setContext(this);
		mBtnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Start Recording Process
				mRecorder.startRecording();
			}
		});

		mBtnStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stop Recording Process
				mRecorder.stopRecording();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A recording still running when the screen goes is stopped and its file finished.
		mRecorder.stopRecording();
		super.onDestroy();
	}
}
