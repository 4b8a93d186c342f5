package com.tordazo.lifelineengine;

/**
 * Records what the player does, for the game's analytics.
 */
public interface Logger {
    void logCustomEvent(String event);

    void logCustomEvent(String event, String value);
}
