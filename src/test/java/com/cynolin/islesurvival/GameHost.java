/*
 * Runs the app under Robolectric and drives it as the game engine would, either from a command
 * file in play or from other tests through the static helpers. launch must come first. After each
 * call, settle drains the main looper so that work posted from background threads has run before
 * any replies are read. Replies are never cleared: replies returns every message logged under the
 * Unity tag since start, so play keeps its own count of those already printed, and reply scans
 * them all.
 */
package com.cynolin.islesurvival;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's side of the app, as Unity's C# code plays it on a phone. Android (Robolectric) creates
 * the application from the manifest and launches its MAIN/LAUNCHER activity; then each line of the
 * command file (-Dcommands=FILE) is one call, "class method arg...", made by reflection as
 * AndroidJavaClass.CallStatic makes it (the last argument takes the rest of the line). Each return
 * value is printed, queued work runs, and every UnitySendMessage is printed. -Daccount=NAME adds
 * that Google account to the device before the launch. The tests launch the app and read the
 * replies through the same calls.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    @Test
    public void play() throws Exception {
        // The account is added before launch so that it is already on the device when the app and
        // its plug-ins start.
        if (System.getProperty("account") != null) {
            addGoogleAccount(System.getProperty("account"));
        }
        launch();
        // Index of the first reply not yet printed. Because replies returns the whole history each
        // time, only the entries from this index on are new.
        int printed = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands")))) {
            // Blank lines and lines starting with # are skipped without being echoed or called.
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            System.out.println("returned: " + call(line));
            settle();
            List<String> replies = replies();
            for (; printed < replies.size(); printed++) {
                System.out.println("UnitySendMessage: " + replies.get(printed));
            }
        }
    }

    public static void addGoogleAccount(String name) {
        Context context = RuntimeEnvironment.getApplication();
        // The account type com.google is what marks it as a Google account for the account
        // manager.
        shadowOf(AccountManager.get(context)).addAccount(new Account(name, "com.google"));
    }

    /** Launches the manifest's MAIN/LAUNCHER activity. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        settle();
        return controller;
    }

    public static Object call(String line) throws Exception {
        // Splits into at most three words, so the last one keeps its spaces. For example,
        // "com.pelvaro.api.AneBaseAPI OnCSharpCallANE ane_req_notify {"request": "1"}" gives the
        // class, the method name and "ane_req_notify {"request": "1"}".
        String[] words = line.trim().split("\\s+", 3);
        // The first public static method with that name that getMethods returns wins; overloads
        // are not told apart by parameter count or type.
        for (Method method : Class.forName(words[0]).getMethods()) {
            if (method.getName().equals(words[1]) && Modifier.isStatic(method.getModifiers())) {
                // The rest is split into at most as many pieces as the method has parameters, so a
                // two-parameter method gets "ane_req_notify" and the JSON with its space intact.
                // Every argument is passed as a String.
                return method.invoke(null, words.length < 3 ? new Object[0] : words[2].split("\\s+", method.getParameterCount()));
            }
        }
        throw new NoSuchMethodException(line);
    }

    /** Runs the main looper until it has stayed idle for 200 ms, time for executors to post to it. */
    public static void settle() {
        // quiet counts consecutive idle checks. Setting it to -1 after running tasks lets the
        // loop's increment restart it at 0, so the method returns only after five quiet 40 ms
        // sleeps in a row.
        for (int quiet = 0; quiet < 5; quiet++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = -1;
            }
        }
    }

    /** Every UnitySendMessage so far, as "object.method json". */
    public static List<String> replies() {
        List<String> replies = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            replies.add(item.msg);
        }
        return replies;
    }

    /** The json of the last reply with this cmd, or null. */
    public static JSONObject reply(String cmd) throws JSONException {
        JSONObject last = null;
        for (String reply : replies()) {
            // The JSON is everything after the first space of "object.method json".
            JSONObject json = new JSONObject(reply.substring(reply.indexOf(' ') + 1));
            if (cmd.equals(json.optString("cmd"))) {
                last = json;
            }
        }
        return last;
    }
}
