package com.valrovan.assist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN for the assist SDKs (statistics and advertising services), which are not part of this
 * project. It keeps what AssistSdkManager forwards: each event's name and arguments.
 */
public class AssistSdk {

    public static final List<Object[]> events = new ArrayList<>();

    public void onEvent(String event, Object... args) {
        Object[] entry = Arrays.copyOf(new Object[]{event}, args.length + 1);
        System.arraycopy(args, 0, entry, 1, args.length);
        synchronized (events) {
            events.add(entry);
        }
    }
}
