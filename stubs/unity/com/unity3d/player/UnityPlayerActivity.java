package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity, which the Unity engine supplies to a game. It is only a
 * plain Activity, so that DonpushSDK compiles and runs outside Unity; it is not in the built jar.
 */
public class UnityPlayerActivity extends Activity {
}
