/*
 * Binds ScanImageListItem entries to rows showing title, creation time and a thumbnail loaded from
 * the path ScanImageManager gives. Decoded thumbnails are cached per path in imageMap until
 * bitmapRecycle frees them. setEditable switches rows between a checkbox and a next marker and
 * clears every item's isChecked flag. Checkbox clicks write back to the item and notify
 * CheckedListener, which can read getCheckedCount.
 */
package kr.co.cyvotec.naongwscanner.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.cyvotec.naongwscanner.R;
import kr.co.cyvotec.naongwscanner.common.ImageUtil;
import kr.co.cyvotec.naongwscanner.database.ScanImageListItem;
import kr.co.cyvotec.naongwscanner.database.ScanImageManager;
import kr.co.cyvotec.util.Util;

public class ScanImageListAdapter extends ArrayAdapter<ScanImageListItem>  {

    static final String Tag = "ChatUserListAdapter";
    private Activity mContext;
    private List<ScanImageListItem> mArrayList;
    /**
     * Only stored and returned through its accessors here; starts at 10000.
     */
    private int mClickIdx = 10000;
    private boolean mIsEditable = false;
	/**
	 * Thumbnail cache keyed by file path; entries are added on first display and never removed
	 * here.
	 */
	Map<String, Bitmap> imageMap;
    interface CheckedListener {
        void onChanged();
    }
    CheckedListener checkedListener;
    public ScanImageListAdapter(Activity context, int textviewId, List<ScanImageListItem> list, CheckedListener listener) {
        super(context, textviewId, list);
        imageMap = new HashMap<String, Bitmap>();
        mContext = context;
        mArrayList = list;
        checkedListener = listener;
    }
    
    public int getmClickIdx() {
        return mClickIdx;
    }

    public void setmClickIdx(int mClickIdx) {
        this.mClickIdx = mClickIdx;
    }
    
    /**
     * Call only once no row still draws these bitmaps, since a recycled Bitmap cannot be drawn
     * again.
     */
    public void bitmapRecycle() {
		if(imageMap!=null && !imageMap.isEmpty()) {
			for(String key: imageMap.keySet()) {
				Bitmap bitmap = imageMap.get(key);
				if(bitmap != null) {
			        bitmap.recycle();
				}
			}
		}
		
		System.gc();
	}
    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {

        // Reuses a recycled row when possible, so every view state below must be set on each bind
        // rather than assumed.
        ViewGroup viewgroup = getViewGroup(convertView, parent);
        final CheckBox chk_list_check = (CheckBox)viewgroup.findViewById(R.id.chk_list_check);
        TextView text_1 = (TextView)viewgroup.findViewById(R.id.txt_file_info_1);
        TextView text_2 = (TextView)viewgroup.findViewById(R.id.txt_file_info_2);
        ImageView list_img = (ImageView)viewgroup.findViewById(R.id.img_thumnail);
        final ScanImageListItem listItem = mArrayList.get(position);
        text_1.setText(listItem.title);
        text_2.setText(listItem.getCreateDateTime());

        if(list_img != null) {
        	String ImageFilePath = ScanImageManager.getInstance().getSaveThumnailImageFilePath(listItem);
			if(Util.IsFileExist(mContext, ImageFilePath)) {
				Bitmap img = imageMap.get(ImageFilePath);
				// On a cache miss the file is decoded once and stored, so scrolling back to the
				// row reuses the same Bitmap.
				if(img==null) {
					Bitmap bitmap = ImageUtil.loadBitmap(ImageFilePath);
			        list_img.setImageBitmap(bitmap);
			        imageMap.put(ImageFilePath, bitmap);
		        }
				else {
					list_img.setImageBitmap(img);
				}
			}
			else {
				// Missing files fall back to a bundled image; nothing is cached for them, so the
				// existence check repeats on each bind.
				list_img.setImageResource(R.drawable.list_no_img);
			}
        }

        chk_list_check.setFocusable(true);

        if(mIsEditable) {
            viewgroup.findViewById(R.id.LLCheckBox).setVisibility(View.VISIBLE);
            viewgroup.findViewById(R.id.LLNext).setVisibility(View.GONE);
            // Both branches are needed because a recycled row keeps the previous item's check
            // state.
            if(listItem.isChecked) {
                chk_list_check.setChecked(true);
            }
            else {
                chk_list_check.setChecked(false);
            }

            // Re-attached on every bind so the click updates the item now at this position, not
            // the one the row showed earlier.
            chk_list_check.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    listItem.isChecked = chk_list_check.isChecked();
                    if(checkedListener != null) {
                        checkedListener.onChanged();
                    }
                }
            });
        }
        else {
            viewgroup.findViewById(R.id.LLCheckBox).setVisibility(View.GONE);
            viewgroup.findViewById(R.id.LLNext).setVisibility(View.VISIBLE);
        }

        return viewgroup;
    }

    /**
     * Any ViewGroup convertView is reused as is; otherwise a new row is inflated with no parent
     * attached.
     */
    private ViewGroup getViewGroup(View converView, ViewGroup parent) {
        if (converView instanceof ViewGroup) {
            return (ViewGroup)converView;
        }
        
        return (ViewGroup)LayoutInflater.from(parent.getContext()).inflate( R.layout.scan_image_list_item, null);
    }

    /**
     * Clears every check on both entering and leaving edit mode, so getCheckedCount returns 0
     * right after a switch.
     */
    public void setEditable(boolean isEditable) {
        if(mArrayList ==  null)
            return;

        mIsEditable = isEditable;
        for(int i = 0 ;i < mArrayList.size() ; i++) {
            mArrayList.get(i).isChecked =false;
        }

    }
    public int getCheckedCount() {
        if(mArrayList ==  null)
            return 0;

        int count = 0;
        for(int i = 0 ;i < mArrayList.size() ; i++) {
            if(mArrayList.get(i).isChecked)
                count++;
        }

        return count;
    }
}
