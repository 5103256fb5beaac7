/*
 * Checks how LauncherActivity and SDKWrapper host the Unity player and the plug-ins listed in the
 * classes asset. It covers which plug-ins load at app start, how launch sets up the window and
 * player, and the order in which lifecycle, input, intent and permission calls reach each plug-in
 * and the player. launchWatched swaps the player and the wrapper's plug-ins for Mockito spies in
 * place, so the real activity forwards to the spies. One InOrder over all of them then lets each
 * test verify the plug-ins in list order against the player. restorePlugIns undoes the swap after
 * every test.
 */
package com.pelvaro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.cynolin.islesurvival.GameHost;
import com.google.firebase.FireBaseAPI;
import com.pelvaro.api.AneBaseAPI;
import com.sdk.googlegamecenter.GoogleGameCenterAPI;
import com.sdk.googlepay.GooglePayAPI;
import com.sdk.googlesignin.GoogleSignInV2API;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InOrder;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class HostingTest {
    private ActivityController<Activity> controller;
    private LauncherActivity activity;
    private UnityPlayer player;
    /**
     * The wrapper's own sdkClasses list, not a copy; changing it changes what the activity
     * dispatches to.
     */
    private List<SDKClass> plugIns;
    /**
     * The plug-ins as loaded, kept so restorePlugIns can put them back. It stays null in tests
     * that never call launchWatched.
     */
    private List<SDKClass> loaded;
    private InOrder order;

    @SuppressWarnings("unchecked")
    private static List<SDKClass> plugIns(SDKWrapper wrapper) throws Exception {
        Field field = SDKWrapper.class.getDeclaredField("sdkClasses");
        field.setAccessible(true);
        return (List<SDKClass>) field.get(wrapper);
    }

    private static List<Class<?>> classes(List<SDKClass> plugIns) {
        List<Class<?>> classes = new ArrayList<>();
        for (SDKClass plugIn : plugIns) {
            classes.add(plugIn.getClass());
        }
        return classes;
    }

    /** Launches the app, then watches its player and plug-ins (from the asset) through spies. */
    private void launchWatched() throws Exception {
        controller = GameHost.launch();
        activity = (LauncherActivity) controller.get();
        // The spy is written back into the activity's field because the activity calls whatever
        // that field holds.
        activity.mUnityPlayer = player = spy(activity.mUnityPlayer);
        plugIns = plugIns(SDKWrapper.getInstance());
        loaded = new ArrayList<>(plugIns);
        // Each plug-in is replaced by a spy at the same index, so list order, and with it dispatch
        // order, stays as loaded.
        plugIns.replaceAll(Mockito::spy);
        List<Object> watched = new ArrayList<Object>(plugIns);
        watched.add(player);
        order = inOrder(watched.toArray());
    }

    /**
     * Verifies the hook once per plug-in, in list order, within the shared InOrder, so hooks that
     * reach the plug-ins in another order fail.
     */
    private void verifyPlugIns(Consumer<SDKClass> hook) {
        for (SDKClass plugIn : plugIns) {
            hook.accept(order.verify(plugIn));
        }
    }

    @After
    public void restorePlugIns() {
        // loaded is null unless launchWatched ran in this test, since JUnit makes a new instance
        // for each test.
        if (loaded != null) {
            plugIns.clear();
            plugIns.addAll(loaded);
        }
    }

    @Test
    public void appStartLoadsTheAssetsPlugInsInOrderAndSkipsBlankAndBadLines() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        // App start has written at least one line under the SafeDK tag.
        assertFalse(ShadowLog.getLogsForTag("SafeDK").isEmpty());
        List<SDKClass> started = plugIns(SDKWrapper.getInstance());
        assertEquals(Arrays.asList(AneBaseAPI.class, FireBaseAPI.class, GoogleGameCenterAPI.class, GooglePayAPI.class, GoogleSignInV2API.class), classes(started));
        // The first plug-in is the very object that AneBaseAPI.Instance refers to.
        assertSame(started.get(0), AneBaseAPI.Instance);

        AssetManager assets = mock(AssetManager.class);
        // One valid plug-in, a blank line, a class that does not exist and the base SDKClass. The
        // expected result, FireBaseAPI then SDKClass, shows that blank and unknown lines are
        // skipped and the base class loads like any other.
        when(assets.open("classes")).thenReturn(new ByteArrayInputStream("com.google.firebase.FireBaseAPI\n\nno.such.PlugIn\ncom.pelvaro.base.SDKClass\n".getBytes()));
        SDKWrapper wrapper = new SDKWrapper();
        // Only getAssets is overridden, so the wrapper reads the mocked asset while everything
        // else comes from the application.
        wrapper.onAppCreate(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        assertEquals(Arrays.asList(FireBaseAPI.class, SDKClass.class), classes(plugIns(wrapper)));
    }

    @Test
    public void launchShowsTheFocusedPlayerUntitledThenHandsTheActivityToEveryPlugInAndRecordsItAsCurrent() throws Exception {
        // Cleared first so the assertion below proves that launch sets it.
        LauncherActivity.currentActivity = null;
        ActivityController<Activity> launch = GameHost.launch();
        LauncherActivity launched = (LauncherActivity) launch.get();
        assertSame(launched, LauncherActivity.currentActivity);
        assertTrue(launched.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue(launched.getIntent().hasExtra("unity"));
        // The player is the first child of the content view and must also hold focus.
        assertSame(launched.mUnityPlayer, ((ViewGroup) launched.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(launched.mUnityPlayer.isFocused());
        for (SDKClass plugIn : plugIns(SDKWrapper.getInstance())) {
            assertSame(launched, plugIn.getContext());
        }
        // recreate builds a new activity instance, which must replace the old one as current.
        launch.recreate();
        assertSame(launch.get(), LauncherActivity.currentActivity);
    }

    @Test
    public void lifecycleReachesEveryPlugInInAssetOrderAndThePlayer() throws Exception {
        launchWatched();
        controller.pause();
        verifyPlugIns(SDKClass::onPause);
        // The player is paused after every plug-in's onPause, and below it is resumed after every
        // onResume.
        order.verify(player).pause();
        controller.stop();
        verifyPlugIns(SDKClass::onStop);
        controller.restart();
        verifyPlugIns(SDKClass::onRestart);
        // restart brings onRestart and then onStart to each plug-in, in that order.
        verifyPlugIns(SDKClass::onStart);
        controller.resume();
        verifyPlugIns(SDKClass::onResume);
        order.verify(player).resume();
        Bundle state = new Bundle();
        activity.onSaveInstanceState(state);
        verifyPlugIns(plugIn -> plugIn.onSaveInstanceState(state));
        activity.onRestoreInstanceState(state);
        verifyPlugIns(plugIn -> plugIn.onRestoreInstanceState(state));
        Configuration configuration = new Configuration();
        activity.onConfigurationChanged(configuration);
        // For configuration and focus changes the player is told first, then the plug-ins.
        order.verify(player).configurationChanged(configuration);
        verifyPlugIns(plugIn -> plugIn.onConfigurationChanged(configuration));
        activity.onWindowFocusChanged(false);
        order.verify(player).windowFocusChanged(false);
        verifyPlugIns(plugIn -> plugIn.onWindowFocusChanged(false));
        // Level 10 reaches only the plug-ins; level 15 also calls the player's lowMemory before
        // them.
        activity.onTrimMemory(10);
        verifyPlugIns(plugIn -> plugIn.onTrimMemory(10));
        activity.onTrimMemory(15);
        order.verify(player).lowMemory();
        verifyPlugIns(plugIn -> plugIn.onTrimMemory(15));
        activity.onLowMemory();
        // onLowMemory calls lowMemory a second time; this count is checked outside the InOrder.
        verify(player, times(2)).lowMemory();
        // A null data intent is passed to the plug-ins unchanged.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        verifyPlugIns(plugIn -> plugIn.onActivityResult(7, Activity.RESULT_OK, null));
        activity.onBackPressed();
        verifyPlugIns(SDKClass::onBackPressed);
        controller.destroy();
        verifyPlugIns(SDKClass::onDestroy);
        // On destroy the plug-ins go first and the player last.
        order.verify(player).destroy();
    }

    @Test
    public void inputReachesPlugInsAndPlayerButMultipleKeysOnlyThePlayer() throws Exception {
        launchWatched();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        activity.dispatchKeyEvent(down);
        verifyPlugIns(plugIn -> plugIn.onKeyDown(KeyEvent.KEYCODE_A, down));
        order.verify(player).onKeyDown(KeyEvent.KEYCODE_A, down);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        activity.dispatchKeyEvent(up);
        verifyPlugIns(plugIn -> plugIn.onKeyUp(KeyEvent.KEYCODE_A, up));
        order.verify(player).onKeyUp(KeyEvent.KEYCODE_A, up);
        MotionEvent motion = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        activity.onTouchEvent(motion);
        verifyPlugIns(plugIn -> plugIn.onTouchEvent(motion));
        order.verify(player).onTouchEvent(motion);
        activity.onGenericMotionEvent(motion);
        verifyPlugIns(plugIn -> plugIn.onGenericMotionEvent(motion));
        order.verify(player).onGenericMotionEvent(motion);

        // ACTION_MULTIPLE with repeat count 3 goes to the player as injectEvent and never reaches
        // the plug-ins as onKeyDown.
        KeyEvent multiple = new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3);
        activity.dispatchKeyEvent(multiple);
        verify(player).injectEvent(multiple);
        for (SDKClass plugIn : plugIns) {
            verify(plugIn, never()).onKeyDown(anyInt(), same(multiple));
        }
    }

    @Test
    public void newIntentReachesPlugInsThenBecomesTheIntentAndReachesThePlayer() throws Exception {
        launchWatched();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("isle://island/7"));
        controller.newIntent(intent);
        verifyPlugIns(plugIn -> plugIn.onNewIntent(intent));
        order.verify(player).newIntent(intent);
        // The new intent also replaces the activity's intent.
        assertSame(intent, activity.getIntent());
    }

    @Test
    public void permissionResultsReachEveryPlugIn() throws Exception {
        launchWatched();
        String[] permissions = {"android.permission.CAMERA"};
        int[] results = {0};
        activity.onRequestPermissionsResult(3, permissions, results);
        verifyPlugIns(plugIn -> plugIn.onRequestPermissionsResult(3, permissions, results));
    }

    @Test
    public void unloadedPlayerMovesTheTaskToTheBack() throws Exception {
        LauncherActivity launched = (LauncherActivity) GameHost.launch().get();
        launched.onUnityPlayerUnloaded();
        assertTrue(shadowOf(launched).isTaskMovedToBack());
    }

    @Test
    public void toastShowsThenReusesTheLastOrOnlyLogs() {
        // With a context, show creates and displays a toast.
        TToast.show(RuntimeEnvironment.getApplication(), "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // With a null context, the last toast is reused with the new text and duration 1.
        TToast.show(null, "Saved again", 1);
        assertEquals("Saved again", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.getLatestToast().getDuration());
        // After reset there is no toast to reuse, so a null context only logs the text under the
        // TToast tag.
        TToast.reset();
        TToast.show(null, "Offline");
        assertEquals("Saved again", ShadowToast.getTextOfLatestToast());
        assertEquals("toast msg: Offline", ShadowLog.getLogsForTag("TToast").get(0).msg);
    }
}
