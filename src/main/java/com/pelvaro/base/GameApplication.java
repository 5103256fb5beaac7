/*
 * Application class that, on creation, runs the DexBridge hook, then the normal
 * MultiDexApplication setup, then SDKWrapper's app-level callback.
 */
package com.pelvaro.base;

import androidx.multidex.MultiDexApplication;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class GameApplication extends MultiDexApplication {
   public GameApplication() {
   }

   /**
    * superOnCreate exists because a static method cannot call super itself.
    */
   public static void safedk_GameApplication_onCreate(GameApplication application) {
       application.superOnCreate();
       SDKWrapper.getInstance().onAppCreate(application);
   }

   @Override
   public void onCreate() {
       Logger.d("SafeDK|SafeDK: App> Lcom/pelvaro/base/GameApplication;->onCreate()V");
       DexBridge.appClassOnCreateBefore(this);
       safedk_GameApplication_onCreate(this);
   }

   private void superOnCreate() {
       super.onCreate();
   }
}
