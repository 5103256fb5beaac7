package com.pelvaro.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * This class wraps the SDKClass's methods and forwards each call to every
 * loaded SDKClass.
 */
public class SDKWrapper {

	/**
	 * Handlers in the order their names appear in the "classes" asset. Every forwarding method
	 * below calls them in that order.
	 */
	private List<SDKClass> sdkClasses = new ArrayList<SDKClass>();

	private static SDKWrapper mInstance;
	protected static Activity mUnityActivity;

	/**
	 * Creates the shared wrapper on the first call. Later calls return the same object.
	 */
	public static SDKWrapper getInstance() {
		if (mInstance == null) {
			mInstance = new SDKWrapper();
		}
		return mInstance;
	}

	private Context mainContext = null;

	/**
	 * mainContext must be set before loadSDKClass, because the asset is opened through it.
	 */
	public void onAppCreate(Context context_) {
		mainContext = context_;
		this.loadSDKClass();
		for (SDKClass c : sdkClasses) {
			c.onAppCreate(context_);
		}
	}

	/**
	 * A wrapping method designed to mirror SDKClass onCreate().
	 */
	public void onCreate(Activity context_) {
		// Kept in a static field so it outlives this call.
		mUnityActivity = context_;
		mainContext = context_;
		// loadSDKClass returns early once the list is filled. Whichever of onAppCreate,
		// onCreateBefore or onCreate runs first does the loading, and later calls only forward.
		this.loadSDKClass();
		for (SDKClass c : sdkClasses) {
			c.onCreate(context_);
		}
	}

	public void onCreateBefore(Activity context_) {
		mUnityActivity = context_;
		mainContext = context_;
		this.loadSDKClass();
		for (SDKClass c : sdkClasses) {
			c.onCreateBefore(context_);
		}
	}

	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
		for (SDKClass c : sdkClasses) {
			c.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public Context getContext() {
		return mainContext;
	}

	/**
	 * Reads the class names listed in the "classes" asset, one per line, and
	 * creates our sdkClasses list with them. Does nothing if already loaded.
	 */
	public void loadSDKClass() {
		// A non-empty list means the handlers are already loaded. If the asset cannot be read or
		// no line yields a handler, the list stays empty and the next call tries again.
		if (!sdkClasses.isEmpty())
			return;
		List<SDKClass> sdkClasses_ = new ArrayList<SDKClass>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(mainContext.getAssets().open("classes")))) {
			String className;
			while ((className = in.readLine()) != null) {
				// Blank lines are skipped.
				if(className.isEmpty())
					continue;
				try {
					// Each name must denote an SDKClass with a no-argument constructor. A line
					// that fails is logged and skipped, and the remaining lines still load.
					sdkClasses_.add((SDKClass) Class.forName(className)
							.newInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Assigned after reading stops, so handlers created before a read error are kept.
		sdkClasses = sdkClasses_;
	}

	/**
	 * A wrapping method designed to mirror SDKClass onWindowFocusChanged().
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		for (SDKClass c : sdkClasses) {
			c.onWindowFocusChanged(hasFocus);
		}
	}

	/**
	 * A wrapping method designed to mirror SDKClass onKeyUp().
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		for (SDKClass c : sdkClasses) {
			c.onKeyUp(keyCode, event);
		}
		// Handler results are ignored, so this always returns false and the event is never
		// reported as consumed.
		return false;
	}

	/**
	 * A wrapping method designed to mirror SDKClass onKeyDown().
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		for (SDKClass c : sdkClasses) {
			c.onKeyDown(keyCode, event);
		}
		// Always false, as in onKeyUp.
		return false;
	}

	/**
	 * A wrapping method designed to mirror SDKClass onTouchEvent(). Essentially
	 * handles touch screen events.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		for (SDKClass c : sdkClasses) {
			c.onTouchEvent(event);
		}
		// Always false, as in onKeyUp.
		return false;
	}

	/**
	 * A wrapping method designed to mirror SDKClass
	 * onGenericMotionEvent(MotionEvent event). Essentially handles non-touch
	 * screen motion events.
	 */
	public boolean onGenericMotionEvent(MotionEvent event) {
		for (SDKClass c : sdkClasses) {
			c.onGenericMotionEvent(event);
		}
		// Always false, as in onKeyUp.
		return false;
	}

	/**
	 * A wrapping method designed to mirror SDKClass onResume().
	 */
	public void onResume() {
		for (SDKClass c : sdkClasses) {
			c.onResume();
		}
	}

	/**
	 * A wrapping method designed to mirror SDKClass onPause().
	 */
	public void onPause() {
		for (SDKClass c : sdkClasses) {
			c.onPause();
		}
	}

	/**
	 * A wrapping method designed to mirror SDKClass onDestroy().
	 */
	public void onDestroy() {
		for (SDKClass c : sdkClasses) {
			c.onDestroy();
		}
	}

	/**
	 * A wrapping method designed to mirror SDKClass onActivityResult().
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (SDKClass c : sdkClasses) {
			c.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onNewIntent(Intent intent) {
		for (SDKClass c : sdkClasses) {
			c.onNewIntent(intent);
		}
	}

	public void onRestart() {
		for (SDKClass c : sdkClasses) {
			c.onRestart();
		}
	}

	public void onStop() {
		for (SDKClass c : sdkClasses) {
			c.onStop();
		}
	}

	public void onBackPressed() {
		for (SDKClass c : sdkClasses) {
			c.onBackPressed();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		for (SDKClass c : sdkClasses) {
			c.onConfigurationChanged(newConfig);
		}

	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		for (SDKClass c : sdkClasses) {
			c.onRestoreInstanceState(savedInstanceState);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		for (SDKClass c : sdkClasses) {
			c.onSaveInstanceState(outState);
		}
	}

	public void onStart() {
		for (SDKClass c : sdkClasses) {
			c.onStart();
		}
	}

	public void onTrimMemory(int level) {
		for (SDKClass c : sdkClasses) {
			c.onTrimMemory(level);
		}
	}
}
