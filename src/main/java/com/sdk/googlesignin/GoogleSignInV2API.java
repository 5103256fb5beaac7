/*
 * Connects C# game code to Android Credential Manager for Google sign-in and sign-out. Static
 * entry points take a command name and a JSON string and send them to the shared instance. That
 * instance builds a credential request, runs it asynchronously on a single-thread executor, and
 * reports each outcome back through CallCSharp as JSON with a string "code". Login relies on
 * onCreate having created the CredentialManager. Login state (the request JSON, a try counter and
 * the authorized-account flag) is kept statically so a failed first attempt can be retried once
 * with the explicit Sign in with Google flow.
 */
package com.sdk.googlesignin;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.pelvaro.base.SDKClass;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInV2API extends SDKClass{
    /**
     * Assigned by every constructor, so the most recently built object wins; the static entry
     * points and the static callbacks all reach the instance through this field.
     */
    static GoogleSignInV2API Instance = null;

    public GoogleSignInV2API(){
        Instance = this;

        LogStr("GoogleSignInV2API", "newInstance");

    }

    //重写此方法
    @Override
    public void onCreate(Activity p_mUnityActivity) {
        super.onCreate(p_mUnityActivity);

        // The manager is created only here; logout skips its request when the manager is null, but
        // LoginWithGoogleIMPL calls it unguarded, so a login before onCreate would throw.
        credentialManager = CredentialManager.create(p_mUnityActivity);
        LogStr("GoogleSignInV2API", "onCreate");
        try {
            // Reads the inherited mUnityActivity rather than the parameter, so it relies on the
            // super call above.
            PackageManager pm = mUnityActivity.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(mUnityActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // Takes the client id from the manifest meta-data; it is null when there is no
            // meta-data bundle or the key is absent, and login then falls back to the id in the
            // request JSON.
            WEB_CLIENT_ID = bundle == null ? null : bundle.getString("WEB_CLIENT_ID");
            LogStr("WEB_CLIENT_ID=", WEB_CLIENT_ID);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package; a failure is rethrown unchecked, so
            // onCreate itself throws.
            throw new RuntimeException(e);
        }
    }

    /**
     * Lets a static entry point run before any object exists; an instance made here has not gone
     * through onCreate, so it has no CredentialManager.
     */
    static void CheckInstance()
    {
        if (Instance == null)
        {
            LogStr("GoogleGameCenterAPI is created..........");
            Instance = new GoogleSignInV2API();
        }
    }

    /**
     * Registers the C# object and method that CallCSharp targets, and replies with "{}" as an
     * empty JSON result.
     */
    public static String SetCallbackNameGoogleSignInV2(String gameobject, String methodName)
    {
        CheckInstance();

        LogStr("SetCallbackNameGoogleSignInV2 1..........", gameobject);

        Instance.SetCallbackName(gameobject, methodName);

        LogStr("SetCallbackNameGoogleSignInV2 2..........", methodName);

        return "{}";
    }




    /**
     * Matches event_name exactly and silently ignores unknown names; any exception, including a
     * null Instance, is printed and swallowed, and the reply is always an empty string. It does
     * not call CheckInstance, so Instance must already exist.
     */
    public static String OnCSharpCallGoogleSignInV2(String event_name, String event_msg) {
        LogStr("cmd=", event_name, " args=", event_msg);

        try {
            JSONObject dataJson = ConvertJsonString(event_msg);

            if (event_name.equals("google_sign_in_login")) {
                GoogleSignInV2API.Instance.LoginWithGoogle(dataJson);
            }else if (event_name.equals("google_sign_in_logout")) {
                GoogleSignInV2API.Instance.GoogleLoginOut(dataJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  "";
    }


    //*************************************************GOOGLE登录部分信息*************************************************
    CredentialManager credentialManager;

    /** One thread runs the credential callbacks of every login and logout. */
    static final Executor credentialExecutor = Executors.newSingleThreadExecutor();

    private static String WEB_CLIENT_ID = "";

    static JSONObject LoginJson;

    /**
     * Each new login starts fresh with the authorized-accounts filter and a try count of zero; the
     * JSON is stored statically so the retry in handleFailure can read it again.
     */
    void LoginWithGoogle(final JSONObject p_Json) throws JSONException {
        LoginJson = p_Json;
        bHasCredential = true;
        tryCount = 0;
        LoginWithGoogleIMPL();
    }

    static int tryCount = 0;

    void LoginWithGoogleIMPL() {
        LogStr("LoginWithGoogle 1");
        // The manifest value from onCreate wins; only if it is null or empty is the
        // "WEB_CLIENT_ID" key of the login JSON used, and the value found is kept in the static
        // field for later logins.
        if(WEB_CLIENT_ID == null || WEB_CLIENT_ID.isEmpty())
        {
            try {
                WEB_CLIENT_ID = LoginJson.getString("WEB_CLIENT_ID");
            }catch (Exception exp){
                exp.printStackTrace();
            }
        }

        if(WEB_CLIENT_ID == null || WEB_CLIENT_ID.isEmpty()) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", "1003");
                ret.put("msg", "OAUTH_2_WEB_CLIENT_ID is null");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reported with code "1003" on the google_center_login_cb event, not on
            // google_sign_in_cb like the other login results, and no request is made.
            CallCSharp("google_center_login_cb", ret);
            return;
        }

        LogStr("LoginWithGoogle 2 WEB_CLIENT_ID=", WEB_CLIENT_ID);

        GetCredentialRequest request ;

        // The first attempt offers only accounts already authorized for this app and allows
        // auto-select, so a returning user may get no picker. After a failure the flag is false,
        // and the retry uses the Sign in with Google option with a new random nonce.
        if(bHasCredential) {
            GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(true)
                    .setAutoSelectEnabled(true)
                    .setServerClientId(WEB_CLIENT_ID)
                    .build();

            request = new GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build();
        }else {
            GetSignInWithGoogleOption signInWithGoogleOption = new GetSignInWithGoogleOption.Builder(WEB_CLIENT_ID)
                    .setNonce(generateUniqueString())
                    .build();

            request = new GetCredentialRequest.Builder()
                    .addCredentialOption(signInWithGoogleOption)
                    .build();
        }
        LogStr("LoginWithGoogle 4");
        // Both callbacks run on credentialExecutor, not the main thread, so CallCSharp and any
        // retry are invoked from that worker thread.
        credentialManager.getCredentialAsync(
                mUnityActivity,
                request,
                getCancellationSignal(),
                credentialExecutor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(@NonNull GetCredentialResponse result) {
                        handleSignIn(result);
                    }

                    @Override
                    public void onError(@NonNull GetCredentialException e) {
                        handleFailure(e);
                    }
                }
        );
    }

    /**
     * Produces a random UUID string; the retry path uses it so each Sign in with Google request
     * carries a different nonce.
     */
    public static String generateUniqueString() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Each request gets its own signal; if it is cancelled, the listener reports code "1000" with
     * type "cancel" on google_sign_in_cb.
     */
    private static CancellationSignal getCancellationSignal(){
        CancellationSignal cancellationSignal = new CancellationSignal();

        cancellationSignal.setOnCancelListener(() ->{
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", "1000");
                jsonObject.put("type", "cancel");
                jsonObject.put("msg", "user cancel");
                Instance.CallCSharp("google_sign_in_cb", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } );

        return cancellationSignal;
    }




    /**
     * Chooses which request LoginWithGoogleIMPL builds: true gives the authorized-account option,
     * false gives the Sign in with Google option. LoginWithGoogle resets it to true and
     * handleFailure clears it.
     */
    static boolean bHasCredential = true;

    /**
     * Maps the credential's runtime subtype to a JSON reply on google_sign_in_cb, with code "0"
     * for each recognized kind and "101" for anything else; it is static, so it reaches the bridge
     * through Instance.
     */
    public static void handleSignIn(GetCredentialResponse result) {
        // Handle the successfully returned credential.
        Credential credential = result.getCredential();

        LogStr("LoginWithGoogle handleSignIn 1 ");

        if (credential instanceof PublicKeyCredential) {
            LogStr("LoginWithGoogle handleSignIn 2 ");

            // A passkey result is forwarded as its raw authentication response JSON string,
            // without parsing.
            String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "PublicKeyCredential");
                jsonObject.put("code", "0");
                jsonObject.put("responseJson", responseJson);
                Instance.CallCSharp("google_sign_in_cb", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (credential instanceof PasswordCredential) {
            LogStr("LoginWithGoogle handleSignIn 3 ");
            String username = ((PasswordCredential) credential).getId();
            String password = ((PasswordCredential) credential).getPassword();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "PasswordCredential");
                jsonObject.put("code", "0");
                jsonObject.put("username", username);
                jsonObject.put("password", password);
                Instance.CallCSharp("google_sign_in_cb", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (credential instanceof CustomCredential) {
            // Set for any CustomCredential, including one of an unknown type handled below.
            bHasCredential = true;
            LogStr("LoginWithGoogle handleSignIn 4 ");
            // Only the Google ID token type is parsed; createFrom builds it from the custom
            // credential's data bundle.
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(((CustomCredential) credential).getData());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "CustomCredential");
                    jsonObject.put("code", "0");
                    jsonObject.put("msg", "success");
                    jsonObject.put("Uid", googleIdTokenCredential.getId());
                    jsonObject.put("DisplayName", googleIdTokenCredential.getDisplayName());
                    jsonObject.put("ImgUrl", googleIdTokenCredential.getProfilePictureUri());
                    jsonObject.put("IdToken", googleIdTokenCredential.getIdToken());
                    Instance.CallCSharp("google_sign_in_cb", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                LogStr("LoginWithGoogle handleSignIn 5 ");

                // Catch any unrecognized credential type here.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "CustomCredential");
                    // Code "101" with type "CustomCredential" marks a custom credential of a type
                    // other than the Google ID token.
                    jsonObject.put("code", "101");
                    jsonObject.put("msg", "Unexpected type of credential");
                    Instance.CallCSharp("google_sign_in_cb", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogStr("GoogleLog", "Unexpected type of credential");
            }
        } else {
            LogStr("LoginWithGoogle handleSignIn 6 ");

            // Catch any unrecognized credential type here.
            JSONObject jsonObject = new JSONObject();
            try {
                // This reply omits the "type" key, which lets the receiver tell it apart from the
                // unknown custom credential case.
                jsonObject.put("code", "101");
                jsonObject.put("msg", "Unexpected type of credential");
                Instance.CallCSharp("google_sign_in_cb", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogStr("GoogleLog", "Unexpected type of credential");
        }
    }

    /**
     * Allows at most two requests per LoginWithGoogle call. tryCount starts at 0: the first
     * failure makes it 1, and since 1 < 2 the login is retried with bHasCredential false. A second
     * failure makes it 2 and reports code "201". The exception text is only logged and never sent.
     */
    private void handleFailure(GetCredentialException e) {

        bHasCredential = false;

        ++tryCount;
        if(tryCount < 2)
        {
            LogStr("LoginWithGoogleIMPL fail______________");
            // Re-enters the request building on the executor thread, reusing the stored LoginJson
            // and the resolved client id.
            LoginWithGoogleIMPL();
        }else {
            LogStr("LoginWithGoogle handleFailure 1 ", e.toString());
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", "201");
                jsonObject.put("msg", "Unexpected type of credential");

                LogStr(e.toString());
                Instance.CallCSharp("google_sign_in_cb", jsonObject);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

    }



    /**
     * Clears the stored credential state and reports code "0" or "101" on google_logout_cb. When
     * the manager is null, nothing is sent back at all.
     */
    public void GoogleLoginOut(final JSONObject p_Json){
        ClearCredentialStateRequest clearCredentialStateRequest = new ClearCredentialStateRequest();

        CancellationSignal cancellationSignal = new CancellationSignal();
        // Cancelling this signal only writes a log line; no callback goes to C#.
        cancellationSignal.setOnCancelListener(() -> LogStr("GoogleLog", "Preparing credentials with Google was cancelled."));
        if (credentialManager != null) {
            credentialManager.clearCredentialStateAsync(clearCredentialStateRequest, cancellationSignal,credentialExecutor, new CredentialManagerCallback<Void, ClearCredentialException>() {
                @Override
                public void onResult(Void unused) {
                    LogStr("GoogleLog", "google注销登录成功");
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", "0");
                        jsonObject.put("msg", "success");
                        Instance.CallCSharp("google_logout_cb", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(@NonNull ClearCredentialException e) {
                    LogStr("GoogleLog", "注销出错" + e);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", "101");
                        jsonObject.put("msg", "logout failed");
                        Instance.CallCSharp("google_logout_cb", jsonObject);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

}
