package com.google.android.gms.games;

import android.content.Context;

/**
 * Stand-in for the Play Games Services v2 SDK's entry point; there is nothing to set up.
 */
public class PlayGamesSdk {
    /**
     * Empty here, where the SDK's initialize sets up Play Games.
     */
    public static void initialize(Context context) {
    }
}
