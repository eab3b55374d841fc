/*
 * Shows a login settings list built from a string array resource, where two radio rows choose a
 * plain or SSL connection and the SSL row also holds an editable port. At startup, the checked row
 * and the port shown are read from PropertyDataStore. Radio clicks write the SSL flag and port
 * back and call DataStore.URL.UpdateUrl so the stored URL follows the choice. A text watcher,
 * attached once the list has laid out its rows, stores each edited port while SSL is on. The
 * top-left button and the back key both close the screen with a push-down animation.
 */
package kr.co.cyvotec.naongwscanner.main.configrations;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvotec.framework.view.CTopNavigationBar;

import java.util.ArrayList;

import kr.co.cyvotec.naongwscanner.R;
import kr.co.cyvotec.naongwscanner.datastore.DataStore;
import kr.co.cyvotec.naongwscanner.datastore.PropertyDataStore;
import kr.co.cyvotec.naongwscanner.main.BaseActivity;

public class LoginSettingActivity extends BaseActivity implements View.OnClickListener
{
	private ListView mSettingListView;
	public static final String Tag = "LoginSettingActivity";
	private SettingAdapter mSettingAdapter;
	/**
	 * Row positions carry meaning: index 1 is the plain-connection row and index 2 the SSL row, as
	 * onCreate and onClick read them.
	 */
	ArrayList<SettingListItem> settingArrayList;

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.ui_login_setting);	

		final CTopNavigationBar topNavigationBar = (CTopNavigationBar) findViewById(R.id.cTopNavigationBar1);
		topNavigationBar.setTitle(getString(R.string.Login_Settings));
		topNavigationBar.setLeftVisibility(View.VISIBLE);
		topNavigationBar.setRightVisibility(View.INVISIBLE);
		topNavigationBar.setLeftImageResource(R.drawable.btn_top_prev);
		topNavigationBar.setButtonOnClickListener(this);

		mSettingListView = (ListView) mActivity.findViewById(R.id.setting_list);

		String array[] = mActivity.getResources().getStringArray(R.array.login_setting_list);

		settingArrayList = new ArrayList<SettingListItem>(array.length);

		// 각 항목은 "id:제목" 형식
		for(int i=0;i<array.length;i++)
		{
			// An entry "7:Title" gives id 7 and title "Title". Entries without a colon are
			// skipped, and for "7:a:b" only "a" becomes the title. A non-numeric id makes
			// Integer.valueOf throw.
			String[] strArr = array[i].split(":");
			if(strArr != null && strArr.length >= 2)
			{
				addSettingItem(Integer.valueOf(strArr[0]), strArr[1]);
			}
		}

		// In both branches the SSL row shows the stored port; only which radio row is checked
		// differs.
		String sPort = PropertyDataStore.getInstance().getSslPort();
		if (PropertyDataStore.getInstance().isSslSupport())
		{
			settingArrayList.get(1).setChecked(false);
			settingArrayList.get(2).setChecked(true);
			settingArrayList.get(2).setEditTextValue(sPort);
		} else
		{
			settingArrayList.get(1).setChecked(true);
			settingArrayList.get(2).setChecked(false);
			settingArrayList.get(2).setEditTextValue(sPort);
		}

		mSettingAdapter = new SettingAdapter(mActivity, settingArrayList);
		mSettingAdapter.setOnClickListener(this);

		mSettingListView.setAdapter(mSettingAdapter);
		mSettingAdapter.notifyDataSetChanged();

		// Posting defers the lookup until the ListView has created its row views. getChildAt
		// counts the visible children, so index 2 is the third row on screen.
		mSettingListView.post(new Runnable() {
			@Override
			public void run() {
				final EditText editSslPort = (EditText) mSettingListView.getChildAt(2).findViewById(R.id.edittext);

				editSslPort.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// While SSL is off, edits are ignored and nothing is stored.
						if (!PropertyDataStore.getInstance().isSslSupport())
							return;

						String sPort = null;
						// An emptied box stores "443"; otherwise the text left in the box.
						if (s.length() == 0) {
							sPort = "443";
						} else {
							sPort = s.toString();
							// Ports above 65535, and text that is no port number, are refused. The
							// stored port is written back, which fires this listener again, and the
							// cursor goes to the end.
							if (!sPort.matches("\\d{1,5}") || Integer.valueOf(sPort) > 65535) {
								String Temp = PropertyDataStore.getInstance().getSslPort();
								editSslPort.setText(Temp);
								editSslPort.setSelection(Temp.length());
								return;
							}
						}

						PropertyDataStore.getInstance().setSslPort(sPort);
						DataStore.URL.UpdateUrl();
					}
				});
			}
		});
	}

	/**
	 * Appends an unchecked item, so the order of calls sets each item's index in settingArrayList.
	 */
	public void addSettingItem(int id, String title)
	{
		SettingListItem settingItem = new SettingListItem();
		settingItem.setTitle(title);
		settingItem.setItemId(id);
		settingItem.setChecked(false);

		settingArrayList.add(settingItem);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView parent, View v, int position, long id)
		{
			Log.d(Tag, position + " ");

			mSettingAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Every close path, including the back key and the top-left button, goes through here, so the
	 * same animation plays.
	 */
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);       //Animation 설정
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(Tag, "onActivityResult requestCode " + requestCode  + " resultCode " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
			case R.id.btn_top_left:
				finish();
				break;

			case R.id.btn_radio:
				// The radio button's tag holds its row position as text, for example "2" becomes
				// 2.
				int position = Integer.valueOf(v.getTag().toString());
				Log.d(Tag, "onClick position : " + position);

				switch(position) {
					// Plain connection chosen: the stored port is cleared to null before the URL
					// is rebuilt, and the adapter redraws both rows.
					case 1:
						SettingListItem Item = settingArrayList.get(1);
						Item.setChecked(true);
						Item.setEditTextValue("");
						Item = settingArrayList.get(2);
						Item.setChecked(false);

						PropertyDataStore.getInstance().setSslSupport(false);
						PropertyDataStore.getInstance().setSslPort(null);

						DataStore.URL.UpdateUrl();
						mSettingAdapter.notifyDataSetChanged();
						break;

					case 2:
						Item = settingArrayList.get(1);
						Item.setChecked(false);
						Item.setEditTextValue("");

						Item = settingArrayList.get(2);
						Item.setChecked(true);

						String sPort = PropertyDataStore.getInstance().getSslPort();
						// A null or empty stored port falls back to "443". That value is also
						// saved, so later reads and the URL use it.
						if(sPort==null||sPort.equals("")) {
							sPort = "443";
						}

						Item.setEditTextValue(sPort);
						PropertyDataStore.getInstance().setSslSupport(true);
						PropertyDataStore.getInstance().setSslPort(sPort);

						DataStore.URL.UpdateUrl();
						mSettingAdapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
				break;
		}
	}

	/**
	 * Sends the back key through finish so the close animation also plays here.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

}
