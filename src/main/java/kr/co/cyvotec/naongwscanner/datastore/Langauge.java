/*
 * Read-only pair of a language code and display name, built from a lang element's attributes.
 */
package kr.co.cyvotec.naongwscanner.datastore;

/**
 * 서버가 지원하는 언어 (코드, 이름)
 */
public class Langauge {
    private String code;
    private String name;

    public Langauge(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() { return code; }
    public String getName() { return name; }
}
