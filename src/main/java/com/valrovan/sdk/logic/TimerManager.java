/*
 * Keeps one java.util.Timer per key in timers and hands each tick to the main looper through a
 * Handler. startTimer first cancels any timer under the same key, and cancelTimer removes and
 * stops it. Both methods are synchronized on the manager, which guards the map.
 */
package com.valrovan.sdk.logic;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Repeating timers keyed by a name (an order number); the callback runs on the main thread.
 */
public class TimerManager {

    private static TimerManager instance;
    private final Map<String, Timer> timers = new HashMap<>();

    public static synchronized TimerManager getInstance() {
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }

    /**
     * Runs the callback after delay milliseconds, then every period milliseconds, until the timer
     * is cancelled. A timer already running under the key is replaced.
     */
    public synchronized void startTimer(String key, long period, long delay, final TimerCallback callback) {
        cancelTimer(key);
        // Ticks arrive on the Timer's own thread, so each is posted to the main looper. A tick
        // already posted can still run just after cancelTimer.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each timer gets its own daemon thread. For example, delay 0 and period 3000 calls back
        // at once, then every 3 seconds. Timer.schedule throws for a negative delay or a period
        // that is not above 0.
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.schedule();
                    }
                });
            }
        }, delay, period);
        timers.put(key, timer);
    }

    public synchronized void cancelTimer(String key) {
        Timer timer = timers.remove(key);
        if (timer != null) {
            timer.cancel();
        }
    }

    public interface TimerCallback {
        void schedule();
    }
}
