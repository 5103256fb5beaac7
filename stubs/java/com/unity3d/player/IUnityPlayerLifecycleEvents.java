/*
 * Callbacks implemented by the hosting activity.
 */
package com.unity3d.player;

/**
 * Stand-in for Unity's IUnityPlayerLifecycleEvents: how the player tells its host activity that it
 * was unloaded or quit.
 */
public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
