/*
 * Passes Firebase message intents that reach the activity on to Firebase messaging. When the new
 * intent carries both a sender and a message id, a copy of it is queued to
 * MessageForwardingService as a receive action. Any other intent is only logged.
 */
package com.google.firebase;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelvaro.base.SDKClass;
import com.google.firebase.messaging.MessageForwardingService;

public class FireBaseAPI extends SDKClass {
    private static final String EXTRA_MESSAGE_ID_KEY_SERVER = "message_id";
    /**
     * Read first; the "message_id" key is tried only when this one is absent.
     */
    private static final String EXTRA_MESSAGE_ID_KEY = "google.message_id";
    private static final String EXTRA_FROM            = "from";

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("_FireBaseAPI_", "onNewIntent1");
        final Bundle extras = intent.getExtras();
        // An intent with no extras has nothing to forward.
        if (extras == null) {
            return;
        }
        Log.e("_FireBaseAPI_", "onNewIntent2");

        String fromid     = extras.getString(EXTRA_FROM);
        String firebaseid = extras.getString(EXTRA_MESSAGE_ID_KEY);
        if (firebaseid == null) {
            firebaseid = extras.getString(EXTRA_MESSAGE_ID_KEY_SERVER);
        }
        if (firebaseid != null) {
            Log.e("_FireBaseAPI_2:", firebaseid);
        } else {
            Log.e("_FireBaseAPI_2:", "null");
        }
        // An intent missing either the sender or both id keys stops here, after logging.
        if (fromid != null && firebaseid != null) {
            Log.e("_FireBaseAPI_2:", firebaseid);
            Intent forwardIntent = new Intent(mUnityActivity, MessageForwardingService.class);
            forwardIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
            // This copies every extra and the data URI of the incoming intent, so the service sees
            // the same payload.
            forwardIntent.putExtras(intent);
            forwardIntent.setData(intent.getData());
            MessageForwardingService.enqueueWork(mUnityActivity, forwardIntent);
        }
    }

}
