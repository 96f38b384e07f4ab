/*
 * Sends error messages, with or without an exception, to the Android log under one tag, but only
 * when the debug flag is set. The flag is false, so both calls do nothing.
 */
package com.velnenor.runtimeskinning.livewallpaper.utils;

import android.util.Log;

public class WpLog {

    private static final String TAG = "LiveWallpaper";
    private static final boolean IS_DEBUG = false;

    public static void e(String errorMessage) {
        if (IS_DEBUG) {
            Log.e(TAG, errorMessage);
        }
    }

    public static void e(String errorMessage, Exception e) {
        if (IS_DEBUG) {
            Log.e(TAG, errorMessage, e);
        }
    }
}
