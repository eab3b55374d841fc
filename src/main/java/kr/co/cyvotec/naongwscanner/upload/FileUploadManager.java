/*
 * Starts image picking or camera capture from a host activity and routes each result to the next
 * screen. takePicture and uploadGroupware open the grid image loader with a limit of one or ten
 * images. takeCamera names a timestamped .jpg under download_root and asks the camera app to write
 * to it. The process methods take the returned Intent in the host's onActivityResult and open
 * UIScanImageCreator with one path or UIUploadProcessList with the whole list. Each starter
 * returns without launching anything when its permission check returns false. mCameraFileBuff, set
 * by takeCamera, must still be in place when processTakeCamera runs on API 24 and above.
 */
package kr.co.cyvotec.naongwscanner.upload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cyvotec.framework.activity.imageloader.NAGridImageLoaderActivity;

import java.io.File;
import java.util.ArrayList;

import kr.co.cyvotec.naongwscanner.R;
import kr.co.cyvotec.naongwscanner.common.NALog;
import kr.co.cyvotec.naongwscanner.common.PermissionsCheck;
import kr.co.cyvotec.naongwscanner.database.ScanImageManager;
import kr.co.cyvotec.naongwscanner.datastore.ConstStore;
import kr.co.cyvotec.naongwscanner.datastore.PropertyDataStore;
import kr.co.cyvotec.naongwscanner.main.UIScanImageCreator;
import kr.co.cyvotec.util.Util;

public class FileUploadManager
{
    private String Tag = FileUploadManager.class.getSimpleName();
    /**
     * Replaced by a new list on takeCamera and on each process call that gets past its null check.
     */
    ArrayList<String> mArrUploadFile = null;
    Activity mActivity;

    public FileUploadManager(Activity pAct)
    {
        mActivity = pAct;
    }

    /*********************************************************************
     *    파일전송처리
     *********************************************************************/

    /**
     * 이미지 선택
     * @param requestCode
     */
    public void takePicture(int requestCode) {

        if (!PermissionsCheck.storage(mActivity)) {
            return;
        }

        Intent i = new Intent(mActivity, NAGridImageLoaderActivity.class);
        i.putExtra(NAGridImageLoaderActivity.FileMode.PN_FILEMODE, NAGridImageLoaderActivity.FileMode.IMAGE);
        // Only one image can be picked, matching processTakePicture, which uses just the first
        // path.
        i.putExtra(NAGridImageLoaderActivity.FileMode.PN_MAXSELECTCOUNT, 1);
        i.putExtra("langCode", PropertyDataStore.getInstance().getLoginSelectLangCode());
        mActivity.startActivityForResult(i, requestCode);
    }



    /**
     * 파일 업로드 - 그룹웨어
     * @param requestCode
     */
    public void uploadGroupware(int requestCode) {
        if (!PermissionsCheck.storage(mActivity)) {
            return;
        }

        Intent i = new Intent(mActivity, NAGridImageLoaderActivity.class);
        i.putExtra(NAGridImageLoaderActivity.FileMode.PN_FILEMODE, NAGridImageLoaderActivity.FileMode.IMAGE);
        // Up to ten images may be picked; all of them are passed on to the upload list.
        i.putExtra(NAGridImageLoaderActivity.FileMode.PN_MAXSELECTCOUNT, 10);
        i.putExtra("langCode", PropertyDataStore.getInstance().getLoginSelectLangCode());

        mActivity.startActivityForResult(i, requestCode);
    }

    /**
     * 사진찍기
     * @param requestCode
     */
    public void takeCamera(int requestCode)
    {
        if (!PermissionsCheck.camera(mActivity)) {
            return;
        }

        mArrUploadFile = new ArrayList<>();

        // Only builds the path; the camera app creates the file when it saves the photo.
        mCameraFileBuff = createImageFile();

        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        // From API 24, a plain file URI handed to another app throws FileUriExposedException. A
        // FileProvider content URI with authority "<package>.provider" is passed there instead.
        // Below API 24 the file URI is used, and its path is kept in mFilePath for
        // processTakeCamera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(mActivity,
                    mActivity.getApplicationContext().getPackageName() + ".provider",
                    mCameraFileBuff);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            mActivity.startActivityForResult(intent, requestCode );
        } else {
            Uri fUri= Uri.fromFile(mCameraFileBuff);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fUri);//파일 저장 위치를 우리가 원하는 Sdcard 영역으로 변경하였음.
            mFilePath = fUri.getPath();
            NALog.log("mFilePath : " + mFilePath);
            mActivity.startActivityForResult(intent, requestCode );
        }
    }




    File mCameraFileBuff = null;
    Uri photoUri = null;
    /**
     * Static, so the last picked or captured path is shared by every instance.
     */
    static String mFilePath;

    public void processTakePicture(int requestCode, int resultCode, Intent data) {
        // A null result Intent ends here without a message.
        if(data==null)
            return;

        try{

            // If the "filenames" extra is missing, addAll(null) throws a NullPointerException,
            // which the catch below turns into the failure toast.
            ArrayList<String> arrImgSrc = data.getStringArrayListExtra("filenames");

            mArrUploadFile = new ArrayList<>();
            mArrUploadFile.addAll(arrImgSrc);

            if(mArrUploadFile.size() == 0)
            {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_loading_image_failed),   Toast.LENGTH_LONG).show();
                return;
            }

            mFilePath = mArrUploadFile.get(0);

            ScanImageManager.getInstance().setScanMode(ScanImageManager.SCAN_MODE_CREATE_IMAGE);

            Toast.makeText(mActivity, mActivity.getString(R.string.scanimglist_image_loading_please_wait), Toast.LENGTH_LONG).show();

            ScanImageManager.getInstance().setScanMode(ScanImageManager.SCAN_MODE_CREATE_IMAGE);
            Intent intent = new Intent(mActivity, UIScanImageCreator.class);
            intent.putExtra("filePath", mFilePath);
            mActivity.startActivity(intent);

        }catch(Exception e){
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_loading_image_failed), Toast.LENGTH_LONG).show();
        }

    }

    public void processUploadGroupware(Intent data) {

        NALog.log("processUploadGroupware()");

        if(data==null)
            return;

        try{

            ArrayList<String> arrImgSrc = data.getStringArrayListExtra("filenames");
            mArrUploadFile = new ArrayList<>();
            mArrUploadFile.addAll(arrImgSrc);

            if(mArrUploadFile.size() == 0)
            {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_loading_image_failed),   Toast.LENGTH_LONG).show();
                return;
            }

            NALog.log(mArrUploadFile.toString());

            Intent i = new Intent(mActivity, UIUploadProcessList.class);
            i.putStringArrayListExtra("filenames", mArrUploadFile);
            // The upload list is opened with request code 2001, which the host activity receives
            // in onActivityResult.
            mActivity.startActivityForResult(i, 2001);

        }catch(Exception e){
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_loading_image_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Success is judged only by whether the file exists at mFilePath; resultCode and data are not
     * read.
     */
    public void processTakeCamera(int requestCode, int resultCode, Intent data)
    {
        try
        {
            boolean isFileExist = false;
            // On API 24+ the path comes from the file made in takeCamera. Either way the camera
            // must have written it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Below API 24, mFilePath already holds the path set in takeCamera, and being
                // static it survives a new instance.
                mFilePath = mCameraFileBuff.getPath();
            }
            if(Util.IsFileExist(mActivity, mFilePath) == false)
            {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_loading_image_failed), Toast.LENGTH_LONG).show();
            } else {
                isFileExist = true;
            }

            if(isFileExist)
            {
                Toast.makeText(mActivity, mActivity.getString(R.string.scanimglist_image_loading_please_wait), Toast.LENGTH_LONG).show();

                ScanImageManager.getInstance().setScanMode(ScanImageManager.SCAN_MODE_CREATE_IMAGE);
                Intent intent = new Intent(mActivity, UIScanImageCreator.class);
                intent.putExtra("filePath", mFilePath);
                mActivity.startActivity(intent);
                System.gc();
            }
        }catch(Exception e){
            Toast.makeText(mActivity, mActivity.getString(R.string.scanimglist_image_loading_failed), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds download_root/<date-time string>.jpg from Util.GetStringDateTime.
     */
    private File createImageFile()
    {
        String imageFolder = ConstStore.download_root;
        String sTime = Util.GetStringDateTime();
        String sExt = ".jpg";
        File image = new File(imageFolder, sTime+sExt);
        return image;
    }

}
