/*
 * Handles C# calls for Play Games sign-in. OnCSharpCallGoogleGameCenter sends the login command to
 * GameCenterSignIn, which checks authentication and retries signIn a limited number of times. Once
 * signed in, OnGoogleCenterSignIn resolves the web client id, requests server-side access and
 * fetches the current player. It then sends a single JSON result back through CallCSharp. onCreate
 * reads the client id from manifest meta-data ahead of any login. The instance, the client id and
 * the retry count are static, so later calls share them.
 */
package com.sdk.googlegamecenter;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelvaro.base.SDKClass;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs into Play Games and reports the result to C# as JSON through "google_center_login_cb".
 * Code "0" carries player fields and serverAuthToken, "1001" means sign-in failed, "1002" means
 * server-side access or the player lookup failed, and "1003" means there is no web client id.
 */
public class GoogleGameCenterAPI extends SDKClass {
    /**
     * Both the constructor and onCreate assign this, so it holds the most recently built or
     * created instance, and the static C# entry points act on it.
     */
    static GoogleGameCenterAPI Instance;
    /**
     * onCreate overwrites the initial empty value from meta-data. OnGoogleCenterSignIn may later
     * fill it from the login args, and the value then persists for later logins.
     */
    private static String OAUTH_2_WEB_CLIENT_ID = "";
    /**
     * Reassigned at the start of every GameCenterSignIn pass.
     */
    GamesSignInClient gamesSignInClient;
    public GoogleGameCenterAPI() {
        Instance = this;
        LogStr("GoogleGameCenterAPI", "newInstance");
    }

    @Override
    public void onCreate(Activity context_) {
        Instance = this;
        super.onCreate(context_);

        // Read the web client id from the manifest meta-data
        try {
            String packageName = mUnityActivity.getPackageName();
            PackageManager pm = mUnityActivity.getPackageManager();
            ApplicationInfo ai =pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            // Without meta-data, or when the key is absent, this is null. OnGoogleCenterSignIn then
            // falls back to the login args.
            OAUTH_2_WEB_CLIENT_ID = ai.metaData == null ? null : ai.metaData.getString("OAUTH_2_WEB_CLIENT_ID");
            LogStr("OAUTH_2_WEB_CLIENT_ID:" + OAUTH_2_WEB_CLIENT_ID);
        } catch (PackageManager.NameNotFoundException e) {
            LogStr("GoogleGameCenterAPI GoogleGameCenterAPI:" + OAUTH_2_WEB_CLIENT_ID + "  " + e.toString());
            // Wrapping the lookup failure as an unchecked exception makes onCreate throw before
            // PlayGamesSdk.initialize is reached.
            throw new RuntimeException(e);
        }
        // Initialized here, before GameCenterSignIn requests any PlayGames client.
        PlayGamesSdk.initialize(mUnityActivity);
    }
    /**
     * Only the constructor runs here, not onCreate, so an instance made this way reads no
     * meta-data.
     */
    static void CheckInstance() {
        if (Instance == null) {
            LogStr("GoogleGameCenterAPI is created..........");
            Instance = new GoogleGameCenterAPI();
        }
    }

    /**
     * The object and function names go to SetCallbackName, and "{}" is returned as an empty JSON
     * reply.
     */
    public static String SetCallbackNameGoogleGameCenter(String objname, String funName)
    {
        CheckInstance();
        LogStr("SetCallbackNameGooglePay 1..........", objname);
        Instance.SetCallbackName(objname, funName);
        LogStr("SetCallbackNameGooglePay 2..........", funName);
        return "{}";
    }
    /**
     * Only "google_center_login" is acted on. Other commands, and exceptions from parsing or
     * starting sign-in, still return an empty string.
     */
    public static String OnCSharpCallGoogleGameCenter(String cmd, String args_json_string)
    {
        LogStr("cmd=", cmd, " args=", args_json_string);
        try {
            JSONObject args = ConvertJsonString(args_json_string);

            //登陆
            if (cmd.equals("google_center_login")) {
                // Resetting the counter gives each login request its own attempts rather than
                // carrying failures over from an earlier request.
                TryLoginCount = 0;
                Instance.GameCenterSignIn(args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    static int TryLoginCount = 0;
    /**
     * One fresh request runs at most three checks. For example: the check fails (count 1) and
     * signIn runs, the check fails (count 2) and signIn runs, then the check fails (count 3) and
     * 1001 is sent.
     */
    void GameCenterSignIn(JSONObject jobj)
    {
        gamesSignInClient = PlayGames.getGamesSignInClient(mUnityActivity);
        gamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
            // A failed isAuthenticated task counts as not authenticated, the same as a successful
            // one that reports false.
            boolean isAuthenticated =
                    (isAuthenticatedTask.isSuccessful() &&
                            isAuthenticatedTask.getResult().isAuthenticated());
            if (isAuthenticated) {
                OnGoogleCenterSignIn(jobj);
            } else {
                TryLoginCount++;
                // While fewer than three failures are counted, a failed check launches signIn and
                // checks again when it completes. On the third failure, "1001" is reported.
                if (TryLoginCount < 3) {
                    // The signIn outcome itself is not inspected. The next pass re-checks
                    // authentication and gets jobj unchanged, so the client id fallback still
                    // works.
                    gamesSignInClient.signIn().addOnCompleteListener(signInTask -> GameCenterSignIn(jobj));
                } else {
                    //失败
                    JSONObject obj_result = new JSONObject();
                    try {
                        obj_result.put("code", "1001");
                        obj_result.put("msg", "login failed");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CallCSharp("google_center_login_cb", obj_result);
                }
            }
        } );
    }
    void OnGoogleCenterSignIn(JSONObject jobj) {
        // An id from meta-data takes priority. The args key is read only when that id is null or
        // empty. A missing key throws inside the try, which leaves the id unset and leads to 1003
        // below.
        if (OAUTH_2_WEB_CLIENT_ID == null || OAUTH_2_WEB_CLIENT_ID.isEmpty()) {
            try {
                OAUTH_2_WEB_CLIENT_ID = jobj.getString("OAUTH_2_WEB_CLIENT_ID");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (OAUTH_2_WEB_CLIENT_ID == null || OAUTH_2_WEB_CLIENT_ID.isEmpty()) {
            JSONObject obj_result = new JSONObject();
            try {
                obj_result.put("code", "1003");
                obj_result.put("msg", "OAUTH_2_WEB_CLIENT_ID is null");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CallCSharp("google_center_login_cb", obj_result);
            return;
        }
        // Passing false means no new refresh token is forced.
        PlayGames.getGamesSignInClient(mUnityActivity).requestServerSideAccess(OAUTH_2_WEB_CLIENT_ID, false).addOnCompleteListener(serverAccessTask -> {
            if (serverAccessTask.isSuccessful()) {
                // The token is kept in the closure so that it and the player fields go out in one
                // callback.
                String token = serverAccessTask.getResult();
                PlayGames.getPlayersClient(mUnityActivity).getCurrentPlayer().addOnCompleteListener(playerTask -> {
                    //成功
                    JSONObject obj_result = new JSONObject();
                    try {
                        // A failed player lookup reports 1002 even though server access succeeded,
                        // and the token is not sent.
                        if (playerTask.isSuccessful()) {
                            obj_result.put("code", "0");
                            obj_result.put("Uid", playerTask.getResult().getPlayerId());
                            obj_result.put("DisplayName", playerTask.getResult().getDisplayName());
                            obj_result.put("Timestamp", playerTask.getResult().getRetrievedTimestamp());
                            // If the Uri is null, JSONObject.put drops the ImgUrl key instead of
                            // storing a null.
                            obj_result.put("ImgUrl", playerTask.getResult().getIconImageUri());
                            obj_result.put("serverAuthToken", token);
                        } else {
                            obj_result.put("code", "1002");
                            obj_result.put("msg", "getCurrentPlayer failed");
                        }
                    } catch (JSONException e) {
                        // After a JSON error the object may be only partly filled, and it is still
                        // sent below.
                        e.printStackTrace();
                    }
                    CallCSharp("google_center_login_cb", obj_result);
                });
            } else {
                //失败
                JSONObject obj_result = new JSONObject();
                try {
                    obj_result.put("code", "1002");
                    obj_result.put("msg", "requestServerSideAccess failed");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CallCSharp("google_center_login_cb", obj_result);
            }
        });
    }
}
