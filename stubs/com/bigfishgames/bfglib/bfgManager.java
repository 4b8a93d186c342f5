package com.bigfishgames.bfglib;

import android.util.Log;

/**
 * Stand-in for the publisher's SDK, which is not to be had here: asked to show the privacy
 * policy, it logs that it was asked.
 */
public class bfgManager {
    private static bfgManager mSharedInstance;

    public static bfgManager sharedInstance() {
        if (mSharedInstance == null) {
            mSharedInstance = new bfgManager();
        }
        return mSharedInstance;
    }

    public void showPrivacy() {
        Log.i("bfgManager", "showPrivacy: the privacy policy was asked for");
    }
}
