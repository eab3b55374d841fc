/*
 * Gallery picker screen that lists device images or videos from MediaStore in a grid and returns
 * the paths the user checks. onCreate reads the file mode and selection limit from the launching
 * intent and starts one CursorLoader. onLoadFinished walks the cursor, adding a ThumbnailImageInfo
 * for each existing file to mThumbImageInfoList, then refreshes the grid. The adapter shares that
 * same list, so the checked flag that listItemClick toggles is what getView and the OK handler
 * read. On OK, the checked paths go back to the caller in the launching intent under filenames.
 */
package com.cyvotec.framework.activity.imageloader;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.cyvotec.framework.R;
import com.cyvotec.framework.activity.NABaseFragmentActivity;
import com.cyvotec.framework.util.LanguageUtil;

import java.io.File;
import java.util.ArrayList;

/*@Brief
  갤러리 썸네일 이미지 선택 화면. 이미지 목록은 비동기로 로딩.
*/

public class NAGridImageLoaderActivity extends NABaseFragmentActivity implements
        AbsListView.OnScrollListener,
        View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>
{
    private static final String TAG = "NAGridActivity";

    GridView mGridView;

    ImageAdapterEx mListAdapter;

    /**
     * Shared by the activity and the adapter; entries are appended in cursor order, newest
     * DATE_ADDED first, and each entry's checked flag is the only record of the selection.
     */
    ArrayList<ThumbnailImageInfo> mThumbImageInfoList;

    TextView mTxtTitle;
    /**
     * Any value other than FileMode.IMAGE, including a missing extra, selects video mode.
     */
    String mFileMode = "";
    Button btnSelectOk;
    /**
     * Overwritten in onCreate from the intent, which also falls back to 10 when the extra is
     * absent.
     */
    int maxSelectCount = 10;

    /**
     * Intent keys and values: PN_FILEMODE carries IMAGE or VIDEO, and PN_MAXSELECTCOUNT carries
     * the selection limit.
     */
    public static class FileMode{
        public static final String PN_FILEMODE = "fileMode";
        public static final String PN_MAXSELECTCOUNT = "maxSelectCount";
        public static final String IMAGE = "image";
        public static final String VIDEO = "video";
    }
    /**
     * Set just before the loader starts; onLoadFinished logs the elapsed time measured from it.
     */
    long startTime = 0;

    private static final int LOADER_IMAGE_ID = 0;
    private static final int LOADER_VIDEO_ID = 1;
    /**
     * Entry count at which the scan triggers one early grid refresh before the cursor is fully
     * read.
     */
    private static final int UPDATE_COUNT = 500;
    /**
     * Latches that early refresh; it is never reset, so it fires at most once per activity
     * instance.
     */
    boolean firstUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The langCode extra falls back to ko and is handed to LanguageUtil before super.onCreate
        // and setContentView, ahead of any string or layout lookup.
        String language = getIntent().getStringExtra("langCode");
        if(language==null)
            language = "ko";
        LanguageUtil.setLocale(getApplicationContext(), language);

        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.org_ui_image_loader);

        mThumbImageInfoList = new ArrayList<>();

        mGridView = (GridView) findViewById(R.id.gvImageList);
        mGridView.setOnScrollListener(this);
        btnSelectOk = (Button)findViewById(R.id.btnSelectOk);

        findViewById(R.id.mBtnMore).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_menu).setOnClickListener(this);
        findViewById(R.id.btnSelectOk).setOnClickListener(this);
        findViewById(R.id.btnSelectCancel).setOnClickListener(this);
        mTxtTitle = (TextView)findViewById(R.id.mTxtTitle );


        Intent intent = getIntent();
        mFileMode = intent.getStringExtra(FileMode.PN_FILEMODE);
        maxSelectCount = intent.getIntExtra(FileMode.PN_MAXSELECTCOUNT, 10);
        if(FileMode.IMAGE.equals(mFileMode)) {
            mTxtTitle.setText(getResources().getString(R.string.Upload_SelectImage));
        }else{
            mTxtTitle.setText(getResources().getString(R.string.Upload_SelectVideo));
        }

        // The adapter receives the same list object, so later appends become visible to it once
        // notifyDataSetChanged runs.
        mListAdapter = new ImageAdapterEx(this, R.layout.org_item_grid_image_cell, mThumbImageInfoList);
        mGridView.setAdapter(mListAdapter);

         /*
          비동기로 썸네일 이미지 목록 불러오기.
         */
        startTime = System.currentTimeMillis();

        // Only one loader is started; onCreateLoader picks the URI from this id, while
        // onLoadFinished picks the scan method from mFileMode, and both follow the same mode.
        if(FileMode.IMAGE.equals(mFileMode)) {
            LoaderManager.getInstance(this).initLoader(LOADER_IMAGE_ID, null, this);
        }else{
            LoaderManager.getInstance(this).initLoader(LOADER_VIDEO_ID, null, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //bitmap 리사이클
        if(mThumbImageInfoList != null ){
            // Any bitmap attached to an entry is recycled, then the list is emptied, so the
            // adapter's count drops to 0.
            for(ThumbnailImageInfo info : mThumbImageInfoList ){
                Bitmap bm = info.getBitmap();
                if(bm!=null){
                    bm.recycle();
                }
            }
            mThumbImageInfoList.clear();
        }
    }

    /**
     * 외부저장소에 저장되어 있는 이미지의 썸네일을 가져와서 화면에 보여주기 위해서
     * 이미지 목록을 ThumbnailImageInfo List 에 생성하는 함수.
     *
     * @param cursor 이미지 목록이 포함된 커서
     */
    private void findImageThumbList(Cursor cursor) {
        Log.i(TAG, "findImageThumbList()");

        // A null or empty cursor leaves the list unchanged; the final updateUI in onLoadFinished
        // still runs.
        if (cursor != null && cursor.getCount() > 0) {

            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

            try {
                // Stops as soon as the activity is finishing or the cursor is closed, and keeps
                // the entries already added.
                while (!cursor.isClosed() && cursor.moveToNext()) {
                    if (isFinishing())
                        break;

                    String srcPath = cursor.getString(dataColumnIndex);

                    //! 에러가 발생할 수 있으므로 try ~ catch 구문을 사용하자.
                    try {
                        // Paths whose file no longer exists are skipped, and so is a null path,
                        // because new File(null) throws and the catch continues.
                        File f = new File(srcPath);
                        if (f.exists() == false)
                            continue;
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                        continue;
                    }

                    mThumbImageInfoList.add(new ThumbnailImageInfo(srcPath));

                    // Example: with 1200 existing files, the grid refreshes once when the 500th
                    // entry is added and again after the loop through onLoadFinished, this time
                    // showing all 1200.
                    if( firstUpdate == false  && mThumbImageInfoList.size() >= UPDATE_COUNT ) {
                        firstUpdate = true;
                        updateUI();
                    }
                }
            } catch (Exception e) {
                // Any other failure ends the scan quietly and keeps the entries added so far.
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * 비디오 동영상 썸네일으르 가져와서 화면에 보여주기 위해서
     * 이미지 목록을 ThumbnailImageInfo List 에 생성하는 함수.
     *
     * @param cursor 이미지 목록이 포함된 커서
     */
    private void findVideoThumbList(Cursor cursor) {

        // Same scan as findImageThumbList, but it reads the video DATA column and keeps the same
        // skip, stop and early-refresh rules.
        if (cursor != null && cursor.getCount() > 0) {

            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);

            try {
                while (!cursor.isClosed() && cursor.moveToNext()) {
                    if (isFinishing())
                        break;

                    String srcPath = cursor.getString(dataColumnIndex);

                    //! 에러가 발생할 수 있으므로 try ~ catch 구문을 사용하자.
                    try {
                        File f = new File(srcPath);
                        if (f.exists() == false)
                            continue;
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                        continue;
                    }

                    mThumbImageInfoList.add(new ThumbnailImageInfo(srcPath));

                    if( firstUpdate == false  && mThumbImageInfoList.size() >= UPDATE_COUNT ) {
                        firstUpdate = true;
                        updateUI();
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    private void updateUI() {

        // No refresh once the activity is finishing.
        if (isFinishing())
            return;

        Log.i(TAG, "updateUI()");
        // Hands the shared list back to the adapter, which keeps the same object and notifies the
        // grid.
        mListAdapter.update(mThumbImageInfoList);
    }

    private void listItemClick( ThumbnailImageInfo info, ViewHolder holder  ) {

        //최대 선택 개수를 넘었을 경우 안내 메시지 창.
        int selCount = getListItemSelectedCount();
        // The limit only blocks adding, so a checked entry can always be unchecked. Example with
        // maxSelectCount 10 and 10 checked: tapping an unchecked cell shows the alert and changes
        // nothing, while tapping a checked one drops the count to 9.
        if( info.isChecked() == false && selCount >= maxSelectCount)
        {
            String szMsg = String.format( getResources().getString(R.string.upload_error_max_count_over), maxSelectCount );
            showAlertMessage(getResources().getString(R.string.Information),szMsg , 0);
            return;
        }

        // The entry is updated before the holder, so a recycled cell that getView binds again
        // shows the same state.
        boolean bChecked = !info.isChecked();
        info.setChecked( bChecked );

        holder.chkImage.setChecked( bChecked );

        if(bChecked){
            holder.vForground.setVisibility(View.VISIBLE);
        }else{
            holder.vForground.setVisibility(View.GONE);
        }

        // Recounted with a full pass; the button then shows the Select label followed by, for
        // example, (3/10).
        selCount = getListItemSelectedCount();
        String szBtnMsg = String.format("%s(%d/%d)", getResources().getString(R.string.Select), selCount,maxSelectCount);
        btnSelectOk.setText(szBtnMsg);
    }

    /**
     * Linear over every entry, so each tap costs one pass over the whole list.
     */
    public int getListItemSelectedCount(){
        int selectedCount=0;
        for(int i=0; i<mThumbImageInfoList.size(); i++){
            if( mThumbImageInfoList.get(i).isChecked()){
                selectedCount++;
            }
        }
        return selectedCount;
    }

    @Override
    public void onClick(View v) {
        if( v.getId() == R.id.btn_back ) {
            finish();
        }
        else if( v.getId() == R.id.btn_menu ){

        }
        else if( v.getId() == R.id.btnSelectOk ) {

            ArrayList<String> datalist= new ArrayList<>();

            // Paths are collected in list order, newest first, not in the order the user tapped
            // them.
            for( int i=0 ; i<mThumbImageInfoList.size(); i++ ){
                if( mThumbImageInfoList.get(i).isChecked() ) {
                    datalist.add( mThumbImageInfoList.get(i).getSrcPath());
                    Log.e(TAG, "value = " + mThumbImageInfoList.get(i).getSrcPath());
                }
            }

            // The result reuses the launching intent, so its original extras, such as fileMode,
            // travel back along with filenames.
            Intent i = getIntent();
            i.putStringArrayListExtra("filenames", datalist);
            setResult(RESULT_OK, i);
            finish();
        }
        else if( v.getId() == R.id.btnSelectCancel ){
            // Back and cancel both finish without setResult, so the caller receives the default
            // canceled result.
            finish();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Grid adapter over the shared entry list, using positions as item ids.
     */
    private class ImageAdapterEx extends BaseAdapter {

        private final Context mContext;
        private final LayoutInflater mLiInflater;
        private final int mCellLayout;

        private ArrayList<ThumbnailImageInfo> mThumbList;

        public ImageAdapterEx(Context context, int cellLayout, ArrayList<ThumbnailImageInfo> imagePathList) {
            mContext = context;
            mCellLayout = cellLayout;
            mThumbList = imagePathList;
            mLiInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mThumbList.size();
        }

        @Override
        public Object getItem(int position) {
            return mThumbList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;

            // View-holder reuse: a cell is inflated and its child views cached in the tag only
            // when no recycled view is offered.
            if (convertView == null) {
                convertView = mLiInflater.inflate(mCellLayout, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.ivImage      = (ImageView) convertView.findViewById(R.id.ivImage);
                viewHolder.chkImage     = (CheckBox) convertView.findViewById(R.id.chkImage);
                viewHolder.progressBar  = (ProgressBar) convertView.findViewById(R.id.progressBar);
                viewHolder.vForground   = (ImageView)convertView.findViewById(R.id.forgroundView);

                Resources res= getResources();
                Drawable progressDrawable = res.getDrawable(R.drawable.progressbar_custom_01);
                viewHolder.progressBar.setProgressDrawable(progressDrawable);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ThumbnailImageInfo thumbImageInfo = mThumbList.get(position);

            boolean bChecked = thumbImageInfo.isChecked();
            viewHolder.chkImage.setChecked(bChecked);

            if( bChecked ){
                viewHolder.vForground.setVisibility(View.VISIBLE);
            } else
            {
                viewHolder.vForground.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind, because a recycled cell may have shown a
            // different entry; the captured holder lets listItemClick update this cell directly.
            viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listItemClick(thumbImageInfo, viewHolder );
                }
            });

            convertView.setBackgroundColor(0xffECECEC);

            // Glide loads from the file path on every bind and shows ic_file_image if loading
            // fails.
            Glide
                .with(mContext)
                .load(thumbImageInfo.getSrcPath())
                .error(R.drawable.ic_file_image)
                .into(viewHolder.ivImage);

            return convertView;
        }

        /**
         * updateUI passes the list this adapter already holds, so in that call only the
         * notification has an effect.
         */
        public void update(ArrayList<ThumbnailImageInfo> newList) {
            Log.d(TAG, "update() newList = " + newList.size());
            this.mThumbList = newList;
            notifyDataSetChanged();
        }
    }


    /**
     * Cached child views of one grid cell, stored as the cell view's tag.
     */
    static class ViewHolder {
        ImageView ivImage;
        CheckBox chkImage;
        ImageView vForground;
        ProgressBar progressBar;
    }


    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        Log.d(TAG, "onCreateLoader() id : " + id + ", args : " + args);
        // 이미지 정보 가져올 컬럼명
        String[] projection = {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA
        };

        // 이미지 전체 경로 url
        Uri contentUri = (id == LOADER_IMAGE_ID) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // No selection filter; rows are sorted newest DATE_ADDED first, which sets both the grid
        // order and the order of the returned paths.
        return new CursorLoader(this, contentUri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " desc");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        Log.d(TAG, "onLoadFinished() loader : " + loader + ", data : " + data);
        Log.d(TAG, "data.getCount() : " + data.getCount());
        if(FileMode.IMAGE.equals(mFileMode)) {
            findImageThumbList(data);
            // The cursor is read fully before the loader is destroyed, so data is not touched
            // after the loader releases it, and later MediaStore changes do not reload the grid.
            LoaderManager.getInstance(this).destroyLoader(LOADER_IMAGE_ID);
        }else{
            findVideoThumbList(data);
            LoaderManager.getInstance(this).destroyLoader(LOADER_VIDEO_ID);
        }

        long endTime = System.currentTimeMillis();
        long compTime = endTime - startTime;
        // Example: 2345 ms gives sec 2 and ms 345, logged as 2.345; 45 ms becomes 0.045 through
        // the %03d padding.
        long sec = compTime / 1000;
        long ms = compTime % 1000;
        Log.d(TAG, "경과 시간 : " + sec + "."+String.format("%03d", ms) );

        // Final refresh covering every entry, whether or not the early refresh at UPDATE_COUNT
        // happened.
        updateUI();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        Log.d(TAG, "onLoaderReset() loader : " + loader);
    }
}
