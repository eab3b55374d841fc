package kr.co.cyvotec.broadcast;

/**
 * 메시지를 시작된 모든 BroadcastMessageReceiver 에 보낸다. 받는 쪽은 메인 스레드에서 처리한다.
 */
public class BroadcastMessageSender {
    public void sendMessage(BroadcastMessage message) {
        BroadcastMessageReceiver.deliver(message);
    }
}
