/*
 * Draws the department rows from the caller's list, held by reference. The radio only reflects
 * each item's isSelectyn and has no listener here, so changing the selection means calling
 * setSelectyn on the items and then notifyDataSetChanged.
 */
package kr.co.cyvotec.naongwscanner.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.cyvotec.naongwscanner.R;

/**
 * Rows of the department screen: the department name and a radio mark for the selected one.
 */
public class UIConfigDeptInfoAdapter extends BaseAdapter {
	private ArrayList<UIConfigDeptListItem> mArrayList;

	public UIConfigDeptInfoAdapter(ArrayList<UIConfigDeptListItem> list) {
		mArrayList = list;
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public UIConfigDeptListItem getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused rows get both the name and the radio reset on every bind.
		if (convertView == null)
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_config_dept_list_item, parent, false);

		UIConfigDeptListItem item = mArrayList.get(position);
		((TextView) convertView.findViewById(R.id.txt_dept_item_name)).setText(item.getName());
		((RadioButton) convertView.findViewById(R.id.rdo_dept_item_select)).setChecked(item.isSelectyn());
		return convertView;
	}
}
