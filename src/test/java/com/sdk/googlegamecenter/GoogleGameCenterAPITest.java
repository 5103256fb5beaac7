/*
 * Checks the google_center_login command of GoogleGameCenterAPI. It returns empty and answers with
 * a google_center_login_cb reply whose code tells which step failed. Steps are broken by leaving
 * out the device account, or by clearing the play_games_sign_in preferences while the login's
 * queued work is still waiting on the main looper.
 */
package com.sdk.googlegamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cynolin.islesurvival.GameHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleGameCenterAPITest {
    private static final String LOGIN = "{\"OAUTH_2_WEB_CLIENT_ID\":\"1234-game.apps.googleusercontent.com\"}";

    private static void login(String json) {
        assertEquals("", GoogleGameCenterAPI.OnCSharpCallGoogleGameCenter("google_center_login", json));
        GameHost.settle();
    }

    @Test
    public void callbackNameAddressesTheRepliesAndNoClientIdIs1003() throws Exception {
        // An account is present, so the 1003 below comes only from the missing client id.
        GameHost.addGoogleAccount("ann.reed@gmail.com");
        GameHost.launch();
        assertEquals("{}", GoogleGameCenterAPI.SetCallbackNameGoogleGameCenter("GameManager", "OnGameCenterMessage"));
        login("{}");
        assertEquals(1, GameHost.replies().size());
        assertTrue(GameHost.replies().get(0).startsWith("GameManager.OnGameCenterMessage "));
        assertEquals("1003", GameHost.reply("google_center_login_cb").getString("code"));
    }

    @Test
    public void loginSignsInThenAnswersThePlayerOrAFailedSignInServerAccessOrPlayerLookup() throws Exception {
        Activity activity = GameHost.launch().get();
        GoogleGameCenterAPI.SetCallbackNameGoogleGameCenter("GameManager", "OnGameCenterMessage");
        // There is no Google account on the device yet, so sign-in fails with 1001.
        login(LOGIN);
        assertEquals(1, GameHost.replies().size());
        assertEquals("1001", GameHost.reply("google_center_login_cb").getString("code"));

        GameHost.addGoogleAccount("ann.reed@gmail.com");
        login(LOGIN);
        JSONObject player = GameHost.reply("google_center_login_cb");
        assertEquals("0", player.getString("code"));
        // The display name is the part of the account name before the @.
        assertEquals("ann.reed", player.getString("DisplayName"));
        assertFalse(player.getString("Uid").isEmpty());
        assertTrue(player.getLong("Timestamp") > 0);
        assertTrue(player.getString("ImgUrl").contains("ann.reed"));
        assertFalse(player.getString("serverAuthToken").isEmpty());

        // Called without settling, so the preferences are cleared before the queued login work
        // runs, which ends in 1002.
        GoogleGameCenterAPI.OnCSharpCallGoogleGameCenter("google_center_login", LOGIN);
        activity.getSharedPreferences("play_games_sign_in", 0).edit().clear().commit();
        GameHost.settle();
        assertEquals("1002", GameHost.reply("google_center_login_cb").getString("code"));

        login(LOGIN);
        GoogleGameCenterAPI.OnCSharpCallGoogleGameCenter("google_center_login", LOGIN);
        // Running one task first lets this login get one step further before the preferences are
        // cleared, so it fails at the player lookup instead.
        shadowOf(Looper.getMainLooper()).runOneTask();
        activity.getSharedPreferences("play_games_sign_in", 0).edit().clear().commit();
        GameHost.settle();
        assertEquals("getCurrentPlayer failed", GameHost.reply("google_center_login_cb").getString("msg"));
    }
}
