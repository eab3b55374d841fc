/*
 * Runs the photo-editing screen for one scanned image in two stages: a crop stage, then a quality
 * stage with contrast and brightness sliders. When the window first gains focus, the body area is
 * measured and a BodyImageView and an inflated slider panel are added to it. The original file is
 * then loaded, scaled to that area. Next crops and moves to the quality stage, and a second press
 * writes a temp image and opens UIImageSaveFile; Prev and Reset reload the original file. Prev,
 * Next and Reset post their work with short delays and are gated by isImageloadingComplete, so a
 * press is ignored while a reload is pending; logout, application-exit and edit-complete
 * broadcasts each close the screen.
 */
package kr.co.cyvotec.naongwscanner.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import kr.co.cyvotec.broadcast.BroadcastMessage;
import kr.co.cyvotec.broadcast.BroadcastMessageListener;
import kr.co.cyvotec.broadcast.BroadcastMessageReceiver;
import kr.co.cyvotec.naongwscanner.R;
import kr.co.cyvotec.naongwscanner.common.BroadcastMessageManager;
import kr.co.cyvotec.naongwscanner.common.ImageUtil;
import kr.co.cyvotec.naongwscanner.common.NALog;
import kr.co.cyvotec.naongwscanner.database.ScanImageListItem;
import kr.co.cyvotec.naongwscanner.database.ScanImageManager;
import kr.co.cyvotec.naongwscanner.datastore.DataStore;
import kr.co.cyvotec.naongwscanner.views.BodyImageView;
import kr.co.cyvotec.naongwscanner.views.LayoutImageQualityControll;

//사진편집화면
public class UIScanImageCreator extends BaseActivity implements View.OnClickListener {
	/**
	 * Log tag, used only by onActivityResult.
	 */
	private static final String Tag = "UIScanImageCreator";


	private Button mBtnTopPrev;
	private Button mBtnTopNext;
	private Button mBtnBottomReset;
	private Button mBtnBottomCrop;
	private Button mBtnBottomImageControll;
	private Button mBtnBottomFullSelect;
	private Button mBtnBottomLeftRotate;
	private Button mBtnBottomRightRotate;

	private TextView mTxtTopTitle;
	ImageView mImageView;

	public static final int DISP_IMAGE_CROP_MODE = 1;
	public static final int DISP_IMAGE_CONTROLL_MODE = 2;
	/**
	 * Current stage, which decides what Next and Prev do and which bottom button rows
	 * setDispModeLayout shows; starts in crop mode and is changed only by onClick runnables and
	 * onWindowFocusChanged.
	 */
	int mDispMode = DISP_IMAGE_CROP_MODE;

	/**
	 * Pixel size of the LLBodyList area, read in onWindowFocusChanged after layout; zero until
	 * then, and used as the target size when setDefaultImageLoad scales the loaded bitmap.
	 */
	public int BODY_WIDTH;
	public int BODY_HEIGHT;

	RelativeLayout mLLBodyView;

	BodyImageView mBodyImageView;

	LinearLayout mImageControllModalView;
	LayoutImageQualityControll mLayoutImageQualityControll;

	/**
	 * Scaled bitmap of the original file shown by BodyImageView; bitmapRecycle frees it before
	 * each reload and on destroy.
	 */
	Bitmap mOrgBitmap;

	/**
	 * Contrast factor from slider 1 (progress / 50), so progress 50 gives 1.0; stored so slider 2
	 * can reapply it together with the brightness.
	 */
	float mContrastValue = 1.0f;
	/**
	 * Brightness offset from slider 2, (progress − 50) × 2, so progress 50 gives 0.
	 */
	float mBrightnessValue = 0.0f;

	public static final int TAKE_IMAGE = 1000;
	public static final int TAKE_CAMERA = 1001;

	private Context mContext;
	
	/**
	 * Passes named broadcasts to the listeners added in onCreate; receiving starts in onCreate and
	 * stops in onDestroy.
	 */
	private BroadcastMessageReceiver mMessageReceiver = new BroadcastMessageReceiver(
			this);
	/**
	 * This and the next two listeners each close the screen when their broadcast arrives.
	 */
	private BroadcastMessageListener mLogoutReceiver = new BroadcastMessageListener("UILoginLogout", BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
		@Override
		public void onReceive(BroadcastMessage bMsg) {
			finish();
		}
	};
	private BroadcastMessageListener mApplicationExitReceiver = new BroadcastMessageListener("ApplicationExit", BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
		@Override
		public void onReceive(BroadcastMessage bMsg) {
			finish();
		}
	};
	private BroadcastMessageListener mEditModeCompleteReceiver = new BroadcastMessageListener("EditModeCompleteReceiver", BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
		@Override
		public void onReceive(BroadcastMessage bMsg) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NALog.log("UIScanImageCreator  onCreate---------");
		// Must be requested before setContentView, otherwise Android throws when the feature is
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Runs before setContentView, so whatever locale it sets is in place when the layout's
		// text is inflated.
		DataStore.getLangaugeList().setLocale(getBaseContext(), 0);
		setContentView(R.layout.ui_scan_image_creator);

		mMessageReceiver.addListener(mLogoutReceiver);
		mMessageReceiver.addListener(mApplicationExitReceiver);
		mMessageReceiver.addListener(mEditModeCompleteReceiver);
		// Started only after all three listeners are added.
		mMessageReceiver.startReceive();

		// Placeholder view, hidden once BodyImageView is added in onWindowFocusChanged.
		mImageView = (ImageView) findViewById(R.id.imageView1);

		mTxtTopTitle = (TextView) findViewById(R.id.txt_top_title);

		mBtnTopPrev = (Button) findViewById(R.id.btn_prev);
		mBtnTopNext = (Button) findViewById(R.id.btn_next);

		mBtnBottomReset = (Button) findViewById(R.id.btn_reset);
		mBtnBottomCrop = (Button) findViewById(R.id.btn_crop);
		mBtnBottomImageControll = (Button) findViewById(R.id.btn_image_quality_controll);
		mBtnBottomFullSelect = (Button) findViewById(R.id.btn_fullselect);

		mBtnBottomLeftRotate = (Button) findViewById(R.id.btn_bottom_left_rotate);
		mBtnBottomRightRotate = (Button) findViewById(R.id.btn_bottom_right_rotate);

		mBtnTopPrev.setOnClickListener(this);
		mBtnTopNext.setOnClickListener(this);

		mBtnBottomReset.setOnClickListener(this);
		mBtnBottomCrop.setOnClickListener(this);
		mBtnBottomImageControll.setOnClickListener(this);
		mBtnBottomFullSelect.setOnClickListener(this);

		mBtnBottomLeftRotate.setOnClickListener(this);
		mBtnBottomRightRotate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_prev: {
			NALog.log("btn_prev");
			// Ignored while a load or crop is pending; the flag is cleared inside the posted
			// runnable and set again by the load callback.
			if (!isImageloadingComplete) return;
			// Handler is bound to the UI thread, so the runnable runs there after 200 ms.
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					isImageloadingComplete = false;
					// In the quality stage, Prev goes back to cropping by reloading the original
					// file, which drops the crop and slider changes; in the crop stage it frees
					// the bitmaps and closes the screen.
					if (mDispMode == DISP_IMAGE_CONTROLL_MODE) {
						mDispMode = DISP_IMAGE_CROP_MODE;
						setDispModeLayout(mDispMode);
						ScanImageListItem scanImageListItemTemp = ScanImageManager.getInstance().getScanImageListItemTemp();
						setDefaultImageLoad(scanImageListItemTemp.orgFileInfo.path, new Runnable() {
							
							@Override
							public void run() {
								// Runs in the load callback, so the view already holds the new
								// bitmap when mode and selection are applied.
								mBodyImageView.setDispMode(mDispMode);
								mBodyImageView.setIsEditLineSelect(false);
								mBodyImageView.setEditLineSelect();
								ImageUtil.debugMemInfoPrint();

								mBodyImageView.invalidate();
								isImageloadingComplete = true;
							}
						});
						

						// Called at once, before the delayed load finishes, the same way Reset
						// does.
						mLayoutImageQualityControll.create();
					} else {
						ImageUtil.debugMemInfoPrint();

						bitmapRecycle();
						ImageUtil.debugMemInfoPrint();

						finish();

					}
				}
			};
			handler.postDelayed(runnable, 200);
		}
			break;
		case R.id.btn_next: {
			//UIImageSaveFile
				if (!isImageloadingComplete) return;
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// First Next: the cropped bitmap replaces the shown image and the screen
						// moves to the quality stage; if cropping throws, a toast is shown, the
						// gate is reopened and the stage stays unchanged.
						if (mDispMode == DISP_IMAGE_CROP_MODE) {
							isImageloadingComplete = false;
							Bitmap cropBitmap = null;
							try {
								cropBitmap = mBodyImageView.getCompatCropBitmap();
								mBodyImageView.setImageBitmap(cropBitmap);
								mBodyImageView.invalidate();
								ImageUtil.debugMemInfoPrint();
							} catch (Exception e) {
								NALog.log(e.toString());
								Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_loading_image_failed), Toast.LENGTH_LONG).show();
								isImageloadingComplete = true;
								return;
							}
							
							isImageloadingComplete = true;
							mDispMode = DISP_IMAGE_CONTROLL_MODE;
							
							setDispModeLayout(mDispMode);
						} else {
							// Keeps UIImageSaveFile from being launched twice; set after
							// startActivity and cleared again in onStart and onResume.
							if (isStartedUIImageSaveFile) return;
							Bitmap saveBitmap = null;
							try {
								saveBitmap = mBodyImageView.getCompatImageBitmap();
							} catch (Exception e) {
								NALog.log(e.toString());
								Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_loading_image_failed), Toast.LENGTH_LONG).show();
								return;
							}
							
							// Written to the temp path, then its size is read back from disk.
							ScanImageManager.getInstance().saveTempImage(saveBitmap);
							String tempImagePath = ScanImageManager.getInstance().getTempImagePath();
							NALog.log("tempImagePath = " + tempImagePath);
							File file = new File(tempImagePath);
							// file.length is in bytes, so this is KB: 2,097,152 bytes gives
							// 2048.0, which the log below divides again to print 2.0 MB.
							float fileSize = file.length() / 1024f;

							Intent intent = new Intent(mActivity, UIImageSaveFile.class);
							intent.putExtra("fileSize", fileSize);
							intent.putExtra("bitmapW", saveBitmap.getWidth());
							intent.putExtra("bitmapH", saveBitmap.getHeight());
							startActivity(intent);

							NALog.log("fileSize = " + (fileSize / 1024f) + " MB , bitmapW = " + saveBitmap.getWidth() + ", bitmapH = " + saveBitmap.getHeight());
							// Only the size and dimensions go into the intent, so the bitmap is
							// recycled once they have been read.
							ImageUtil.recycle(saveBitmap);
							System.gc();
							ImageUtil.debugMemInfoPrint();
							isStartedUIImageSaveFile = true;
						}
						// Reached by both branches unless an exception returned early.
						mBodyImageView.setDispMode(mDispMode);
						mBodyImageView.invalidate();

					}
				};
				handler.postDelayed(runnable, 200);
			
		}
			break;
		// Crop and Full-select differ only in the flag given to setIsEditLineSelect (false here,
		// true there) before setEditLineSelect is called.
		case R.id.btn_crop:
			mBodyImageView.setIsEditLineSelect(false);
			mBodyImageView.setEditLineSelect();
			
			mBodyImageView.invalidate();

			break;
		case R.id.btn_image_quality_controll:
			// Toggles the slider panel between GONE and VISIBLE.
			if (mLayoutImageQualityControll.getVisibility() == View.GONE) {
				mLayoutImageQualityControll.setVisibility(View.VISIBLE);
			} else {
				mLayoutImageQualityControll.setVisibility(View.GONE);
			}

			break;
		case R.id.btn_fullselect:
			mBodyImageView.setIsEditLineSelect(true);
			mBodyImageView.setEditLineSelect();
			
			mBodyImageView.invalidate();

			break;
		case R.id.btn_reset:
			
			// Reset reloads the original file and returns to the crop stage from either stage,
			// clearing rotation once the load completes.
			if (!isImageloadingComplete) return;
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					isImageloadingComplete = false;
					ScanImageListItem scanImageListItemTemp = ScanImageManager.getInstance().getScanImageListItemTemp();
					setDefaultImageLoad(scanImageListItemTemp.orgFileInfo.path, new Runnable() {
						
						@Override
						public void run() {
							mBodyImageView.setIsEditLineSelect(false);
							mBodyImageView.setEditLineSelect();
							mBodyImageView.invalidate();
							// Rotation is cleared only after the reload, inside the callback.
							mBodyImageView.setmRotateValue(0);
							isImageloadingComplete = true;
						}
					});

					// These steps run right away, about 200 ms before the delayed load sets the
					// new bitmap.
					mLayoutImageQualityControll.create();
					mDispMode = DISP_IMAGE_CROP_MODE;
					setDispModeLayout(mDispMode);
					mBodyImageView.setDispMode(mDispMode);
				}
			};
			handler.postDelayed(runnable, 200);

			break;

		case R.id.btn_bottom_left_rotate:
			// Each press turns by 90 degrees, left as −90 and right as +90.
			mBodyImageView.setRotate(-90);
			mBodyImageView.setEditLineSelect();
			mBodyImageView.invalidate();
			break;
		case R.id.btn_bottom_right_rotate:
			mBodyImageView.setRotate(90);
			mBodyImageView.setEditLineSelect();
			mBodyImageView.invalidate();
			break;
		}
	}

	/**
	 * Does nothing when mOrgBitmap is null; otherwise it also has BodyImageView drop its bitmap.
	 * The field keeps the recycled bitmap until setDefaultImageLoad assigns a new one.
	 */
	public void bitmapRecycle() {
		if (mOrgBitmap != null) {
			mOrgBitmap.recycle();
			mBodyImageView.bitmapRecycle();
			System.gc();
		}
	}

	/**
	 * Frees the current bitmaps at once, then 200 ms later on the view's thread loads the file,
	 * scales it to BODY_WIDTH × BODY_HEIGHT, records the path in originData and shows it;
	 * finishFunc may be null.
	 */
	public void setDefaultImageLoad(String filePath, Runnable finishFunc) {
		ImageUtil.debugMemInfoPrint();
		bitmapRecycle();
		ImageUtil.debugMemInfoPrint();

		mBodyImageView.postDelayed(new Runnable() {
			public void run() {
				mOrgBitmap = ImageUtil.loadBitmap(filePath, mBodyImageView);
				// If loadBitmap returns null nothing new is shown, but finishFunc still runs, so
				// callers reopen the gate either way.
				if (mOrgBitmap != null) {
					mOrgBitmap = ImageUtil.getScalBitmap(mOrgBitmap, BODY_WIDTH, BODY_HEIGHT);
					BodyImageView.BitmapData bd = new BodyImageView.BitmapData(filePath);
					mBodyImageView.originData = bd;
					NALog.log(mBodyImageView.originData.toString());
					mBodyImageView.setImageBitmap(mOrgBitmap);
					mBodyImageView.invalidate();
				}
				if (finishFunc != null) finishFunc.run();

				System.gc();
			}
		}, 200);
	}

	public void setDispModeLayout(int dispMode) {
		// 표시 모드에 맞게 하단 버튼과 제목을 전환
		NALog.log("setDispModeLayout() mode = " + dispMode);
		switch (dispMode) {
		case DISP_IMAGE_CROP_MODE:
			NALog.log("DISP_IMAGE_CROP_MODE");
			// Crop stage shows rows 2 and 3 and hides row 4 and the slider panel; the quality
			// stage does the reverse.
			findViewById(R.id.LLBottomButton2).setVisibility(View.VISIBLE);
			findViewById(R.id.LLBottomButton3).setVisibility(View.VISIBLE);
			findViewById(R.id.LLBottomButton4).setVisibility(View.GONE);
			
			mImageControllModalView.setVisibility(View.GONE);
			mTxtTopTitle.setText(getString(R.string.scanimgcre_image_controll));
			break;
		case DISP_IMAGE_CONTROLL_MODE:
			NALog.log("DISP_IMAGE_CONTROLL_MODE");

			// Listeners are attached again on each entry to the quality stage; both pass the two
			// stored values to setColorFilter, so moving one slider keeps the other's effect.
			mLayoutImageQualityControll.create();
			mLayoutImageQualityControll.setOnSeekBar1ChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					mLayoutImageQualityControll.setTextProgress1(progress + "");
					// Progress 0 is mapped to 1, so contrast stays above 0: 0 gives 0.02, 50 gives
					// 1.0, 100 gives 2.0; the label shows the raw progress.
					progress = progress == 0 ? 1 : progress;
					mContrastValue = ((float) progress) / 50;
					mBodyImageView.setColorFilter(mContrastValue, mBrightnessValue);
					mBodyImageView.invalidate();
					Log.d("", "progress 1 : " + progress + ", " + mContrastValue);

				}
			});
			mLayoutImageQualityControll.setOnSeekBar2ChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					mLayoutImageQualityControll.setTextProgress2(progress + "");

					// Progress 0 gives −100, 50 gives 0 and 100 gives 100.
					mBrightnessValue = (progress - 50f) * 2;
					mBodyImageView.setColorFilter(mContrastValue, mBrightnessValue);
					mBodyImageView.invalidate();
					Log.d("", "progress 2 : " + progress + ", " + mBrightnessValue);

				}
			});
			findViewById(R.id.LLBottomButton2).setVisibility(View.GONE);
			findViewById(R.id.LLBottomButton3).setVisibility(View.GONE);
			findViewById(R.id.LLBottomButton4).setVisibility(View.VISIBLE);

			mImageControllModalView.setVisibility(View.VISIBLE);
			mTxtTopTitle.setText(getString(R.string.scanimgcre_image_quality_controll));
			break;

		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageUtil.debugMemInfoPrint();
		// Focus changes repeat, so isWindowInit limits this setup to the first one.
		if (isWindowInit) return;
		isWindowInit = true;
		isImageloadingComplete = false;
		// Created here and added to the layout inside the delayed runnable.
		mBodyImageView = new BodyImageView(this.mActivity);

		// The 500 ms wait lets LLBodyList be laid out, so getWidth and getHeight return its real
		// size.
		mImageLoadHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				NALog.log("display : " + display.getWidth() + ", " + display.getHeight());
				BODY_WIDTH = findViewById(R.id.LLBodyList).getWidth();
				BODY_HEIGHT = findViewById(R.id.LLBodyList).getHeight();
				NALog.log("BODY_WIDTH : " + BODY_WIDTH + ", BODY_HEIGHT = " + BODY_HEIGHT);
				mImageView.setVisibility(View.GONE);

				ViewGroup.LayoutParams lp_body = new ViewGroup.LayoutParams(BODY_WIDTH, BODY_HEIGHT);

				LayoutInflater inflater = LayoutInflater.from(mActivity);

				NALog.log("BODY_WIDTH : " + BODY_WIDTH + ", BODY_HEIGHT : " + BODY_HEIGHT);

				mLLBodyView = (RelativeLayout) findViewById(R.id.LLBodyList);
				// Body view is sized to exactly the measured area; the slider panel is added after
				// it, so it draws on top.
				mLLBodyView.addView(mBodyImageView, lp_body);

				mImageControllModalView = (LinearLayout) inflater.inflate(R.layout.image_controll_modal_view, null);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				mLLBodyView.addView(mImageControllModalView, lp);
				mLLBodyView.setGravity(Gravity.BOTTOM);
				mImageControllModalView.setVisibility(View.GONE);

				mLayoutImageQualityControll = new LayoutImageQualityControll(mActivity, mImageControllModalView);
				mLayoutImageQualityControll.create();

				// With a filePath extra, that file is opened and stored as the temp item, so Prev
				// and Reset reload it; without it, ScanImageManager's original path is used and
				// the temp item is left as is.
				String filePath = getIntent().getStringExtra("filePath");
				String orgPath = null;
				if (filePath == null) {
					orgPath = ScanImageManager.getInstance().getOrgImageFilePath();
				} else {
					orgPath = filePath;
					ScanImageListItem scanImageListItemTemp = new ScanImageListItem();
					scanImageListItemTemp.orgFileInfo.setPath(filePath);
					
					ScanImageManager.getInstance().setScanImageListItemTemp(scanImageListItemTemp);
				}
				setDefaultImageLoad(orgPath, null);
				mDispMode = DISP_IMAGE_CROP_MODE;
				setDispModeLayout(mDispMode);
				mBodyImageView.setDispMode(mDispMode);
				mBodyImageView.setIsEditLineSelect(false);
				mBodyImageView.setEditLineSelect();
				mBodyImageView.invalidate();
				ImageUtil.debugMemInfoPrint();

				isImageloadingComplete = true;
			}
		}, 500);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	/**
	 * Runs the delayed first-focus setup; its pending callbacks are removed in onDestroy.
	 */
	Handler mImageLoadHandler = new Handler();
	boolean isWindowInit = false;
	
	/**
	 * Gate for Prev, Next and Reset; false until the first-focus setup finishes.
	 */
	boolean isImageloadingComplete = false;

	@Override
	protected void onStart() {
		super.onStart();
		// onStart and onResume clear the save-launch guard and onPause sets it, so Next opens
		// UIImageSaveFile again only after this screen is back in front.
		isStartedUIImageSaveFile = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isStartedUIImageSaveFile = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isStartedUIImageSaveFile = false;
	}

	private boolean mIsEditable = false;
	private boolean isStartedUIImageSaveFile = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a pending first-focus setup so it won't run after the activity is destroyed.
		if(mImageLoadHandler != null)
		mImageLoadHandler.removeCallbacksAndMessages(null);
		if (mMessageReceiver != null)
			mMessageReceiver.stopReceive();

		if (mImageView != null) {
			// Recycles the placeholder's bitmap only when a drawable is set; the cast expects a
			// BitmapDrawable.
			BitmapDrawable d = (BitmapDrawable) mImageView.getDrawable();
			if(d != null) d.getBitmap().recycle();
		}
		bitmapRecycle();

		System.gc();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result is only logged here.
		Log.d(Tag, "resultCode : " + resultCode);

	}
}
