package com.pelvaro.base;

import androidx.multidex.MultiDexApplication;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class GameApplication extends MultiDexApplication {
   public GameApplication() {
   }

   /**
    * The application's own onCreate completes before SDKWrapper sees the application.
    */
   public static void safedk_GameApplication_onCreate_4ce8ee30945ecbdcc0dc9b2e1d014db8(GameApplication p0) {
       p0.super$onCreate();
       SDKWrapper.getInstance().onAppCreate(p0);
   }

   @Override
   public void onCreate() {
       Logger.d("SafeDK|SafeDK: App> Lcom/pelvaro/base/GameApplication;->onCreate()V");
       // This hook runs before any of the application's own startup.
       DexBridge.appClassOnCreateBefore(this);
       safedk_GameApplication_onCreate_4ce8ee30945ecbdcc0dc9b2e1d014db8(this);
   }

   /**
    * A static method cannot call super, so this private method exposes the superclass onCreate to
    * the helper above.
    */
   private void super$onCreate() {
       super.onCreate();
   }
}
