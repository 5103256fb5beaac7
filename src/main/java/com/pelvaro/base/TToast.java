/*
 * Shows short on-screen messages through one cached Toast, and logs the text instead when no Toast
 * exists.
 */
package com.pelvaro.base;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public final class TToast {

    private static Toast sToast;

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text, int duration) {
        Toast toast = getToast(context);

        if (toast != null) {
            toast.setDuration(duration);
            toast.setText(String.valueOf(text));
            toast.show();
        } else {
            Log.i("TToast", "toast msg: " + text);
        }
    }

    /**
     * A non-null context replaces the cached Toast with a fresh one on the application context. A
     * null context reuses the cache, which is null after reset() or before any context was given.
     */
    private static Toast getToast(Context context) {
        if (context == null) return sToast;
        return sToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
    }

    public static void reset() {
        sToast = null;
    }
}
