/*
 * Draws SettingListItem rows from the caller's list, held by reference, so the caller can change
 * items and call notifyDataSetChanged. Rows are recycled, so every call resets visibility, checked
 * state, enabled state, tag, listener and text.
 */
package kr.co.cyvotec.naongwscanner.main.configrations;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.cyvotec.naongwscanner.R;

/**
 * 로그인 설정 목록. id 0 줄은 구분 제목, 다른 줄은 btn_radio (tag = 위치) 를 가지며
 * id 2 (SSL) 줄은 포트를 넣는 edittext 를 보인다. 단추 클릭은 setOnClickListener 의 리스너로 간다.
 */
public class SettingAdapter extends BaseAdapter
{
	/**
	 * Row ids with special layouts; any other id is a plain radio row.
	 */
	private static final int ITEM_ID_TITLE = 0;
	private static final int ITEM_ID_SSL = 2;

	private Activity mActivity;
	private ArrayList<SettingListItem> mList;
	private View.OnClickListener mOnClickListener;

	public SettingAdapter(Activity activity, ArrayList<SettingListItem> list)
	{
		mActivity = activity;
		mList = list;
	}

	public void setOnClickListener(View.OnClickListener listener)
	{
		mOnClickListener = listener;
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A reused row still carries the previous row's widget state, which is why everything
		// below is set on every call.
		if (convertView == null)
			convertView = mActivity.getLayoutInflater().inflate(R.layout.login_setting_list_item, parent, false);

		SettingListItem item = mList.get(position);

		TextView title = (TextView) convertView.findViewById(R.id.setting_item_title);
		RadioButton radio = (RadioButton) convertView.findViewById(R.id.btn_radio);
		EditText edit = (EditText) convertView.findViewById(R.id.edittext);

		title.setText(item.getTitle());

		boolean isTitle = item.getItemId() == ITEM_ID_TITLE;
		radio.setVisibility(isTitle ? View.GONE : View.VISIBLE);
		radio.setChecked(item.isChecked());
		// The tag is the row position as a String; for example, the third row carries "2", and the
		// listener must parse it back to find the item.
		radio.setTag(String.valueOf(position));
		// One shared listener serves all radios, set again on every bind because views are reused.
		radio.setOnClickListener(mOnClickListener);

		edit.setVisibility(item.getItemId() == ITEM_ID_SSL ? View.VISIBLE : View.GONE);
		// The port field can be edited only while its row's radio is checked.
		edit.setEnabled(item.isChecked());
		String value = item.getEditTextValue() == null ? "" : item.getEditTextValue();
		// 같은 값을 다시 넣으면 커서와 입력 감시가 흔들리므로 다를 때만 넣는다.
		if (!value.equals(edit.getText().toString()))
			edit.setText(value);

		return convertView;
	}
}
