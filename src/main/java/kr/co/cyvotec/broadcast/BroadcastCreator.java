package kr.co.cyvotec.broadcast;

import android.content.Context;

/**
 * 메시지를 만들고 보내는 쪽. getMessageSender() 로 getContext() 의 앱 안에 보낸다.
 */
public abstract class BroadcastCreator {
    protected abstract Context getContext();

    public BroadcastMessageSender getMessageSender() {
        return new BroadcastMessageSender(getContext());
    }
}
