/*
 * Debug writes at debug priority and Detail at verbose priority, so the two kinds of output can be
 * filtered apart by log level.
 */
package com.valrovan.sdk.util;

import android.util.Log;

import java.util.Map;

/**
 * The SDK's log: Debug for the flow, Detail for parameters.
 */
public class LogUtil {

    public static class Debug {
        public static void log(String tag, String msg) {
            Log.d(tag, msg);
        }
    }

    public static class Detail {
        public static void log(String tag, String msg) {
            Log.v(tag, msg);
        }

        /**
         * The map is rendered by its toString, so every key and value is written to the verbose
         * log.
         */
        public static void logParams(String tag, String method, Map<String, String> params) {
            Log.v(tag, method + " " + params);
        }
    }
}
