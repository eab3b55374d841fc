/*
 * Abstract receiver callback matched by name: BroadcastMessageReceiver calls onReceive only for
 * messages whose name equals getName.
 */
package kr.co.cyvotec.broadcast;

/**
 * 이름이 같은 메시지를 받는 리스너
 */
public abstract class BroadcastMessageListener {
    private String mName;

    public BroadcastMessageListener(String name, BroadcastCreator creator) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public abstract void onReceive(BroadcastMessage message);
}
