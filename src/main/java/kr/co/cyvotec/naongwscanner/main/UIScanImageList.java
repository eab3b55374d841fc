/*
 * Lists scanned images from the shared ScanImageManager and lets the user open, check, delete,
 * search, add and upload them. The manager does the loading, searching and deleting and announces
 * results through general broadcasts. The listeners registered in onCreate answer each broadcast
 * by copying the manager's list into mScanImageList, which is the list the adapter shows. Gallery,
 * camera and upload actions all go through one FileUploadManager, and onActivityResult routes each
 * accepted result back to it by request code. Logout and application-exit broadcasts close the
 * screen.
 */
package kr.co.cyvotec.naongwscanner.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kr.co.cyvotec.broadcast.BroadcastMessage;
import kr.co.cyvotec.broadcast.BroadcastMessageListener;
import kr.co.cyvotec.broadcast.BroadcastMessageReceiver;
import kr.co.cyvotec.naongwscanner.R;
import kr.co.cyvotec.naongwscanner.common.BroadcastMessageManager;
import kr.co.cyvotec.naongwscanner.common.NALog;
import kr.co.cyvotec.naongwscanner.database.ScanImageListItem;
import kr.co.cyvotec.naongwscanner.database.ScanImageManager;
import kr.co.cyvotec.naongwscanner.datastore.DataStore;
import kr.co.cyvotec.naongwscanner.upload.FileUploadManager;

//스캔 이미지 목록화면
public class UIScanImageList extends BaseActivity implements View.OnClickListener {

	/**
	 * The three codes are case labels in onActivityResult, so they must be compile-time constants
	 * with distinct values.
	 */
	public static final int REQ_TAKE_PICTURE = UIScanImageCreator.TAKE_IMAGE;
	public static final int REQ_TAKE_CAMERA = UIScanImageCreator.TAKE_CAMERA;
	public static final int REQ_UPLOAD_GROUPWARE = 1002;

	ListView mListView;
	ScanImageListAdapter mAdapter;
	// 관리자의 목록은 백그라운드에서 바뀌므로 어댑터에는 방송을 받을 때마다 복사본을 준다.
	List<ScanImageListItem> mScanImageList = new ArrayList<ScanImageListItem>();
	EditText mEditSearch;
	Button mBtnEdit;
	Button mBtnCheckAll;
	Button mBtnDelete;
	boolean mIsEditMode = false;

	// 결과는 takeCamera 를 부른 같은 인스턴스로 넘겨야 한다.
	FileUploadManager mFileUploadManager;

	/**
	 * Bound to this activity; listeners are added in onCreate and receiving stops in onDestroy.
	 */
	private BroadcastMessageReceiver mMessageReceiver = new BroadcastMessageReceiver(this);
	/**
	 * Any logout closes this screen.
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
	// 저장화면이 끝나면 DB 를 다시 읽는다.
	private BroadcastMessageListener mEditModeCompleteReceiver = new BroadcastMessageListener("EditModeCompleteReceiver", BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
		@Override
		public void onReceive(BroadcastMessage bMsg) {
			ScanImageManager.getInstance().requestReloadItems();
		}
	};
	// 다시 읽기와 검색 모두 DBReloadReceiver 로 온다.
	private BroadcastMessageListener mDBReloadReceiver = new BroadcastMessageListener("DBReloadReceiver", BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
		@Override
		public void onReceive(BroadcastMessage bMsg) {
			refreshList();
		}
	};
	/**
	 * After a delete, the list is copied again from the manager.
	 */
	private BroadcastMessageListener mDBDeleteReceiver = new BroadcastMessageListener("DBDeleteReceiver", BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
		@Override
		public void onReceive(BroadcastMessage bMsg) {
			refreshList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NALog.log("UIScanImageList  onCreate---------");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DataStore.getLangaugeList().setLocale(getBaseContext(), 0);
		setContentView(R.layout.ui_scan_image_list);

		mFileUploadManager = new FileUploadManager(this);

		mEditSearch = (EditText) findViewById(R.id.edit_search);
		mBtnEdit = (Button) findViewById(R.id.btn_edit);
		mBtnCheckAll = (Button) findViewById(R.id.btn_check_all);
		mBtnDelete = (Button) findViewById(R.id.btn_delete);

		mBtnEdit.setOnClickListener(this);
		mBtnCheckAll.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.btn_gallery).setOnClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_upload).setOnClickListener(this);
		findViewById(R.id.btn_config).setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.list_scan_image);
		// The adapter is given mScanImageList itself, so refreshList changes it in place and only
		// needs notifyDataSetChanged.
		mAdapter = new ScanImageListAdapter(this, R.layout.scan_image_list_item, mScanImageList, null);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 편집모드에서는 체크박스로만 선택한다.
				if (mIsEditMode) return;
				// position indexes the same list the adapter draws, so the tapped row and item
				// match.
				ScanImageListItem item = mScanImageList.get(position);
				// The mode and item are put on the singleton before the creator screen starts,
				// because that screen takes them from there.
				ScanImageManager.getInstance().setScanMode(ScanImageManager.SCAN_MODE_MODIFY_IMAGE);
				ScanImageManager.getInstance().setScanImageListItemTemp(item);
				startActivity(new Intent(mActivity, UIScanImageCreator.class));
			}
		});

		mMessageReceiver.addListener(mLogoutReceiver);
		mMessageReceiver.addListener(mApplicationExitReceiver);
		mMessageReceiver.addListener(mEditModeCompleteReceiver);
		mMessageReceiver.addListener(mDBReloadReceiver);
		mMessageReceiver.addListener(mDBDeleteReceiver);
		// Receiving starts before the first reload is requested, so the reload broadcast that
		// carries the result is heard.
		mMessageReceiver.startReceive();

		ScanImageManager.getInstance().requestReloadItems();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit:
			setEditMode(!mIsEditMode);
			break;
		case R.id.btn_check_all:
			// If every item is checked, all are unchecked; otherwise all are checked. For example,
			// with 3 of 5 checked, toggleItem(true) checks all 5.
			ScanImageManager.getInstance().toggleItem(!ScanImageManager.getInstance().isCheckedItemAll());
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_delete:
			// The delete request is sent only when at least one row is checked; the list then
			// refreshes through DBDeleteReceiver.
			if (mAdapter.getCheckedCount() > 0)
				ScanImageManager.getInstance().requestDeleteItems();
			break;
		case R.id.btn_search:
			// 검색은 목록에 더하기만 하므로 먼저 비운다.
			ScanImageManager.getInstance().removeAllScanImageListItem();
			// Shows the emptied list at once while the search runs; results arrive through
			// DBReloadReceiver.
			refreshList();
			ScanImageManager.getInstance().requestSearchItem(mEditSearch.getText().toString());
			break;
		case R.id.btn_gallery:
			mFileUploadManager.takePicture(REQ_TAKE_PICTURE);
			break;
		case R.id.btn_camera:
			mFileUploadManager.takeCamera(REQ_TAKE_CAMERA);
			break;
		case R.id.btn_upload:
			mFileUploadManager.uploadGroupware(REQ_UPLOAD_GROUPWARE);
			break;
		case R.id.btn_config:
			startActivity(new Intent(mActivity, UIConfig.class));
			break;
		}
	}

	/**
	 * Replaces the adapter's contents with a copy of the manager's current list.
	 */
	private void refreshList() {
		mScanImageList.clear();
		mScanImageList.addAll(ScanImageManager.getInstance().getScanImageList());
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Edit mode makes rows checkable, relabels the edit button and shows check-all and delete;
	 * leaving it hides them again.
	 */
	private void setEditMode(boolean isEditMode) {
		mIsEditMode = isEditMode;
		mAdapter.setEditable(isEditMode);
		mBtnEdit.setText(isEditMode ? R.string.scanlist_edit_done : R.string.scanlist_edit);
		mBtnCheckAll.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		mBtnDelete.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 취소된 결과는 무시한다.
		if (resultCode != RESULT_OK) return;

		switch (requestCode) {
		case REQ_TAKE_PICTURE:
			mFileUploadManager.processTakePicture(requestCode, resultCode, data);
			break;
		case REQ_TAKE_CAMERA:
			mFileUploadManager.processTakeCamera(requestCode, resultCode, data);
			break;
		case REQ_UPLOAD_GROUPWARE:
			mFileUploadManager.processUploadGroupware(data);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stopping here keeps later broadcasts from refreshing or finishing a destroyed screen.
		if (mMessageReceiver != null) mMessageReceiver.stopReceive();
		if (mAdapter != null) mAdapter.bitmapRecycle();
	}
}
