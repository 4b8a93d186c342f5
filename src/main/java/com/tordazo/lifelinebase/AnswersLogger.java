package com.tordazo.lifelinebase;

import android.util.Log;

import com.tordazo.lifelineengine.Logger;

/**
 * Stand-in: the analytics service that these events were sent to is not to be had here, so each
 * event is written to the log instead.
 */
public class AnswersLogger implements Logger {
    private static final String TAG = "Answers";

    @Override
    public void logCustomEvent(String event) {
        Log.i(TAG, event);
    }

    @Override
    public void logCustomEvent(String event, String value) {
        Log.i(TAG, event + ": " + value);
    }
}
