/*
 * Bridges string commands from the game's C# side to Android services and sends results back as
 * JSON. The static entry points make sure a shared Instance exists, parse the JSON argument and
 * dispatch on the command name. Some commands return a JSON string at once, while deep links,
 * notification permission and the back key reply later through CallCSharp. Instance is set by
 * onAppCreate or lazily by CheckInstance. A lazily made instance has no activity until onCreate
 * runs on it, so until then the commands that use the activity return an empty string or send
 * nothing.
 */
package com.pelvaro.api;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowInsets;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvaro.base.SDKClass;

import org.json.JSONObject;

public class AneBaseAPI extends SDKClass {
    public static AneBaseAPI Instance;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise the notification permission reply.
     */
    int NotifyRequestCode = 100;

    public AneBaseAPI() {
    }

    @Override
    public void onAppCreate(Context context) {
        Instance = this;
    }

    /**
     * Creates Instance only when a static entry point runs before onAppCreate has set it.
     */
    static void CheckInstance() {
        if (Instance == null) {
            LogStr("AneBaseAPI is created..........");
            Instance = new AneBaseAPI();
        }
    }

    /**
     * Stores the Unity GameObject and method that CallCSharp targets; until this runs, both names
     * are empty. Always returns the empty JSON object "{}".
     */
    public static String SetCallbackNameANE(String gamename, String callbackname) {
        CheckInstance();
        LogStr("SetCallbackNameANE 1..........", gamename);
        Instance.SetCallbackName(gamename, callbackname);
        LogStr("SetCallbackNameANE 2..........", callbackname);
        return "{}";
    }

    /**
     * Returns the command's immediate reply. It returns an empty string for unknown commands, for
     * commands that answer only through CallCSharp, and for any exception, including a null cmd,
     * since equals runs inside the try. Malformed json becomes an empty object, so the has()
     * checks simply fail.
     */
    public static String OnCSharpCallANE(String cmd, String json) {
        String ret_str = "";
        CheckInstance();
        LogStr("cmd=", cmd, " args=", json);
        JSONObject in_json = ConvertJsonString(json);

        try {
            if (cmd.equals("ane_get_key_chain")) {
                // no key chain value is returned on this platform
            } else if (cmd.equals("ane_set_key_chain")) {
                if (in_json.has("key") && in_json.has("value")) {
                    in_json.getString("key");
                    in_json.getString("value");
                }
            } else if (cmd.equals("ane_get_safe_area")) {
                ret_str = Instance.getSafeAreaInsets();
            } else if (cmd.equals("ane_get_deep_link")) {
                Instance.SendDeepLinkEvent();
            } else if (cmd.equals("ane_req_notify")) {
                Instance.RequestNotifyPermission(in_json);
            } else if (cmd.equals("ane_get_memory")) {
                ret_str = Instance.GetMemory(in_json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret_str;
    }

    /**
     * Sends the current intent's data URI as a "deep_link" message, and sends nothing when there
     * is no data URI. A null action is left out of the JSON, because JSONObject.put removes a key
     * whose value is null.
     */
    public void SendDeepLinkEvent() {
        try {
            if (mUnityActivity != null) {
                Intent intent = mUnityActivity.getIntent();
                String action = intent.getAction();
                Uri data = intent.getData();
                if (data != null) {
                    JSONObject json = new JSONObject();
                    json.put("action", action);
                    json.put("url", data.toString());
                    Instance.CallCSharp("deep_link", json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the system window insets in pixels as a JSON object of string values, e.g.
     * {"left":"0","top":"80","right":"0","bottom":"48"}. It returns an empty string below API 28
     * or when the decor view has no insets yet.
     */
    public String getSafeAreaInsets() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return "";
        } else {
            WindowInsets window_insets = mUnityActivity.getWindow().getDecorView().getRootWindowInsets();
            if (window_insets != null) {
                try {
                    JSONObject out_json = new JSONObject();
                    out_json.put("left", Integer.toString(window_insets.getSystemWindowInsetLeft()));
                    out_json.put("top", Integer.toString(window_insets.getSystemWindowInsetTop()));
                    out_json.put("right", Integer.toString(window_insets.getSystemWindowInsetRight()));
                    out_json.put("bottom", Integer.toString(window_insets.getSystemWindowInsetBottom()));
                    return out_json.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            } else {
                return "";
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // The repeat-count check sends a single message while the key is held. Returning false
            // leaves the key unconsumed.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                JSONObject json = new JSONObject();
                Instance.CallCSharp("ane_on_key_back", json);
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Answers through "ane_req_notify_back" with code 0 when notifications are allowed, either
     * granted or below API 33 where no runtime permission exists, and 1 when they are not. The
     * system dialog is shown only when "request" equals "1"; its answer arrives later in
     * onRequestPermissionsResult.
     */
    public void RequestNotifyPermission(JSONObject json) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this.mUnityActivity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                try {
                    if (json.has("request") && json.getString("request").equals("1")) {
                        ActivityCompat.requestPermissions(this.mUnityActivity, new String[]{"android.permission.POST_NOTIFICATIONS"}, this.NotifyRequestCode);
                    } else {
                        this.CallToGameRequestNotifyOK(1);
                    }
                } catch (Exception e) {
                }
            } else {
                this.CallToGameRequestNotifyOK(0);
            }
        } else {
            this.CallToGameRequestNotifyOK(0);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is cancelled, counts as denied.
        if (requestCode == this.NotifyRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.CallToGameRequestNotifyOK(0);
            } else {
                this.CallToGameRequestNotifyOK(1);
            }
        }

    }

    /**
     * 0 means allowed and 1 means not allowed; the code is sent as a string.
     */
    void CallToGameRequestNotifyOK(int request_ok) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", String.valueOf(request_ok));
            Instance.CallCSharp("ane_req_notify_back", json);
        } catch (Exception e) {
            Log.e("RequestNotify", e.getMessage().toString());
        }

    }

    /**
     * Converts availMem from bytes to whole megabytes by two truncating divisions, e.g. 3221225472
     * bytes gives 3072, and reports lowMemory as "true" or "false".
     */
    private String GetMemory(JSONObject in_json) {
        try {
            ActivityManager activityManager = (ActivityManager)mUnityActivity.getSystemService("activity");
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            long availableMegs = memoryInfo.availMem;
            availableMegs /= 1024L;
            availableMegs /= 1024L;
            JSONObject json = new JSONObject();
            json.put("availableMemory", String.valueOf(availableMegs));
            json.put("lowMemory", String.valueOf(memoryInfo.lowMemory));
            return json.toString();
        } catch (Exception e) {
            Log.e("Get Memory Error:", e.getMessage().toString());
            return "";
        }
    }
}
