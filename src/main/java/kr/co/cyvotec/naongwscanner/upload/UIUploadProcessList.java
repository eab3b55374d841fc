/*
 * Uploads one or more files to the groupware server one after another, showing each file's state,
 * size and percent in a list. onCreate reads the paths from the launching intent, builds
 * mUploadFileList and starts a FileUploadThread for entry nowNum. Each task's onPostExecute parses
 * the server reply; on success it marks the entry, appends the raw reply to mUploadFileInfoList,
 * advances nowNum and starts the next task, and after the last file it returns the collected
 * replies as "upload_result". A null reply or a non-"00" result code returns "FAIL" and closes the
 * screen, while back-press confirmation, logout and application-exit broadcasts cancel or finish
 * it.
 */
package kr.co.cyvotec.naongwscanner.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import kr.co.cyvotec.broadcast.BroadcastMessage;
import kr.co.cyvotec.broadcast.BroadcastMessageListener;
import kr.co.cyvotec.broadcast.BroadcastMessageReceiver;
import kr.co.cyvotec.naongwscanner.R;
import kr.co.cyvotec.naongwscanner.common.BroadcastMessageManager;
import kr.co.cyvotec.naongwscanner.common.NALog;
import kr.co.cyvotec.naongwscanner.common.NAXmlParser;
import kr.co.cyvotec.naongwscanner.common.OnUploadProcessListener;
import kr.co.cyvotec.naongwscanner.datastore.DataStore;
import kr.co.cyvotec.naongwscanner.datastore.PropertyDataStore;
import kr.co.cyvotec.naongwscanner.http.ResponseInfo;
import kr.co.cyvotec.naongwscanner.main.BaseActivity;

@SuppressLint("DefaultLocale") public class UIUploadProcessList extends BaseActivity {

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = 2;
    public static final int RESULT_CANCEL = 3;
    public static final int RESULT_NOT_FOUND = 4;
    private static final String Tag = "UIFileUploadList";
	/**
	 * Index into mUploadFileList of the file being uploaded; onPreExecute, doInBackground and
	 * onPostExecute all read it, so only one task may run at a time.
	 */
	public int		  nowNum = 0;
	private String filename = "";
	ArrayList<FileUploadItem> mUploadFileList;
	private MyListAdapter adapter;
    /**
     * Holds the current task so onDestroy and the back-press dialog can cancel whichever file is
     * in flight.
     */
    private AsyncTask<String, Integer, String> mUploadTask;
    /**
     * Accumulates raw server replies as "[r1,r2,...]"; filled only by successful uploads in
     * onPostExecute.
     */
    StringBuilder mUploadFileInfoList = new StringBuilder();
	private Activity mContext = null;
	ListView   	 	  mListView;
    private BroadcastMessageReceiver mMessageReceiver = new BroadcastMessageReceiver(this);
    private TextView mTitleLeftText;
    private TextView mTitleRightText;
    
    // 화면 전환 시 ScreenChangedReceiver 메시지를 전송
	@Override
    public void onConfigurationChanged (Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Points the shared broadcast manager at this activity before the creator is fetched, so
		// the message goes out through this context.
		BroadcastMessageManager.getInstance().setBroadcastContext(this);
		BroadcastMessageManager.GeneralBroadcastCreator sender = BroadcastMessageManager.getInstance().getGeneralBroadcastCreator();
		sender.getMessageSender().sendMessage(sender.new GeneralBroadcastMessage("ScreenChangedReceiver"));
	}

	@Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request is rejected.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = this;
        
        // Both listeners end the screen; they are registered before any upload starts and released
        // by stopReceive in onDestroy.
        mMessageReceiver.addListener(mLogoutReceiver);
        mMessageReceiver.addListener(mApplicationExitReceiver);
        mMessageReceiver.startReceive();
        
        DataStore.getLangaugeList().setLocale(getBaseContext(), 0);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        setContentView(R.layout.ui_upload_process_list);
        NALog.log("==============================================");
        NALog.log("============ FIle Upload  ====================");
        NALog.log("==============================================");
        
        mTitleLeftText = (TextView)findViewById(R.id.title_left_text);
        mTitleRightText = (TextView)findViewById(R.id.title_right_text);
        
        ArrayList<String> arFilepath = new ArrayList<String>();
        mUploadFileList = new ArrayList<FileUploadItem>();
        
        try{
            // A single "filename" extra wins; only when it is absent is the "filenames" list used.
            // If neither is present the list extra is null, size() throws, the catch logs it and
            // mUploadFileList stays empty.
            String strFilepath = getIntent().getStringExtra("filename");
            filename = strFilepath;
            if (strFilepath == null) {
                arFilepath = getIntent().getStringArrayListExtra("filenames");
            } else {
                arFilepath.add(strFilepath);
            }
            for(int i = 0 ; i < arFilepath.size(); i++){
            	File fileinfo = new File(arFilepath.get(i));
	            // Every entry starts in the waiting state; File.length() gives 0 for a path that
	            // does not exist, so such an entry shows "0 bytes".
	            mUploadFileList.add(new FileUploadItem(arFilepath.get(i), getResources().getString(R.string.Upload_Waiting), fileinfo.length()));
	            NALog.log("Add List : " + arFilepath.get(i) + ":대기중:"+fileinfo.length());
            }
            
            mTitleRightText.setText(getResources().getString(R.string.Upload_FileQty) + arFilepath.size());
        } catch(Exception e){
        	NALog.log(""+e);
        }
        
        mListView = (ListView) findViewById(R.id.list);
        adapter = new MyListAdapter(this, R.layout.file_down_custom, mUploadFileList);
        mListView.setAdapter(adapter);
        mListView.setDividerHeight(1);
        mListView.setItemsCanFocus(false);
        
        // The first entry's path starts the chain; later files are started from onPostExecute,
        // never from here.
        String url = mUploadFileList.get(nowNum).PATH;
        
        NALog.log("==============================================");
        NALog.log("============ check URL + " + url + " ");
        NALog.log("==============================================");

        mUploadTask = new FileUploadThread();
        mUploadTask.execute(url);
        
        nowNum = 0;
    }

    @Override
    protected void onDestroy() {
        // Pairs with startReceive in onCreate so the logout and exit listeners stop calling finish
        // on this instance.
        mMessageReceiver.stopReceive();
        // An upload still running (the screen closed on logout or exit) goes no further.
        if (mUploadTask != null)
            mUploadTask.cancel(true);
        super.onDestroy();
    }

	/**
	 * super is not called, so Back only leaves the screen through the Yes button of this dialog.
	 */
	public void onBackPressed() {
        try{
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.pop_confirm)
                    .setTitle(getResources().getString(R.string.Information))
                    .setMessage(getResources().getString(R.string.Upload_StopUploadConfirm))
                    .setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                // cancel(true) interrupts the background upload and makes
                                // onCancelled run instead of onPostExecute; onCancelled also calls
                                // finish.
                                if(mUploadTask != null){
                                    mUploadTask.cancel(true);
                                }
                                dialog.dismiss();

                                try{
                                    Intent intent = UIUploadProcessList.this.getIntent();
                                    // Returns the launching intent unchanged, so the caller
                                    // receives no "upload_result" extra on a user stop.
                                    setResult(Activity.RESULT_OK,intent);
                                    finish();
                                } catch(Exception e){
                                    NALog.log(e.getLocalizedMessage());
                                }
                            } catch(Exception e){
                                NALog.log(e.getLocalizedMessage());
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } catch(Exception e){

        }
	}
	
	/**
	 * Picks the largest unit the size reaches: 1048576 bytes and up in MB, 1024 and up in KB, else
	 * bytes. For example 1536 gives "1.5 KB" and 3145728 gives "3.0 MB". String.format uses the
	 * default locale, so the decimal separator may be a comma.
	 */
	public static String printSize(int downloadSize) {
        try{
            if (downloadSize >= 1048576) {
                double tmpSize = (double)downloadSize / 1048576;
                return String.format("%.1f MB", tmpSize);
            } else if (downloadSize >= 1024) {
                double tmpSize = (double)downloadSize / 1024;
                return String.format("%.1f KB", tmpSize);
            } else {
                return String.format("%d bytes", downloadSize);
            }
        } catch (Exception e) {
            NALog.log(e.getLocalizedMessage());
        }

        return String.format("%d bytes", downloadSize);
    }
    /**
     * Same formatting for long sizes; the adapter uses this overload because FileUploadItem sizes
     * come from File.length().
     */
    public static String printSize(long downloadSize) {
        try{
            if (downloadSize >= 1048576) {
                double tmpSize = (double)downloadSize / 1048576;
                return String.format("%.1f MB", tmpSize);
            } else if (downloadSize >= 1024) {
                double tmpSize = (double)downloadSize / 1024;
                return String.format("%.1f KB", tmpSize);
            } else {
                return String.format("%d bytes", downloadSize);
            }
        } catch (Exception e) {
            NALog.log(e.getLocalizedMessage());
        }

        return String.format("%d bytes", downloadSize);
    }

    // 업로드 파일 목록 어댑터
    class MyListAdapter extends ArrayAdapter<FileUploadItem> {
		Bitmap bm;
		Drawable d;
		Activity context;
		LayoutInflater mInflater;

		public MyListAdapter(Context context, int resource, ArrayList<FileUploadItem> aitem) {
			super(context, resource, aitem);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			try{
				ViewHolderS holder;
				// A recycled row keeps its ViewHolderS in the view tag, so findViewById runs only
				// when a row is first inflated.
				if (convertView == null) {
					holder = new ViewHolderS();
					mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
					convertView = mInflater.inflate(R.layout.file_down_custom, null);
					holder.relative = (RelativeLayout) convertView.findViewById( R.id.relative);
					holder.img = (ImageView) convertView.findViewById(R.id.image);
					holder.pathT = (TextView) convertView.findViewById(R.id.path);
					holder.date = (TextView) convertView.findViewById(R.id.date);
					holder.size = (TextView) convertView.findViewById(R.id.size);
					holder.state = (TextView) convertView.findViewById(R.id.state);
					
					convertView.setTag(holder);
				}else{
					holder = (ViewHolderS) convertView.getTag();
				}
				
				holder.pathT.setText(mUploadFileList.get(position).PATH);		    
				holder.date.setText("");
				// Shows the size followed by the live percent, e.g. 2048 bytes at 40 gives "2.0 KB
				// (40%)"; PER_UPLOAD is written by the upload progress callback.
				holder.size.setText(printSize(mUploadFileList.get(position).SIZE.longValue()) + " ("+mUploadFileList.get(position).PER_UPLOAD+"%)");
				holder.state.setText(mUploadFileList.get(position).STATE);
		
				// An empty click listener still consumes row taps, and the long-click listener
				// returns false so the long press is not consumed.
				holder.relative.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
						
				holder.relative.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
			} 
			catch(Exception e){
			}
			// Any exception while binding is swallowed and convertView is returned as it stands.
			return convertView;
		}
	}

	public static class ViewHolderS {
		public RelativeLayout relative;
		public TextView pathT;
		public TextView date;
		public TextView size;
		public TextView state;
		public ImageView img;
	}

	// UI 구성을 위해서 사용
	@SuppressLint("HandlerLeak") private final Handler SetDataHandler = new Handler() {
		public void handleMessage(Message msg) {
    		if (msg.what == 1001){
                Log.d(Tag, "handleMessage Const.MSG.UPLOAD_COMPLETE :: ");
    		}
    		adapter.notifyDataSetChanged();
		}
	};

    // 파일 업로드
    private class FileUploadThread extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... paths) {
            String posturl;
            String filepath = paths[0];
            File   upFile   = new File(filepath);

            // Runs on a worker thread; nothing here may touch views directly.
            Log.d(Tag, "uploadFileModuleName " + FileUploader.uploadFileModuleName);

            // GW 버전 7 이상은 moblAppsUpload, 미만은 nfuUpload 사용
            if (PropertyDataStore.getInstance().GwVer >= 7) {
                // The endpoint depends on the stored groupware version: 7 and above uses
                // moblAppsUpload, lower versions nfuUpload, both prefixed with scheme, mobile
                // domain and port.
                posturl = String.format("%s%s%s/ekp/service/file/moblAppsUpload", DataStore.URL.HTTP_TYPE, DataStore.MobileDomain, DataStore.URL.Port);
            } else {
                posturl = String.format("%s%s%s/ekp/nfuUpload", DataStore.URL.HTTP_TYPE, DataStore.MobileDomain, DataStore.URL.Port);
            }

            Log.d(Tag, "FileUploadThread  :: sURL " + posturl);

            // 파일 업로드 처리
            final FileUploader  uploader = new FileUploader(UIUploadProcessList.this, posturl, nowNum);
            // The uploader reports progress with the index it was given, nowNum at creation; the
            // update is posted to the UI thread because it writes the shared list and redraws the
            // ListView.
            uploader.SetOnUploadProcessListener(new OnUploadProcessListener() {
                public void onUploadStatus(final int uploadIndex, final int percent) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mUploadFileList.get(uploadIndex).PER_UPLOAD = percent;
                            mListView.invalidateViews();
                        }
                    });
                }
            });

            // The reply string, or null, is handed to onPostExecute on the UI thread.
            return uploader.sendFile(upFile);
        }

        @Override
        protected void onPostExecute(String sUploadResult) {
            // A null reply is treated as a failed upload: the remaining files are not attempted.
            if(sUploadResult == null) {
                Toast.makeText(UIUploadProcessList.this, R.string.scanimgsave_file_upload_failed, Toast.LENGTH_LONG).show();

                Intent intent = new Intent();
                intent.putExtra("upload_result", "FAIL");
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                ResponseInfo rResult = new ResponseInfo();
                NAXmlParser.parserFileUploadResult(sUploadResult, rResult);

                // Only result code "00" counts as success; any other code, including null, takes
                // the failure branch.
                if ("00".equals(rResult.resultCode)) {
                    mUploadFileList.get(nowNum).STATE = getString(R.string.Upload_SendComplete);
                    Message msg = SetDataHandler.obtainMessage(1001);
                    SetDataHandler.sendMessage(msg);

                    // The first success opens the bracket and later ones add a comma, so two files
                    // give "[r1,r2]" once the closing bracket is appended.
                    if (nowNum == 0) {
                        mUploadFileInfoList.append("[" + sUploadResult);
                    } else {
                        mUploadFileInfoList.append("," + sUploadResult);
                    }

                    // UI처리 - 업로드 완료
                    nowNum++;

                    // 모든 파일이 업로드 된 경우
                    if(nowNum == mUploadFileList.size()) {
                        NALog.log("==============================================");
                        NALog.log("============ UpLoad Complete   ===============");
                        NALog.log("==============================================");

                        mUploadFileInfoList.append("]");
                        Log.d(Tag, "handleMessage Const.MSG.nowNum==arItem.size() " + mUploadFileInfoList.toString());
                        Toast.makeText(UIUploadProcessList.this, getString(R.string.scanimglist_gw_upload_success), Toast.LENGTH_LONG).show();

                        Intent intent = new Intent();
                        intent.putExtra("upload_result", mUploadFileInfoList.toString());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        // Starting the next task from here keeps uploads strictly sequential; each
                        // new task re-reads nowNum in onPreExecute and doInBackground.
                        String url = mUploadFileList.get(nowNum).PATH;
                        mUploadTask = new FileUploadThread();
                        mUploadTask.execute(url);
                    }
                } else {
                    // The server message is stored on the entry and shown, falling back to the
                    // generic failure text when it is empty; remaining files are skipped.
                    mUploadFileList.get(nowNum).STATE = rResult.resultMsg;
                    if (TextUtils.isEmpty(rResult.resultMsg)) {
                        Toast.makeText(UIUploadProcessList.this, R.string.scanimgsave_file_upload_failed, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(UIUploadProcessList.this, rResult.resultMsg, Toast.LENGTH_LONG).show();
                    }

                    Intent intent = new Intent();
                    intent.putExtra("upload_result", "FAIL");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread inside execute(), before doInBackground, so the row shows the
            // sending state as soon as the task starts.
            mUploadFileList.get(nowNum).STATE = getString(R.string.Upload_Sending);
            SetDataHandler.sendEmptyMessage(0);
        }

        @Override
        protected void onCancelled() {
            try{
                Log.d(Tag, "onCancelled");

                finish();
            }catch(Exception e){
                NALog.log(e.getLocalizedMessage());
            }
            super.onCancelled();
        }
    }

    /**
     * Closes the upload screen when the logout broadcast arrives; onDestroy then cancels any
     * running task.
     */
    private BroadcastMessageListener mLogoutReceiver = new BroadcastMessageListener("UILoginLogout",
            BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
        @Override
        public void onReceive(BroadcastMessage message) {
            finish();
        }
    };

    /**
     * Closes the screen on the application-exit broadcast, with the same cancellation path through
     * onDestroy.
     */
    private BroadcastMessageListener mApplicationExitReceiver = new BroadcastMessageListener("ApplicationExit",
            BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
        @Override
        public void onReceive(BroadcastMessage message) {
            finish();
        }
    };
    
}
