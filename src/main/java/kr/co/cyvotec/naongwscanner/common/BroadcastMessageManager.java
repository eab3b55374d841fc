/*
 * Holds one shared context for app-internal messages and one GeneralBroadcastCreator that reads
 * it, so each sender from getMessageSender uses whatever context setBroadcastContext stored last.
 * setBroadcastContext must run before getMessageSender, because the creator hands back the current
 * field value.
 */
package kr.co.cyvotec.naongwscanner.common;

import android.content.Context;

import kr.co.cyvotec.broadcast.BroadcastCreator;
import kr.co.cyvotec.broadcast.BroadcastMessage;

/**
 * 앱 내부 방송. 이름만 가진 일반 메시지(GeneralBroadcastMessage)를 보낸다.
 */
public class BroadcastMessageManager {
    private static BroadcastMessageManager mInstance = null;

    private Context mContext = null;
    private GeneralBroadcastCreator mGeneralBroadcastCreator = new GeneralBroadcastCreator();

    public static synchronized BroadcastMessageManager getInstance() {
        if (mInstance == null) {
            mInstance = new BroadcastMessageManager();
        }
        return mInstance;
    }

    public void setBroadcastContext(Context context) {
        mContext = context;
    }

    public GeneralBroadcastCreator getGeneralBroadcastCreator() {
        return mGeneralBroadcastCreator;
    }

    /**
     * As an inner class, the creator reads the manager's mContext on each call rather than a copy
     * taken at construction.
     */
    public class GeneralBroadcastCreator extends BroadcastCreator {
        @Override
        protected Context getContext() {
            return mContext;
        }

        public class GeneralBroadcastMessage extends BroadcastMessage {
            public GeneralBroadcastMessage(String name) {
                super(name);
            }
        }
    }
}
