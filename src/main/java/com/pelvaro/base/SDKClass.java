/*
 * Base class for SDK integrations. Every hook except onCreate is an empty or false-returning
 * default for subclasses to override, and onCreate stores the activity that the other methods rely
 * on. It also holds the Unity target set by SetCallbackName and sends JSON messages there through
 * CallCSharp. Static helpers provide optional logging and lenient JSON parsing.
 */
package com.pelvaro.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKClass {
    private static String TAG = "SDKClass";
    /**
     * Off by default, and while false, LogStr builds and logs nothing.
     */
    public static boolean bShowDebugLog = false;
    /**
     * Null until onCreate runs; before that, getContext returns null and CallCSharp does nothing.
     */
    protected Activity mUnityActivity;
    private String GameObjectName = "";
    private String FuncName = "";

    public SDKClass() {
    }

    public Context getContext() {
        return this.mUnityActivity;
    }

    public void onAppCreate(Context context) {
    }

    public void onCreateBefore(Context context) {
    }

    public void onCreate(Activity activity) {
        this.mUnityActivity = activity;
    }

    public void onDestroy() {
    }

    public void onStop() {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onTrimMemory(int level) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return false;
    }

    public void SetCallbackName(String gameobject, String callbackname) {
        this.GameObjectName = gameobject;
        this.FuncName = callbackname;
    }

    /**
     * Joins the arguments with no separator, e.g. ("cmd=", "x") logs "cmd=x", as a warning under
     * the SDKClass tag.
     */
    public static void LogStr(String... args) {
        if (bShowDebugLog) {
            StringBuilder sb = new StringBuilder();

            for (String s : args) {
                sb.append(s);
            }

            Log.w(TAG, sb.toString());
        }
    }

    /**
     * Malformed JSON gives an empty object instead of an exception, so callers can use has()
     * without a null check.
     */
    public static JSONObject ConvertJsonString(String msg) {
        JSONObject json;

        try {
            json = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONObject();
        }

        return json;
    }

    /**
     * Posts to the UI thread and does nothing while no activity is set. The runnable writes "cmd"
     * into the caller's JSONObject. It reads the target names when it runs, not when it is posted,
     * so a later SetCallbackName changes where a queued message goes.
     */
    public void CallCSharp(final String cmd, final JSONObject json) {
        if (this.mUnityActivity != null) {
            this.mUnityActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        json.put("cmd", cmd);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                    LogStr("GameObjectName:", SDKClass.this.GameObjectName, " FuncName:", SDKClass.this.FuncName, " data:", json.toString());
                    UnityPlayer.UnitySendMessage(SDKClass.this.GameObjectName, SDKClass.this.FuncName, json.toString());
                }
            });
        }
    }
}
