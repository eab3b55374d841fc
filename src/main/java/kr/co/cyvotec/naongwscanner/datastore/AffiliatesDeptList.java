/*
 * Mutable affiliate list with lookup by id; getAffiliatesDeptList returns the live list, so
 * entries added through it are what findAffiliatesDept searches.
 */
package kr.co.cyvotec.naongwscanner.datastore;

import java.util.ArrayList;

/**
 * 서버에서 받은 계열사 목록
 */
public class AffiliatesDeptList {
    private ArrayList<AffiliatesDept> mAffiliatesDeptList = new ArrayList<AffiliatesDept>();

    public ArrayList<AffiliatesDept> getAffiliatesDeptList() {
        return mAffiliatesDeptList;
    }

    public int size() {
        return mAffiliatesDeptList.size();
    }

    public void removeAll() {
        mAffiliatesDeptList.clear();
    }

    // 계열사 ID 로 찾는다. 없으면 null.
    public AffiliatesDept findAffiliatesDept(String deptId) {
        if (deptId == null) {
            return null;
        }
        for (AffiliatesDept dept : mAffiliatesDeptList) {
            // The first match wins if ids repeat, and calling equals on deptId avoids a null
            // pointer when an entry's id is null.
            if (deptId.equals(dept.getDeptId())) {
                return dept;
            }
        }
        return null;
    }
}
