/*
 * Hosts the Unity player as the whole content view of a title-less activity. It relays lifecycle,
 * input and system callbacks both to the player and to the SDKWrapper singleton. Where super is
 * called it mostly comes first, but onStop and onBackPressed notify SDKWrapper before super, and
 * onCreate notifies it both before and after. Whether resizable windows are allowed decides when
 * the player pauses: if they are, it pauses in onStop and resumes in onStart; if not, it pauses in
 * onPause and resumes in onResume.
 */
package com.pelvaro.base;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.MultiWindowSupport;
import com.unity3d.player.UnityPlayer;

public class LauncherActivity extends Activity implements IUnityPlayerLifecycleEvents {
   public static Activity currentActivity;
   protected UnityPlayer mUnityPlayer;

   public LauncherActivity() {
   }

   protected void onCreate(Bundle savedInstanceState) {
      // It must be requested before any content is set.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // onCreateBefore runs before super.onCreate, so SDKWrapper gets the activity before any
      // framework setup.
      SDKWrapper.getInstance().onCreateBefore(this);
      super.onCreate(savedInstanceState);
      // The "unity" extra goes through the overridable hook and is written back into the intent
      // before the UnityPlayer is constructed; here it comes back unchanged.
      String cmdLine = this.updateUnityCommandLineArguments(this.getIntent().getStringExtra("unity"));
      this.getIntent().putExtra("unity", cmdLine);
      this.mUnityPlayer = new UnityPlayer(this, this);
      // Only the first instance is recorded. onDestroy releases it, so a recreated activity replaces it.
      if (currentActivity == null) {
         currentActivity = this;
      }

      this.setContentView(this.mUnityPlayer);
      this.mUnityPlayer.requestFocus();
      SDKWrapper.getInstance().onCreate(this);
   }

   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      SDKWrapper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   protected String updateUnityCommandLineArguments(String cmdLine) {
      return cmdLine;
   }

   public void onUnityPlayerQuitted() {
   }

   /**
    * Moves the task to the background instead of finishing, so the activity stays alive after the
    * player unloads.
    */
   public void onUnityPlayerUnloaded() {
      this.moveTaskToBack(true);
   }

   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      SDKWrapper.getInstance().onNewIntent(intent);
      // SDKWrapper gets the intent before setIntent, so getIntent() during that call still returns
      // the previous intent.
      this.setIntent(intent);
      this.mUnityPlayer.newIntent(intent);
   }

   protected void onDestroy() {
      if (currentActivity == this) {
         currentActivity = null;
      }
      // SDKWrapper is notified before the player is destroyed.
      SDKWrapper.getInstance().onDestroy();
      this.mUnityPlayer.destroy();
      super.onDestroy();
   }

   protected void onStop() {
      SDKWrapper.getInstance().onStop();
      super.onStop();
      // When resizable windows are allowed, the player keeps running through onPause and pauses
      // only when the activity stops.
      if (MultiWindowSupport.getAllowResizableWindow(this)) {
         this.mUnityPlayer.pause();
      }

   }

   protected void onStart() {
      super.onStart();
      SDKWrapper.getInstance().onStart();
      if (MultiWindowSupport.getAllowResizableWindow(this)) {
         this.mUnityPlayer.resume();
      }

   }

   protected void onPause() {
      super.onPause();
      SDKWrapper.getInstance().onPause();
      MultiWindowSupport.saveMultiWindowMode(this);
      if (!MultiWindowSupport.getAllowResizableWindow(this)) {
         this.mUnityPlayer.pause();
      }

   }

   protected void onResume() {
      super.onResume();
      SDKWrapper.getInstance().onResume();
      // The player also resumes when isMultiWindowModeChangedToTrue reports true, even if
      // resizable windows are allowed.
      if (!MultiWindowSupport.getAllowResizableWindow(this) || MultiWindowSupport.isMultiWindowModeChangedToTrue(this)) {
         this.mUnityPlayer.resume();
      }

   }

   public void onLowMemory() {
      super.onLowMemory();
      this.mUnityPlayer.lowMemory();
   }

   public void onTrimMemory(int level) {
      super.onTrimMemory(level);
      // Only the critical running level reaches the player's lowMemory, while SDKWrapper receives
      // every level.
      if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
         this.mUnityPlayer.lowMemory();
      }

      SDKWrapper.getInstance().onTrimMemory(level);
   }

   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      this.mUnityPlayer.configurationChanged(newConfig);
      SDKWrapper.getInstance().onConfigurationChanged(newConfig);
   }

   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      this.mUnityPlayer.windowFocusChanged(hasFocus);
      SDKWrapper.getInstance().onWindowFocusChanged(hasFocus);
   }

   public boolean dispatchKeyEvent(KeyEvent event) {
      // ACTION_MULTIPLE goes straight to the player.
      return event.getAction() == KeyEvent.ACTION_MULTIPLE ? this.mUnityPlayer.injectEvent(event) : super.dispatchKeyEvent(event);
   }

   public boolean onKeyUp(int keyCode, KeyEvent event) {
      // SDKWrapper sees the event first, but its result is ignored; the player alone decides
      // whether the event is consumed.
      SDKWrapper.getInstance().onKeyUp(keyCode, event);
      return this.mUnityPlayer.onKeyUp(keyCode, event);
   }

   public boolean onKeyDown(int keyCode, KeyEvent event) {
      SDKWrapper.getInstance().onKeyDown(keyCode, event);
      return this.mUnityPlayer.onKeyDown(keyCode, event);
   }

   public boolean onTouchEvent(MotionEvent event) {
      SDKWrapper.getInstance().onTouchEvent(event);
      return this.mUnityPlayer.onTouchEvent(event);
   }

   public boolean onGenericMotionEvent(MotionEvent event) {
      SDKWrapper.getInstance().onGenericMotionEvent(event);
      return this.mUnityPlayer.onGenericMotionEvent(event);
   }

   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      SDKWrapper.getInstance().onSaveInstanceState(outState);
   }

   public void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
   }

   public void onRestart() {
      super.onRestart();
      SDKWrapper.getInstance().onRestart();
   }

   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
   }

   public void onBackPressed() {
      // SDKWrapper is notified before the framework's default back handling.
      SDKWrapper.getInstance().onBackPressed();
      super.onBackPressed();
   }
}
