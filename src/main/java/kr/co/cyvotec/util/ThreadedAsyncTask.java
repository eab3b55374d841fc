/*
 * Runs doInBackground on a new thread for each execute call and posts its result to onPostExecute
 * on the main thread.
 */
package kr.co.cyvotec.util;

import android.os.Handler;
import android.os.Looper;

/**
 * AsyncTask 와 같은 모양의 작업. doInBackground 는 새 스레드에서, onPostExecute 는 메인 스레드에서 실행된다.
 */
public abstract class ThreadedAsyncTask<Params, Progress, Result> {
    /**
     * Bound to the main looper, whichever thread builds the task.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    /**
     * Each call starts its own thread. If doInBackground throws, that thread ends and
     * onPostExecute is not called.
     */
    public final ThreadedAsyncTask<Params, Progress, Result> execute(final Params... params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }).start();
        return this;
    }
}
