/*
 * Holds the signed-in user's departments; the getter returns the live list, so callers change it
 * in place.
 */
package kr.co.cyvotec.naongwscanner.datastore;

import java.util.ArrayList;

/**
 * 로그인 사용자의 부서 목록
 */
public class UserDeptList {
    private ArrayList<UserDepartment> mUserDeptList = new ArrayList<UserDepartment>();

    public ArrayList<UserDepartment> getUserDeptList() {
        return mUserDeptList;
    }
}
