/*
 * Drives the settings panel that the phone launcher opens. Each test taps its controls, then
 * checks labels, saved preferences, started intents and sounds. A @Before hook registers fake
 * media for four raw sounds and records every MediaPlayer that Robolectric creates into players,
 * so played() can count the plays of one resource by matching data sources. open() must run before
 * tap() or label(), because it builds the activity and looks up the panel by its "settings" tag.
 * dialog() and pick() work on the GenericDialog found under the "dialog" tag once a tap has shown
 * one.
 */
package com.tordazo.lifelinebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tordazo.lifelinebase.dialogs.GenericDialog;
import com.tordazo.lifelinebase.dialogs.SettingsDialog;
import com.tordazo.lifelineengine.PlayerSettings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Every button of the settings panel that the phone start shows.
 */
public class SettingsTest extends AppTestBase {
    /**
     * Every MediaPlayer created during a test, in creation order; filled by the create listener
     * and searched by played().
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private SplashActivity activity;
    private SettingsDialog panel;

    @Before
    public void registerSounds() {
        // ShadowMediaPlayer needs registered media info before it can prepare a source. Each of
        // the four sounds gets a duration of 100000 ms and no preparation delay.
        for (int raw : new int[]{R.raw.menu_open, R.raw.menu_close, R.raw.button_tap, R.raw.music_default}) {
            ShadowMediaPlayer.addMediaInfo(source(raw), new ShadowMediaPlayer.MediaInfo(100_000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private DataSource source(int raw) {
        // played() counts a player only when its data source equals this android.resource URI
        // exactly, so the app's players are matched by this form of the URI.
        return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw);
    }

    private List<MediaPlayer> played(int raw) {
        List<MediaPlayer> found = new ArrayList<>();
        for (MediaPlayer player : players) {
            if (source(raw).equals(shadowOf(player).getDataSource())) {
                found.add(player);
            }
        }
        return found;
    }

    private void open() {
        activity = Robolectric.setupActivity(SplashActivity.class);
        // Lets posted work run before the lookup; panel is null if nothing is shown under the
        // "settings" tag by then.
        idle(100);
        panel = (SettingsDialog) activity.getSupportFragmentManager().findFragmentByTag("settings");
    }

    private void tap(int id) {
        // Clicks inside the panel's own dialog, then lets the results of the click run.
        panel.getDialog().findViewById(id).performClick();
        idle(100);
    }

    private String label(int id) {
        return ((TextView) panel.getDialog().findViewById(id)).getText().toString();
    }

    private Dialog dialog() {
        // The popup is looked up in the framework fragment manager, while the panel is in the
        // support one, so the two lookups use different managers.
        return ((GenericDialog) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private String dialogLabel(int id) {
        View view = dialog().findViewById(id);
        // A button that is not VISIBLE reads as null, so tests can assert which popup buttons are
        // shown; the credits popup gives null for its left and top buttons.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    private void pick(int id) {
        dialog().findViewById(id).performClick();
        idle(100);
    }

    @Test
    public void panelShowsItsWordsAndPlaysSoundsOnlyWhileSoundIsOn() {
        open();
        assertEquals(word("hud_settings"), label(R.id.settings_dialog_title));
        assertEquals(word("hud_turn_music_on"), label(R.id.music_switch));
        assertEquals(word("hud_notification_settings"), label(R.id.notification_settings));
        assertEquals(word("hud_privacy_policy"), label(R.id.privacy_button));
        assertEquals(word("hud_more_games"), label(R.id.more_lifeline_button));
        // Sound is off when the panel first opens, so showing it plays no menu_open.
        assertTrue(played(R.raw.menu_open).isEmpty());

        assertEquals(word("hud_turn_sound_on"), label(R.id.sound_switch));
        tap(R.id.sound_switch);
        // Reading with the opposite default proves the value was stored and is not just the
        // default.
        assertTrue(PlayerSettings.readBoolean(app, "sound", false));
        assertEquals(word("hud_turn_sound_off"), label(R.id.sound_switch));
        // Turning sound on plays no tap sound, but turning it off plays exactly one, so the tap
        // sound follows the setting as it was before the tap.
        assertTrue(played(R.raw.button_tap).isEmpty());
        tap(R.id.sound_switch);
        assertFalse(PlayerSettings.readBoolean(app, "sound", true));
        assertEquals(1, played(R.raw.button_tap).size());

        // Sound is turned back on, so closing plays menu_close once and reopening plays menu_open
        // once.
        tap(R.id.sound_switch);
        tap(R.id.settings_dialog_close_button);
        // Once dismissed, the dialog may be null or merely hidden; both count as closed.
        assertFalse(panel.getDialog() != null && panel.getDialog().isShowing());
        assertEquals(1, played(R.raw.menu_close).size());
        open();
        assertEquals(1, played(R.raw.menu_open).size());
    }

    @Test
    public void musicSwitchPlaysTheDefaultTrackLoopingAndPausesIt() {
        open();
        tap(R.id.music_switch);
        assertTrue(PlayerSettings.readBoolean(app, "music", false));
        assertEquals(word("hud_turn_music_off"), label(R.id.music_switch));
        assertEquals(app.getColor(R.color.buttonSettingsNormalText), ((TextView) panel.getDialog().findViewById(R.id.music_switch)).getCurrentTextColor());
        // The first player created for music_default is the one that must loop and play.
        MediaPlayer music = played(R.raw.music_default).get(0);
        assertTrue(music.isLooping());
        assertTrue(music.isPlaying());

        tap(R.id.music_switch);
        // The same player instance stops playing rather than being looked up again, so its
        // isPlaying turns false.
        assertFalse(music.isPlaying());
        assertFalse(PlayerSettings.readBoolean(app, "music", true));
        assertEquals(word("hud_turn_music_on"), label(R.id.music_switch));
    }

    @Test
    public void notificationStyleAndLanguageArePickedFromDialogs() {
        open();
        tap(R.id.notification_settings);
        // The right option turns inbox_notifications on and the left turns it off; the panel is
        // tapped again to show the popup before the second pick.
        assertEquals(word("dialog_notification_option_1"), dialogLabel(R.id.popup_button_left));
        assertEquals(word("dialog_notification_option_2"), dialogLabel(R.id.popup_button_right));
        pick(R.id.popup_button_right);
        assertTrue(PlayerSettings.readBoolean(app, "inbox_notifications", false));
        tap(R.id.notification_settings);
        pick(R.id.popup_button_left);
        assertFalse(PlayerSettings.readBoolean(app, "inbox_notifications", true));

        tap(R.id.change_language_button);
        // The language popup's bottom2 button shows a language by its own name. Picking mid, and
        // later bottom1, relabels the open panel without reopening it.
        assertEquals("Русский", dialogLabel(R.id.popup_button_bottom2));
        pick(R.id.popup_button_mid);
        assertEquals("Einstellungen", label(R.id.settings_dialog_title));
        assertEquals("Musik einschalten", label(R.id.music_switch));
        tap(R.id.change_language_button);
        pick(R.id.popup_button_bottom1);
        assertEquals("設定", label(R.id.settings_dialog_title));
    }

    @Test
    public void rateMoreGamesCreditsAndPrivacyOpenWhatTheyName() {
        open();
        tap(R.id.rate_game_button);
        // Each external button starts one activity, which is read in turn from the shadow's queue
        // of started intents.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.tordazo.lifelinebase", rate.getDataString());
        tap(R.id.more_lifeline_button);
        assertEquals("http://moregames.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        tap(R.id.credits_button);
        // Credits shows a popup with only a label: its option buttons are not visible, so
        // dialogLabel returns null for them.
        assertEquals(word("dialog_credits"), dialogLabel(R.id.popup_label));
        assertEquals(null, dialogLabel(R.id.popup_button_left));
        assertEquals(null, dialogLabel(R.id.popup_button_top));

        tap(R.id.privacy_button);
        // The privacy button is checked through the single log entry it writes under the
        // bfgManager tag.
        assertEquals(1, ShadowLog.getLogsForTag("bfgManager").size());
    }

    @Test
    public void fastModeAndRewindShowOnceTheGameIsOver() {
        open();
        // Before the game is over, the fast mode frame and the rewind button are GONE, not just
        // invisible.
        assertEquals(View.GONE, panel.getDialog().findViewById(R.id.fast_mode_frame).getVisibility());
        assertEquals(View.GONE, panel.getDialog().findViewById(R.id.rewind_story_button).getVisibility());

        engine().setGameOverState(true);
        // open() builds a new activity and panel, and these see the game-over state set just
        // before.
        open();
        tap(R.id.fast_mode_button);
        assertEquals(word("dialog_fast_confirmation"), dialogLabel(R.id.popup_label));
        // Turning fast mode on needs the right button's confirmation and stores fast_forward;
        // turning it off needs no confirmation.
        pick(R.id.popup_button_right);
        assertEquals("Fast", engine().getGameSpeed());
        assertTrue(PlayerSettings.readBoolean(app, "fast_forward", false));
        assertEquals(word("hud_turn_fast_mode_off"), label(R.id.fast_mode_button));
        tap(R.id.fast_mode_button);
        assertEquals("Normal", engine().getGameSpeed());
        assertEquals(word("hud_turn_fast_mode_on"), label(R.id.fast_mode_button));

        // Closed without a pick, the rewind dialog changes nothing.
        tap(R.id.rewind_story_button);
        assertEquals(word("dialog_rewind_option_2"), dialogLabel(R.id.popup_button_mid));
        dialog().cancel();
        idle(100);
        // Still the four nodes that the story start produced, so cancelling left the sequence as
        // it was, and the panel under the popup stays open.
        assertEquals(4, engine().getSequence().size());
        assertTrue(panel.getDialog().isShowing());

        tap(R.id.rewind_story_button);
        // The middle option rewinds to the second chapter, whose heading becomes the first node,
        // and it closes the panel as well.
        pick(R.id.popup_button_mid);
        assertEquals("Chapter 2: The hatch", engine().getSequence().get(0).getProcessedValue());
        assertFalse(panel.getDialog() != null && panel.getDialog().isShowing());
    }

    @Test
    public void tapOutsideClosesThePanel() {
        open();
        // An ACTION_OUTSIDE touch dismisses the dialog and removes the fragment, so the tag lookup
        // returns null.
        panel.getDialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        idle(100);
        assertFalse(panel.getDialog() != null && panel.getDialog().isShowing());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("settings"));
    }
}
