/*
 * Checks what happens when the running launcher activity receives an intent that carries a sender
 * and a message id: it is passed on as a started MessageForwardingService, with the RECEIVE
 * action, its extras and its data. Other intents must start nothing.
 */
package com.google.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cynolin.islesurvival.GameHost;
import com.google.firebase.messaging.MessageForwardingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class FireBaseAPITest {
    @Test
    public void pushIntentIsForwardedAsReceiveAndOthersAreNot() throws Exception {
        ActivityController<Activity> controller = GameHost.launch();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("isle://push")).putExtra("from", "1234").putExtra("google.message_id", "m-1").putExtra("gcm.n.title", "Storm"));
        Intent forwarded = application.getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("m-1", forwarded.getStringExtra("google.message_id"));
        assertEquals("Storm", forwarded.getStringExtra("gcm.n.title"));
        assertEquals(Uri.parse("isle://push"), forwarded.getData());

        // An intent with no action and the plain message_id key is forwarded too.
        controller.newIntent(new Intent().putExtra("from", "1234").putExtra("message_id", "m-2"));
        assertEquals("m-2", application.getNextStartedService().getStringExtra("message_id"));

        // A link with no extras, and a title without a sender or message id, must not be
        // forwarded.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("isle://island/7")));
        controller.newIntent(new Intent().putExtra("gcm.n.title", "Storm"));
        // getNextStartedService takes services off a queue, so null here means neither of the last
        // two intents started one.
        assertNull(application.getNextStartedService());
    }
}
