/*
 * Intents are started as a plain service instead of queued job work.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Unity messaging's MessageForwardingService: enqueueWork starts this
 * service with the intent, as the Firebase SDK queues it for the service; the service does no work.
 */
public class MessageForwardingService extends Service {
    public static void enqueueWork(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
