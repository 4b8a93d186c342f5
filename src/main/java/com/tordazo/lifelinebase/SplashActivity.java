package com.tordazo.lifelinebase;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tordazo.lifelinebase.dialogs.SettingsDialog;
import com.tordazo.lifelineengine.EngineManager;
import com.tordazo.lifelineengine.PlayerSettings;

/**
 * The phone app's launcher, also opened by a tap on a phone notification. Opening it lets the
 * watch begin, starts the story with the phone's notifications and shows the settings panel.
 */
public class SplashActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayerSettings.writeBoolean(getApplicationContext(), "first_run", false);

        EngineManager engine = EngineManager.getInstance(this);
        engine.start(NotificationSchedulerPhoneImpl.sharedInstance(getApplicationContext()));
        if (engine.getSequence().isEmpty()) {
            engine.triggerWaypoint("Start");
        }
        new SettingsDialog().show(getSupportFragmentManager(), "settings");
    }
}
