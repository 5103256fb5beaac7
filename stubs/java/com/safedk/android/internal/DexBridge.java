/*
 * Hook for the application's onCreate.
 */
package com.safedk.android.internal;

import android.app.Application;

/**
 * Stand-in for the SafeDK ad-monitoring SDK's hook into the application's onCreate; it does nothing.
 */
public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
