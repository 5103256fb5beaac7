/*
 * Drives the Google sign-in bridge as the game would: each call sends a command with JSON, settles
 * GameHost so the queued work runs, then reads the JSON reply filed under a callback command.
 * Before each test a fresh host is launched, and replies are addressed to one callback object and
 * method. Whether an id token carries a nonce tells the tests whether login had to retry or found
 * an account already authorized.
 */
package com.sdk.googlesignin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Base64;

import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;

import com.cynolin.islesurvival.GameHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInV2APITest {
    private static final String CLIENT_ID = "1234-web.apps.googleusercontent.com";

    @Before
    public void launch() throws Exception {
        GameHost.launch();
        GoogleSignInV2API.SetCallbackNameGoogleSignInV2("GameManager", "OnSignInMessage");
    }

    private static JSONObject call(String cmd, String json, String replyCmd) throws Exception {
        // The synchronous return must be empty, because the real answer arrives only as a reply
        // once settle lets the posted work finish.
        assertEquals("", GoogleSignInV2API.OnCSharpCallGoogleSignInV2(cmd, json));
        GameHost.settle();
        return GameHost.reply(replyCmd);
    }

    private static JSONObject login() throws Exception {
        return call("google_sign_in_login", "{\"WEB_CLIENT_ID\":\"" + CLIENT_ID + "\"}", "google_sign_in_cb");
    }

    /** The claims of the reply's id token; a nonce shows that the Sign in with Google retry gave it. */
    private static JSONObject claims(JSONObject reply) throws Exception {
        // Parses the whole decoded token as one JSON object, so it needs a token made of the
        // claims alone.
        return new JSONObject(new String(Base64.decode(reply.getString("IdToken"), Base64.URL_SAFE)));
    }

    @Test
    public void callbackNameAddressesTheRepliesAndNoClientIdIs1003OnTheGameCenterCallback() throws Exception {
        assertEquals("{}", GoogleSignInV2API.SetCallbackNameGoogleSignInV2("Login", "OnGoogle"));
        JSONObject missing = call("google_sign_in_login", "{}", "google_center_login_cb");
        assertEquals("1003", missing.getString("code"));
        // Replies are recorded as text that starts with the callback object and method, joined by
        // a dot and followed by a space.
        assertTrue(GameHost.replies().get(0).startsWith("Login.OnGoogle "));
    }

    @Test
    public void loginRetriesWithSignInWithGoogleOnceThenUsesTheAuthorizedAccount() throws Exception {
        // With no Google account on the device yet, login ends with 201, and the single reply
        // shows that the failed attempt sends nothing more.
        assertEquals("201", login().getString("code"));
        assertEquals(1, GameHost.replies().size());

        GameHost.addGoogleAccount("ann.reed@gmail.com");
        JSONObject first = login();
        assertEquals("0", first.getString("code"));
        assertEquals("CustomCredential", first.getString("type"));
        assertEquals("ann.reed@gmail.com", first.getString("Uid"));
        assertEquals("ann.reed", first.getString("DisplayName"));
        assertTrue(first.getString("ImgUrl").contains("ann.reed"));
        assertEquals(CLIENT_ID, claims(first).getString("aud"));
        assertTrue(claims(first).has("nonce"));
        // A second login finds the account already authorized, so its token has no nonce.
        assertFalse(claims(login()).has("nonce"));
    }

    @Test
    public void credentialsMapByTypeAndOtherCustomTypesAre101() throws Exception {
        // Responses go straight to handleSignIn, past Credential Manager, to check how each
        // credential type is mapped.
        GoogleSignInV2API.handleSignIn(new GetCredentialResponse(new PasswordCredential("ann", "s3cret")));
        GameHost.settle();
        JSONObject password = GameHost.reply("google_sign_in_cb");
        assertEquals("PasswordCredential", password.getString("type"));
        assertEquals("ann", password.getString("username"));
        assertEquals("s3cret", password.getString("password"));
        GoogleSignInV2API.handleSignIn(new GetCredentialResponse(new PublicKeyCredential("{\"id\":\"key-1\"}")));
        GameHost.settle();
        assertEquals("{\"id\":\"key-1\"}", GameHost.reply("google_sign_in_cb").getString("responseJson"));
        GoogleSignInV2API.handleSignIn(new GetCredentialResponse(new CustomCredential("com.example.OTHER", new Bundle())));
        GameHost.settle();
        assertEquals("101", GameHost.reply("google_sign_in_cb").getString("code"));
    }

    @Test
    public void logoutForgetsTheAuthorization() throws Exception {
        GameHost.addGoogleAccount("ann.reed@gmail.com");
        login();
        // Logout clears the stored authorizations, so the next login must retry again and its
        // token has a nonce.
        assertEquals("0", call("google_sign_in_logout", "{}", "google_logout_cb").getString("code"));
        assertTrue(claims(login()).has("nonce"));
    }
}
