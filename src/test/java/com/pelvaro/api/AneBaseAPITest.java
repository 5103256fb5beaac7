/*
 * Exercises the commands the game sends through AneBaseAPI.OnCSharpCallANE, each with a command
 * name and a JSON string. Some answer through the return value (safe area, memory), others only
 * through UnitySendMessage replies read with GameHost. The helper call settles the main looper
 * after each command, so replies posted from other threads are in the log before a test asserts on
 * them.
 */
package com.pelvaro.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.cynolin.islesurvival.GameHost;
import com.pelvaro.base.LauncherActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AneBaseAPITest {
    private static final String NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    private static String call(String cmd, String json) {
        String returned = AneBaseAPI.OnCSharpCallANE(cmd, json);
        GameHost.settle();
        return returned;
    }

    private static String notifyCode() throws Exception {
        return GameHost.reply("ane_req_notify_back").getString("code");
    }

    @Test
    public void callbackNameAddressesTheReplies() throws Exception {
        GameHost.launch();
        assertEquals("{}", AneBaseAPI.SetCallbackNameANE("GameManager", "OnAneMessage"));
        call("ane_req_notify", "{}");
        // The reply is addressed as object.method from SetCallbackNameANE, followed by the JSON
        // with code before cmd.
        assertEquals("GameManager.OnAneMessage {\"code\":\"1\",\"cmd\":\"ane_req_notify_back\"}", GameHost.replies().get(0));
    }

    @Test
    public void safeAreaIsTheWindowInsetsOnceTheWindowHasThem() throws Exception {
        // An activity that is only created, never started, resumed or shown, gives no insets, so
        // the answer is empty.
        Robolectric.buildActivity(LauncherActivity.class).create();
        assertEquals("", call("ane_get_safe_area", "{}"));
        GameHost.launch();
        JSONObject insets = new JSONObject(call("ane_get_safe_area", "{}"));
        assertEquals("0", insets.getString("left"));
        assertEquals("0", insets.getString("top"));
        assertEquals("0", insets.getString("right"));
        assertEquals("0", insets.getString("bottom"));
    }

    @Test
    public void deepLinkComesFromTheNewestIntentAndOnlyWithData() throws Exception {
        ActivityController<Activity> controller = GameHost.launch();
        // The launch intent has no data, so no deep_link reply is sent. The command returns empty
        // in both cases and answers only by reply.
        assertEquals("", call("ane_get_deep_link", "{}"));
        assertTrue(GameHost.replies().isEmpty());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("isle://island/7")));
        assertEquals("", call("ane_get_deep_link", "{}"));
        JSONObject link = GameHost.reply("deep_link");
        assertEquals(Intent.ACTION_VIEW, link.getString("action"));
        assertEquals("isle://island/7", link.getString("url"));
    }

    @Test
    public void notifyPermissionIsReportedAskedForAndAnsweredOnTheResult() throws Exception {
        Activity activity = GameHost.launch().get();
        ShadowActivity shadow = shadowOf(activity);
        // Without a request field, the command only reports the current state: "1" while the
        // permission is not held, and "0" once it is, as the last lines show.
        call("ane_req_notify", "{}");
        assertEquals("1", notifyCode());
        assertNull(shadow.getLastRequestedPermission());

        // With request "1" it asks the system under request code 100 and sends nothing until the
        // result arrives.
        call("ane_req_notify", "{\"request\":\"1\"}");
        assertEquals(1, GameHost.replies().size());
        assertEquals(NOTIFICATIONS, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(100, shadow.getLastRequestedPermission().requestCode);
        // Results for other request codes are ignored.
        activity.onRequestPermissionsResult(7, new String[]{NOTIFICATIONS}, new int[]{0});
        GameHost.settle();
        assertEquals(1, GameHost.replies().size());
        // A grant result of 0 answers "0" and -1 answers "1". An empty result, as when the request
        // is cancelled, also answers "1".
        activity.onRequestPermissionsResult(100, new String[]{NOTIFICATIONS}, new int[]{0});
        GameHost.settle();
        assertEquals("0", notifyCode());
        activity.onRequestPermissionsResult(100, new String[]{NOTIFICATIONS}, new int[]{-1});
        GameHost.settle();
        assertEquals("1", notifyCode());
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        GameHost.settle();
        assertEquals("1", notifyCode());
        // Four replies: the first status report plus one per result for code 100.
        assertEquals(4, GameHost.replies().size());

        shadowOf(activity.getApplication()).grantPermissions(NOTIFICATIONS);
        call("ane_req_notify", "{}");
        assertEquals("0", notifyCode());
    }

    @Test
    public void memoryIsInMegabytesWithTheLowMemoryFlag() throws Exception {
        Activity activity = GameHost.launch().get();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 3221225472 bytes is exactly 3072 MB. Adding 1048575 bytes keeps the quotient below 3073,
        // so the expected 3072 shows the value is truncated, not rounded.
        info.availMem = 3221225472L + 1048575L;
        info.lowMemory = true;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        assertEquals("{\"availableMemory\":\"3072\",\"lowMemory\":\"true\"}", call("ane_get_memory", "{}"));
    }

    @Test
    public void keyChainAndUnknownCommandsAnswerNothingAndMalformedJsonCountsAsEmpty() throws Exception {
        Activity activity = GameHost.launch().get();
        // The key chain commands and unknown names return empty and send no reply.
        assertEquals("", call("ane_get_key_chain", "{\"key\":\"save\"}"));
        assertEquals("", call("ane_set_key_chain", "{\"key\":\"save\",\"value\":\"1\"}"));
        assertEquals("", call("ane_no_such_command", "{}"));
        assertTrue(GameHost.replies().isEmpty());
        // Cut-off JSON is read as {}, so the request flag is lost and the command only reports the
        // status without asking.
        assertEquals("", call("ane_req_notify", "{\"request\":"));
        assertEquals("1", notifyCode());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void backKeyIsReportedOncePerPress() throws Exception {
        Activity activity = GameHost.launch().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        // A repeat of the held back key and a volume key are not reported, which leaves one reply
        // for the single press.
        activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(back, 1, 1));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        GameHost.settle();
        List<String> replies = GameHost.replies();
        assertEquals(1, replies.size());
        assertTrue(replies.get(0).endsWith(" {\"cmd\":\"ane_on_key_back\"}"));
    }
}
