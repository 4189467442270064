/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt): only the static
 * currentActivity that the plug-ins read. The host sets it to the game's activity.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
