/*
 * All activities share one static flag, and only saveMultiWindowMode sets it.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's MultiWindowSupport: resizable windows are allowed while the activity is in
 * multi-window mode, and the mode saved on pause tells whether it has since been switched on.
 */
public class MultiWindowSupport {
    private static boolean savedMultiWindowMode;

    public static boolean getAllowResizableWindow(Activity activity) {
        return activity.isInMultiWindowMode();
    }

    public static void saveMultiWindowMode(Activity activity) {
        savedMultiWindowMode = activity.isInMultiWindowMode();
    }

    public static boolean isMultiWindowModeChangedToTrue(Activity activity) {
        return !savedMultiWindowMode && activity.isInMultiWindowMode();
    }
}
