/*
 * Starts the app through both launchers in the order a player would, the phone first and then the
 * watch, and checks what each shows first. The phone start must show the settings panel and clear
 * first_run. It must also schedule an alarm whose saved intent targets
 * NotificationBroadcastReciever with the story's opening line. The watch start forwards to
 * WearStoryActivity, which lists that line once it is due.
 */
package com.tordazo.lifelinebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tordazo.lifelinebase.dialogs.SettingsDialog;
import com.tordazo.lifelineengine.PlayerSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Both launchers, as a player starts them.
 */
public class StartTest extends AppTestBase {

    @Test
    public void phoneStartShowsSettingsPanelAndStartsStoryWithPhoneAlarms() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        idle(100);

        SettingsDialog panel = (SettingsDialog) splash.getSupportFragmentManager().findFragmentByTag("settings");
        assertTrue(panel.getDialog().isShowing());
        assertEquals(word("hud_settings"), ((TextView) panel.getDialog().findViewById(R.id.settings_dialog_title)).getText().toString());
        // hud_settings resolves to "Settings" here, which fixes the language that the word()
        // checks compare in.
        assertEquals("Settings", word("hud_settings"));
        assertEquals(word("hud_change_language"), ((TextView) panel.getDialog().findViewById(R.id.change_language_button)).getText().toString());
        // Read with default true, so false proves first_run was stored as false.
        assertFalse(PlayerSettings.readBoolean(app, "first_run", true));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertFalse(alarms.getScheduledAlarms().isEmpty());
        // Only the first scheduled alarm is checked; its PendingIntent's saved intent carries the
        // message extra.
        Intent alarm = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        assertEquals(NotificationBroadcastReciever.class.getName(), alarm.getComponent().getClassName());
        assertEquals("Hello? Is anyone receiving this?", alarm.getStringExtra("message"));
    }

    @Test
    public void watchStartOpensStoryScreenAndShowsFirstMessageWhenDue() {
        // The phone start runs first so that a story exists; without it the watch shows only the
        // phone prompt, as WearStoryTest checks.
        Robolectric.setupActivity(SplashActivity.class);
        WearSplashActivity splash = Robolectric.setupActivity(WearSplashActivity.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WearStoryActivity.class.getName(), next.getComponent().getClassName());

        // The story screen is built from the very intent the watch splash started.
        ActivityController<WearStoryActivity> controller = Robolectric.buildActivity(WearStoryActivity.class, next).setup();
        idle(1000);
        RecyclerView list = controller.get().findViewById(R.id.wearable_list);
        TextView first = list.getChildAt(0).findViewById(R.id.title);
        assertEquals("Hello? Is anyone receiving this?", first.getText().toString());
    }
}
