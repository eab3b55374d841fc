/*
 * Lets the user name a freshly scanned or modified image, saves it through the ScanImageManager
 * singleton, and optionally uploads it. onCreate registers the broadcast listeners and fills the
 * size labels from intent extras. onClick validates the name and, depending on the scan mode,
 * requests either a database insert or a modification. Completion arrives later as a
 * DBInsertReceiver or DBModifyFileReceiver broadcast, whose listener either opens the upload
 * screen or announces completion and closes. The updateItem field carries the saved item from the
 * click handler to those listeners and to the upload request.
 */
package kr.co.cyvotec.naongwscanner.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import kr.co.cyvotec.broadcast.BroadcastMessage;
import kr.co.cyvotec.broadcast.BroadcastMessageListener;
import kr.co.cyvotec.broadcast.BroadcastMessageReceiver;
import kr.co.cyvotec.naongwscanner.R;
import kr.co.cyvotec.naongwscanner.common.BroadcastMessageManager;
import kr.co.cyvotec.naongwscanner.common.CommonFun;
import kr.co.cyvotec.naongwscanner.common.ImageUtil;
import kr.co.cyvotec.naongwscanner.common.NALog;
import kr.co.cyvotec.naongwscanner.database.ScanImageListItem;
import kr.co.cyvotec.naongwscanner.database.ScanImageManager;
import kr.co.cyvotec.naongwscanner.datastore.DataStore;
import kr.co.cyvotec.naongwscanner.upload.UIUploadProcessList;
import kr.co.cyvotec.naongwscanner.views.CustomEdit;
import kr.co.cyvotec.naongwscanner.views.RegexInputFilter;
import kr.co.cyvotec.util.DisplayUtil;

public class UIImageSaveFile extends BaseActivity implements View.OnClickListener {
    
    private static final String Tag = "UIImageSave";
    private Context mContext;

        public static final int TAKE_IMAGE = 1000;
        public static final int TAKE_CAMERA = 1001;
//    views

    ImageView mImageView;
    CustomEdit mTxtFileName;
    /**
     * A plain Button used as a checkbox through its selected state: onCreate selects it, onClick
     * toggles it, and both database listeners read it to choose between uploading and returning to
     * the list.
     */
    Button mChkFileUpload;
    TextView mTxtFileInfo1;
    TextView mTxtFileInfo2;

    /**
     * Null until Save is clicked, so the modify listener ignores a broadcast that arrives before
     * any save from this screen.
     */
    ScanImageListItem updateItem;

//	broadcast receiver
    private BroadcastMessageReceiver mMessageReceiver = new BroadcastMessageReceiver(this);

    /**
     * The logout and application-exit listeners simply close this screen when their broadcast
     * arrives.
     */
    private BroadcastMessageListener mLogoutReceiver = new BroadcastMessageListener("UILoginLogout",
            BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
        @Override
        public void onReceive(BroadcastMessage message) {
            finish();
        }
    };

    private BroadcastMessageListener mApplicationExitReceiver = new BroadcastMessageListener("ApplicationExit",
            BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
        @Override
        public void onReceive(BroadcastMessage message) {
            finish();
        }
    };

    private BroadcastMessageListener mDBInsertReceiver = new BroadcastMessageListener("DBInsertReceiver",
            BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
        @Override
        public void onReceive(BroadcastMessage message) {
            NALog.log( "DBInsertReceiver.....");
            // updateItem was already set by onClick before the insert was requested, so
            // reqestFileUpload can build the saved file's path from it.
            if ( mChkFileUpload.isSelected() ) {
                reqestFileUpload();
            } else {
                gotoScanImageList();
            }
        }
    };

    private BroadcastMessageListener mDBModifyFileReceiver = new BroadcastMessageListener("DBModifyFileReceiver",
            BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
        @Override
        public void onReceive(BroadcastMessage message) {
            NALog.log( "DBModifyFileReceiver.....");
            if ( updateItem != null ) {
                // Removes the media entries for the image and thumbnail paths the manager
                // currently reports before the temp image is copied under the item's new name.
                ScanImageManager.DeleteFileFromMediaStore( UIImageSaveFile.this, ScanImageManager.getInstance().getSaveImageFilePath());
                ScanImageManager.DeleteFileFromMediaStore( UIImageSaveFile.this, ScanImageManager.getInstance().getSaveThumnailImageFilePath());
                ScanImageManager.getInstance().copyTempImageToFolder(mActivity, updateItem.saveFileInfo.getName());
                // Making the renamed clone the manager's temp item means that later lookups,
                // including the upload path, see the new name.
                ScanImageManager.getInstance().setScanImageListItemTemp(updateItem);
                NALog.log( "updateItem : "+ updateItem);
                if ( mChkFileUpload.isSelected() ) {
                    reqestFileUpload();
                } else {
                    gotoScanImageList();
                }
            }
        }
    };
//	broadcast receiver

    //////////////////////////////////////////////////////////////////////////
    // Activity Life Cycle
    //////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The locale is applied before the layout is inflated, so the layout and later getString
        // calls resolve in that language.
        DataStore.getLangaugeList().setLocale(mActivity.getBaseContext(), 0);

        setContentView(R.layout.ui_image_save);

//		리시버 등록
        mMessageReceiver.addListener(mLogoutReceiver);
        mMessageReceiver.addListener(mApplicationExitReceiver);
        mMessageReceiver.addListener(mDBInsertReceiver);
        mMessageReceiver.addListener(mDBModifyFileReceiver);

        // Listening starts only after all four listeners are added, so every broadcast handled
        // here reaches its listener.
        mMessageReceiver.startReceive();
//		리시버 등록

//		데이터 설정
        mTxtFileName = (CustomEdit)findViewById(R.id.txt_filename);
        mTxtFileInfo1 = (TextView)findViewById(R.id.txt_fileinfo_1);
        mTxtFileInfo2 = (TextView)findViewById(R.id.txt_fileinfo_2);

        mTxtFileName.setSingleLine(true);
        mTxtFileName.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        // 5 dp of left padding and 22 dp of right padding, converted to pixels for the current
        // screen density.
        int pad1 = DisplayUtil.convertDiptoPix(getApplicationContext(), 5);
        int pad2 = DisplayUtil.convertDiptoPix(getApplicationContext(), 22);
        mTxtFileName.setEditPadding( pad1, 0, pad2, 0);

        DisplayUtil.AppTextSize textSize = DisplayUtil.getDefaultTextSize(this);
        // COMPLEX_UNIT_PX makes the value count as raw pixels, matching the pixel size DisplayUtil
        // reports.
        mTxtFileName.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.textfieldsize);
        mTxtFileName.getEditText().setFilters(new InputFilter[]{new RegexInputFilter()});

        mChkFileUpload = (Button)findViewById(R.id.chk_file_upload);
        mChkFileUpload.setOnClickListener(this);
        findViewById(R.id.btn_prev).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        // Upload is on by default, so Save leads to the upload screen unless the user clears the
        // option.
        mChkFileUpload.setSelected(true);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Intent intent = getIntent();
        // Missing extras default to 0, which gives the labels "0.00 KB" and "0x0".
        float fileSize = intent.getFloatExtra("fileSize", 0);
        int bitmapW = intent.getIntExtra("bitmapW", 0);
        int bitmapH = intent.getIntExtra("bitmapH", 0);

        ////////////////////////////////////////////////////////////////////////////////
        if ( ScanImageManager.getInstance().getScanMode().equals(ScanImageManager.SCAN_MODE_MODIFY_IMAGE)) {
            // In modify mode the field starts with the item's current name, which the duplicate
            // check below allows it to keep.
            ScanImageListItem tempItem = ScanImageManager.getInstance().getScanImageListItemTemp();
            mTxtFileName.setText(tempItem.saveFileInfo.getName());
        }
        // The bitmap is only checked for null here: the info labels are filled only when the temp
        // image loads.
        Bitmap b = ImageUtil.loadBitmap( ScanImageManager.getInstance().getTempImagePath());
        // fileSize is in KB: 512 stays "512.00 KB", while 2048 gives 2048 / 1024 = 2, so it shows
        // "2.00 MB".
        String sizeText = String.format("%.2f KB", fileSize );
        if ( fileSize > 0 && fileSize / 1024 >= 1 ) {
            float mbSize = fileSize / 1024f;
            sizeText = String.format("%.2f MB", mbSize );
        }
        if ( b != null ) {
            mTxtFileInfo1.setText(getString(R.string.scanimgsave_filesize) + " : " +sizeText);
            mTxtFileInfo2.setText(getString(R.string.scanimgsave_imagesize) + " : " +bitmapW+"x"+bitmapH);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch ( id ) {
            case R.id.chk_file_upload:

                // Flips the selected state, since a Button has no checked state of its own.
                if ( mChkFileUpload.isSelected() ) {
                    mChkFileUpload.setSelected(false);
                } else {
                    mChkFileUpload.setSelected(true);
                }
                break;
            case R.id.btn_save:
                NALog.log("SAVE 클릭.....");
                String fileName = mTxtFileName.getText().toString();
                // Only a truly empty name is refused; a name of spaces is not trimmed and passes.
                if ( fileName.length() == 0 ) {
                    CommonFun.showAlertMessage(UIImageSaveFile.this, getString(R.string.error), getString(R.string.scanimgsave_insert_filename));
                    return;
                }
                // A name another item holds is refused; a modified item may keep its current name.
                if ( ScanImageManager.getInstance().getScanMode().equals(ScanImageManager.SCAN_MODE_MODIFY_IMAGE)
                        ? ScanImageManager.getInstance().isEqualToFileName(ScanImageManager.getInstance().getScanImageListItemTemp(), fileName)
                        : ScanImageManager.getInstance().isEqualToFileName(fileName) ) {
                    CommonFun.showAlertMessage(mActivity, getString(R.string.error), getString(R.string.scanimginquiry_exist_filename_insert_another_filename));
                    return;
                }

                // The temp item is cloned and the clone renamed, so the temp item stays unchanged
                // until the modify broadcast makes the clone the new temp item.
                if ( ScanImageManager.getInstance().getScanMode().equals(ScanImageManager.SCAN_MODE_MODIFY_IMAGE) ) {
                    updateItem = ScanImageListItem.ObjectClone(ScanImageManager.getInstance().getScanImageListItemTemp());
                    updateItem.saveFileInfo.setName(fileName);
                    updateItem.setTitle(fileName);
                    updateItem.setUpdateDateTime((new Date()).toLocaleString());

                    CommonFun.showProgressBar(mActivity, getString(R.string.scanimgsave_change_image));
                    ScanImageManager.getInstance().requestModifiyFileItem(updateItem);
                } else {
                    // The new item keeps the original scan path from the temp item and takes the
                    // manager's scan folder as its save location.
                    ScanImageListItem item = new ScanImageListItem();
                    item.orgFileInfo.setPath(ScanImageManager.getInstance().getScanImageListItemTemp().orgFileInfo.getPath());
                    item.saveFileInfo.setPath(ScanImageManager.getInstance().getScanImageFolderPath());
                    item.saveFileInfo.setName(fileName);

                    item.setCreateDateTime((new Date()).toLocaleString());
                    item.setUpdateDateTime("");
                    item.setUploadDateTime("");
                    item.setTitle(fileName);
                    item.setMessage("");
                    // updateItem is cloned before the insert is requested, so the insert listener
                    // and the upload path use this snapshot.
                    updateItem = ScanImageListItem.ObjectClone(item);
                    CommonFun.showProgressBar(mActivity, getString(R.string.scanimgsave_saving_image));
                    ScanImageManager.getInstance().requestInsertItem(item);
                    // The temp image is copied under the new name right after the insert is
                    // requested; what happens next is driven by the DBInsertReceiver broadcast,
                    // not by this method.
                    ScanImageManager.getInstance().copyTempImageToFolder(mActivity, fileName);
                }

                break;
            case R.id.btn_prev:
                UIImageSaveFile.this.onBackPressed();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stopping the receiver keeps the listeners from running on a destroyed activity.
        super.onDestroy();

//		리시버 등록 해지
        if ( mMessageReceiver != null ) mMessageReceiver.stopReceive();
//		리시버 등록 해지

        System.gc();
    }

    /**
     * Waits 500 ms on this thread's Handler, then sends EditModeCompleteReceiver and closes the
     * screen. It is reached directly from the database listeners when upload is off, and from
     * onActivityResult after an upload.
     */
    private void gotoScanImageList() {
        Handler handler = new Handler();
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                BroadcastMessageManager.getInstance().setBroadcastContext(getBaseContext());
                BroadcastMessageManager.GeneralBroadcastCreator creator = BroadcastMessageManager.getInstance().getGeneralBroadcastCreator();
                creator.getMessageSender().sendMessage(creator.new GeneralBroadcastMessage("EditModeCompleteReceiver"));
                UIImageSaveFile.this.finish();
            }
        }, 500);
    }

    /**
     * Sends the single saved file's path, built from updateItem, to the upload screen; request
     * code 2001 is what onActivityResult matches.
     */
    private void reqestFileUpload() {
        NALog.log( "reqestFileUpload()" );

        ArrayList<String> arrUploadFile = new ArrayList<>();
        arrUploadFile.add(ScanImageManager.getInstance().getSaveImageFilePath(updateItem));
        NALog.log( "arrUploadFile : "+ arrUploadFile);
        Intent intent = new Intent( UIImageSaveFile.this, UIUploadProcessList.class);
        intent.putStringArrayListExtra("filenames", arrUploadFile);
        startActivityForResult( intent, 2001 );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the upload screen returns no data Intent, the completion broadcast is not sent and
        // this screen stays open.
        if ( data == null ) return;
        Log.d(Tag, "requestCode : " + requestCode );
        Log.d(Tag, "upload_result : " + data.getStringExtra("upload_result") );

        // Any result for 2001 returns to the list whatever upload_result holds; that value is only
        // logged.
        switch ( requestCode ) {
            case 2001 :
                gotoScanImageList();
                break;
            default :
                break;
        }
    }
}
