package kr.co.cyvotec.util;

import android.os.Handler;
import android.os.Looper;

/**
 * AsyncTask 와 같은 모양의 작업. doInBackground 는 새 스레드에서,
 * onPreExecute / onProgressUpdate / onPostExecute / onCancelled 는 메인 스레드에서 실행된다.
 */
public abstract class ThreadedAsyncTask<Params, Progress, Result> {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mCancelled = false;
    private Thread mThread = null;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return mCancelled;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        if (mayInterruptIfRunning && mThread != null) {
            mThread.interrupt();
        }
        return true;
    }

    protected final void publishProgress(final Progress... values) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelled) {
                    onProgressUpdate(values);
                }
            }
        });
    }

    public final ThreadedAsyncTask<Params, Progress, Result> execute(final Params... params) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
                mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Result result = doInBackground(params);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCancelled) {
                                    onCancelled();
                                } else {
                                    onPostExecute(result);
                                }
                            }
                        });
                    }
                });
                mThread.start();
            }
        });
        return this;
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }
}
