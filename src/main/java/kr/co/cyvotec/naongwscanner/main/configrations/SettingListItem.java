package kr.co.cyvotec.naongwscanner.main.configrations;

/**
 * 설정 목록의 한 줄. id 0 은 구분 제목, 그 밖의 줄은 선택 단추를 가진다.
 */
public class SettingListItem
{
	private int itemId;
	private String title;
	private boolean checked;
	private String editTextValue;

	public int getItemId() { return itemId; }
	public void setItemId(int itemId) { this.itemId = itemId; }

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }

	public String getEditTextValue() { return editTextValue; }
	public void setEditTextValue(String editTextValue) { this.editTextValue = editTextValue; }
}
