package kr.co.cyvotec.broadcast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * 리스너들을 모아 두고, startReceive() 부터 stopReceive() 까지 메시지를 받는다.
 * 메시지는 메인 스레드에서 이름이 같은 리스너에게 전달된다.
 */
public class BroadcastMessageReceiver {
    // 시작된 receiver 목록 (앱 프로세스 안에서만 전달)
    private static final ArrayList<BroadcastMessageReceiver> sStartedReceivers = new ArrayList<BroadcastMessageReceiver>();

    private Context mContext;
    private ArrayList<BroadcastMessageListener> mListeners = new ArrayList<BroadcastMessageListener>();
    private boolean isStarted = false;

    public BroadcastMessageReceiver(Context context) {
        mContext = context;
    }

    public void addListener(BroadcastMessageListener listener) {
        mListeners.add(listener);
    }

    public void startReceive() {
        synchronized (sStartedReceivers) {
            if (!isStarted) {
                isStarted = true;
                sStartedReceivers.add(this);
            }
        }
    }

    public void stopReceive() {
        synchronized (sStartedReceivers) {
            isStarted = false;
            sStartedReceivers.remove(this);
        }
    }

    static void deliver(final BroadcastMessage message) {
        final ArrayList<BroadcastMessageReceiver> receivers;
        synchronized (sStartedReceivers) {
            receivers = new ArrayList<BroadcastMessageReceiver>(sStartedReceivers);
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastMessageReceiver receiver : receivers) {
                    // 보낸 뒤 전달 전에 중지된 receiver 는 받지 않는다.
                    if (!receiver.isStarted) {
                        continue;
                    }
                    for (BroadcastMessageListener listener : new ArrayList<BroadcastMessageListener>(receiver.mListeners)) {
                        if (listener.getName().equals(message.getName())) {
                            listener.onReceive(message);
                        }
                    }
                }
            }
        });
    }
}
