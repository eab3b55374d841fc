package kr.co.cyvotec.broadcast;

/**
 * 메시지를 만들고 보내는 쪽. getMessageSender() 로 보낸다.
 */
public abstract class BroadcastCreator {
    private BroadcastMessageSender mSender = new BroadcastMessageSender();

    public BroadcastMessageSender getMessageSender() {
        return mSender;
    }
}
