/*
 * Static helpers over one private SharedPreferences file that holds the settings and the engine's
 * saved state; reads fall back to the given default when a key is absent.
 */
package com.tordazo.lifelineengine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's settings and the engine's saved state, all in one SharedPreferences file.
 */
public class PlayerSettings {
    private static final String FILE = "player_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean readBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        // apply changes the in-memory values at once and writes the file in the background, so a
        // read right after sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String readString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void writeString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
