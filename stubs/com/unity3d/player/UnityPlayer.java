// Stand-in for the Unity engine's UnityPlayer, which comes with the engine and is not rebuilt here.
// It writes each message to android.util.Log, so that a run shows what would have reached Unity.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "UnityPlayer";

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i(TAG, gameObject + "." + methodName + ": " + message);
	}
}
