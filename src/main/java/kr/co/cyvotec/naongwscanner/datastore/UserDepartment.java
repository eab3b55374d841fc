/*
 * Holds one department of the signed-in user; values are fixed in the constructor, and selectYN is
 * stored exactly as given, without any check.
 */
package kr.co.cyvotec.naongwscanner.datastore;

/**
 * 사용자의 부서 (selectYN 이 "Y" 이면 현재 선택된 부서)
 */
public class UserDepartment {
    private String id;
    private String name;
    private String selectYN;

    public UserDepartment(String id, String name, String selectYN) {
        this.id = id;
        this.name = name;
        this.selectYN = selectYN;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getSelectYN() { return selectYN; }
}
