/*
 * Read-only holder for one affiliate. As NAXmlParser fills it, the domain is null when the server
 * sent none, and the other fields hold attribute text, empty when the attribute is absent.
 */
package kr.co.cyvotec.naongwscanner.datastore;

/**
 * 계열사(회사) 정보
 */
public class AffiliatesDept {
    private String deptId;
    private String deptName;
    private String cmpId;
    private String additionText;
    private String additionlDomain;

    public AffiliatesDept(String deptId, String deptName, String cmpId, String additionText, String additionlDomain) {
        this.deptId = deptId;
        this.deptName = deptName;
        this.cmpId = cmpId;
        this.additionText = additionText;
        this.additionlDomain = additionlDomain;
    }

    public String getDeptId() { return deptId; }
    public String getDeptName() { return deptName; }
    public String getCmpId() { return cmpId; }
    public String getAdditionText() { return additionText; }
    public String getAdditionlDomain() { return additionlDomain; }
}
