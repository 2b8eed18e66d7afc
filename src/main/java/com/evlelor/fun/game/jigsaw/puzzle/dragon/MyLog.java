/*
 * Writes verbose log messages under the single tag "jigsaw".
 */
package com.evlelor.fun.game.jigsaw.puzzle.dragon;

import android.util.Log;

public class MyLog {
	static final String TAG = "jigsaw";

	public static void v(String msg) {
		Log.v(TAG, msg);
	}
}
