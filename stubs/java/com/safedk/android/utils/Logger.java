/*
 * Single debug logging entry point.
 */
package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for the SafeDK SDK's logger: writes debug lines under the tag "SafeDK".
 */
public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
