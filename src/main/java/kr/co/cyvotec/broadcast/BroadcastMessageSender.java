package kr.co.cyvotec.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * 메시지를 이 앱 안의 방송으로 보낸다. 이름이 같은 리스너를 가진, 시작된 BroadcastMessageReceiver 가
 * 메인 스레드에서 받는다.
 */
public class BroadcastMessageSender {
    static final String ACTION_PREFIX = "kr.co.cyvotec.broadcast.";

    private Context mContext;

    public BroadcastMessageSender(Context context) {
        mContext = context;
    }

    public void sendMessage(BroadcastMessage message) {
        Intent intent = new Intent(ACTION_PREFIX + message.getName());
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
