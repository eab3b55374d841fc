package kr.co.cyvotec.broadcast;

/**
 * 이름으로 구분되는 앱 내부 방송 메시지
 */
public class BroadcastMessage {
    private String mName;

    public BroadcastMessage(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
