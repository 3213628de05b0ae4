/*
 * Runs one shared countdown on the thread pool and reports counted seconds to an
 * UploadOnlineManager.TickListener each time a period of remainingTimeSeconds completes. start
 * creates the only instance. pause and resume flip a flag the worker reads once per second, and
 * stop flags cancellation and clears the instance so a later start can create a new one. Ticks
 * reach the listener on the main thread through publishProgress and onPostExecute.
 */
package com.valrovan.sdk.logic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;

public class CountdownTask extends AsyncTask<Long, Long, Long> {

    /**
     * Null means no countdown exists; start does nothing while this is non-null.
     */
    private static CountdownTask instance = null;

    private UploadOnlineManager.TickListener listener;
    private long remainingSeconds;
    private boolean paused = false;
    private boolean cancelled = false;
    private Activity activity;

    @SuppressLint("NewApi")
    public static void start(Activity activity, long remainingTimeSeconds, UploadOnlineManager.TickListener uiListener){
        if(instance == null){
            instance = new CountdownTask();
            instance.paused = false;
            instance.cancelled = false;
            instance.listener = uiListener;
            instance.activity = activity;
            try {
                if(uiListener != null)
                    uiListener.onTick(1);
                instance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, remainingTimeSeconds);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void pause() {
        if(instance != null) {
            instance.paused = true;
        }
    }

    public static void resume() {
        if(instance != null) {
            instance.paused = false;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if(listener != null) {
            listener.onTick(values[0]);
        }
    }

    public static void stop() {
        if(instance != null) {
            instance.cancelled = true;
        }
        instance = null;
    }

    @Override
    protected Long doInBackground(Long... longs) {
        remainingSeconds = longs[0];
        // The outer loop never ends by itself: with 60 seconds, the listener receives 60 after
        // every 60 unpaused seconds until stop is called.
        while(true) {
            long secondsLeft = remainingSeconds;
            long totalSeconds = 0;
            while(secondsLeft > 0) {
                try {
                    // 1000为1秒
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A paused second still sleeps but is not counted, so pausing stretches the
                // current period rather than resetting it.
                if(paused && !cancelled) {
                    continue;
                }
                if(cancelled) {
                    // After cancellation the task returns the seconds counted so far in the
                    // current period, and onPostExecute delivers that number.
                    return totalSeconds;
                }
                totalSeconds += 1;
                secondsLeft -= 1;
            }
            // onProgressUpdate 在主线程中执行
            publishProgress(totalSeconds);
        }
    }

    @Override
    protected void onPostExecute(Long seconds) {
        if(listener != null){
            listener.onTick(seconds);
        }
    }
}
