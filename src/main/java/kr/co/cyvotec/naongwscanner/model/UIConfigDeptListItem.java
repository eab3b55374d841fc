package kr.co.cyvotec.naongwscanner.model;

/**
 * One row of the department screen: the department's id and name, and whether it is the chosen one.
 */
public class UIConfigDeptListItem {
	private String id;
	private String name;
	private boolean selectyn;

	public UIConfigDeptListItem(String id, String name, boolean selectyn) {
		this.id = id;
		this.name = name;
		this.selectyn = selectyn;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSelectyn() {
		return selectyn;
	}

	public void setSelectyn(boolean selectyn) {
		this.selectyn = selectyn;
	}
}
