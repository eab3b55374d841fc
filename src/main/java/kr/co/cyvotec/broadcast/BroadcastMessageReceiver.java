/*
 * Turns Android broadcasts back into named messages. startReceive builds one IntentFilter from the
 * listeners added so far and registers a single BroadcastReceiver. For each intent it strips the
 * sender's action prefix to rebuild the message name, then hands the message to each listener with
 * that name. stopReceive unregisters, and the isStarted flag makes repeated start or stop calls do
 * nothing.
 */
package kr.co.cyvotec.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;

/**
 * 리스너들을 모아 두고, startReceive() 부터 stopReceive() 까지 메시지를 받는다.
 * 메시지는 메인 스레드에서 이름이 같은 리스너에게 전달된다.
 */
public class BroadcastMessageReceiver {
    private Context mContext;
    private ArrayList<BroadcastMessageListener> mListeners = new ArrayList<BroadcastMessageListener>();
    private boolean isStarted = false;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastMessage message = new BroadcastMessage(intent.getAction().substring(BroadcastMessageSender.ACTION_PREFIX.length()));
            // Iterating a copy lets a listener add listeners during onReceive without a
            // ConcurrentModificationException.
            for (BroadcastMessageListener listener : new ArrayList<BroadcastMessageListener>(mListeners)) {
                if (listener.getName().equals(message.getName())) {
                    listener.onReceive(message);
                }
            }
        }
    };

    public BroadcastMessageReceiver(Context context) {
        mContext = context;
    }

    public void addListener(BroadcastMessageListener listener) {
        mListeners.add(listener);
    }

    public void startReceive() {
        if (isStarted) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        // The filter is fixed at registration, so listeners added after startReceive get nothing
        // until the next stopReceive and startReceive.
        for (BroadcastMessageListener listener : mListeners) {
            filter.addAction(BroadcastMessageSender.ACTION_PREFIX + listener.getName());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a receiver must declare its export state; not exported means broadcasts
            // from other apps never reach it.
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        isStarted = true;
    }

    public void stopReceive() {
        if (isStarted) {
            isStarted = false;
            mContext.unregisterReceiver(mReceiver);
        }
    }
}
