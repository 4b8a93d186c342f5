/*
 * Exercises the watch story screen along its launcher path. launchWatch() takes the intent that
 * the watch splash starts and builds WearStoryActivity from it, and openWatch() runs the phone
 * start first so that a story exists. Tests read the RecyclerView as strings through cells() and
 * text(), and find cells by their exact text with find(). Speech results are fed either straight
 * to onActivityResult or through the shadow's started-for-result queue. Covered are timed
 * messages, name input with confirmation, choices and their branches, rewinds, the game-over menu
 * and popup dismissal.
 */
package com.tordazo.lifelinebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch story screen, opened from its launcher. The app's clock is the real one: "fast" plays
 * the story without waiting, as fast mode does.
 */
@Config(qualifiers = "w360dp-h4000dp")
public class WearStoryTest extends AppTestBase {
    /**
     * Kept so a test can pause and resume the same activity.
     */
    private ActivityController<WearStoryActivity> controller;
    private WearStoryActivity activity;

    private void launchWatch() {
        Intent next = shadowOf(Robolectric.setupActivity(WearSplashActivity.class)).getNextStartedActivity();
        controller = Robolectric.buildActivity(WearStoryActivity.class, next).setup();
        activity = controller.get();
        idle(1000);
    }

    /** The phone start, then the watch. */
    private void openWatch(boolean fast) {
        // Speed is set before the phone start so the story begins at that speed; at Fast every
        // node is due at once.
        engine().setGameSpeed(fast ? "Fast" : "Normal");
        Robolectric.setupActivity(SplashActivity.class);
        launchWatch();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.wearable_list);
    }

    /** What each cell shows: its text, the visible buttons' texts, or "spinner". */
    private List<String> cells() {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            cells.add(text(list().getChildAt(i)));
        }
        return cells;
    }

    /**
     * A TextView cell gives its text and an ImageView cell is the spinner. Any other cell is read
     * as a ViewGroup whose visible direct TextView children are joined with "|", so a choice cell
     * reads "Vent it|Repair it". Deeper nesting is not read.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ImageView) {
            return "spinner";
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                texts.add(text(child));
            }
        }
        return String.join("|", texts);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly. It
     * returns null when nothing matches, and tap(String) then fails on the null.
     */
    private View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void tap(String text) {
        find(list(), text).performClick();
        idle(1000);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle(1000);
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The recognizer's answer: the name it heard. */
    private static Intent heard(String name) {
        // Packs one heard name as the results list the recognizer returns.
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(name)));
    }

    private void speak(String name) {
        // Calls the result handler directly and skips the recognizer launch; answerRecognizer()
        // goes through the launch instead.
        activity.onActivityResult(WearStoryActivity.SPEECH_REQUEST_CODE, Activity.RESULT_OK, heard(name));
    }

    private void giveName(String name) {
        speak(name);
        // The left button is the "yes" of the name confirmation popup that speak() opens.
        tap(R.id.popup_button_left);
    }

    private void longPress() {
        // A long press on the first cell is what asks for the menu.
        list().getChildAt(0).performLongClick();
        idle(1000);
    }

    @Test
    public void freshInstallShowsOnlyThePhonePrompt() {
        launchWatch();
        assertTrue(shown(R.id.confirm_popup));
        assertEquals(word("open_on_phone"), label(R.id.popup_label));
        // Without the phone start there is no story, so the list is empty and only the phone
        // prompt shows.
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void messagesShowWhenTheirTimeComesWithASpinnerBefore() throws Exception {
        openWatch(false);
        // The second message is not due yet, so a spinner cell stands in its place; the first
        // message is colored for its speaker.
        assertEquals(List.of("Hello? Is anyone receiving this?", "spinner"), cells());
        assertEquals(engine().getWatchColorForCharacter("wynn"), ((TextView) list().getChildAt(0)).getCurrentTextColor());

        // Normal speed runs on the real clock, so the test sleeps until the second node's
        // available time (10000 ms after the first, per EngineManagerTest) and then idles.
        long due = engine().getSequence().get(1).getAvailableTime();
        Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
        idle(11_000);
        assertEquals("My name is Wynn. I'm alone on a survey ship that lost its crew.", cells().get(1));

        // Resumed again, the screen does not start the story a second time.
        controller.pause().resume();
        idle(1000);
        // The count stays at the four nodes that end in the name input.
        assertEquals(4, engine().getSequence().size());
    }

    @Test
    public void choiceGoesOnWithItsBranchAndShowsAsChosen() {
        openWatch(true);
        // At Fast every node is due at once, so right after the name the choice cell is already
        // last.
        giveName("Ada");
        List<String> cells = cells();
        assertEquals("Vent it|Repair it", cells.get(cells.size() - 1));

        tap("Repair it");
        cells = cells();
        // Only the picked branch's message appears; the other branch's message never does.
        assertTrue(cells.contains("Try to repair the reactor."));
        assertTrue(cells.contains("I patched the coolant line. My hands are burned, but the lights are back."));
        assertFalse(cells.contains("Venting... The alarms stopped. It's cold in here now."));
        // The one-way choice hides its second button.
        assertEquals("Go on", cells.get(cells.size() - 1));
    }

    @Test
    public void pastChoiceRewindsOnceTheGameIsOver() {
        // Game over is set before the screen opens; with it, the chosen cell stays enabled and
        // shows the rewind icon.
        engine().setGameOverState(true);
        openWatch(true);
        giveName("Ada");
        // The branch's alarms take the action numbers 100 and 101.
        NotificationSchedulerWatchImpl scheduler = (NotificationSchedulerWatchImpl) NotificationSchedulerWatchImpl.sharedInstance(app);
        while (scheduler.getAlarmInt() < 99) { }
        tap("Repair it");
        View chosen = find(list(), "Try to repair the reactor.");
        assertTrue(chosen.isEnabled());
        // The rewind icon is looked up in the parent cell of the chosen text.
        assertEquals(View.VISIBLE, ((View) chosen.getParent()).findViewById(R.id.icon_rewind_in_game).getVisibility());

        tap("Try to repair the reactor.");
        assertEquals(word("dialog_rewind_time"), label(R.id.popup_label));
        // Confirming the rewind reopens the choice and drops the branch's message.
        tap(R.id.popup_button_right);
        List<String> cells = cells();
        assertEquals("Vent it|Repair it", cells.get(cells.size() - 1));
        assertFalse(cells.contains("I patched the coolant line. My hands are burned, but the lights are back."));
        // Every watch alarm still scheduled must have its trigger time at Long.MAX_VALUE, which
        // keeps it from firing; alarms for other receivers are skipped.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // The phone start's alarms are left to the phone's scheduler.
            if (WearNotificationBroadcastReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                assertEquals(Long.MAX_VALUE, alarm.triggerAtTime);
            }
        }
    }

    @Test
    public void menuOpensAfterGameOverForFastModeAndChapterRewind() {
        openWatch(false);
        longPress();
        // Before game over, a long press leaves the menu hidden.
        assertFalse(shown(R.id.menu));

        engine().setGameOverState(true);
        longPress();
        assertTrue(shown(R.id.menu));
        assertEquals(word("hud_turn_fast_mode_on"), label(R.id.menu_fast_text));
        // Fast mode asks for confirmation first, and the right button both sets Fast and hides the
        // menu.
        tap(R.id.menu_fast_button);
        assertEquals(word("dialog_fast_confirmation"), label(R.id.popup_label));
        tap(R.id.popup_button_right);
        assertEquals("Fast", engine().getGameSpeed());
        assertFalse(shown(R.id.menu));

        longPress();
        assertEquals(word("hud_turn_fast_mode_off"), label(R.id.menu_fast_text));
        ImageButton fast = activity.findViewById(R.id.menu_fast_button);
        // In fast mode the button shows icon_slow, checked through the resource its drawable was
        // created from.
        assertEquals(R.drawable.icon_slow, shadowOf(fast.getDrawable()).getCreatedFromResId());

        // One button per chapter; the first chapter's messages come again, at once in fast mode.
        tap(R.id.menu_rewind_button);
        assertEquals(word("dialog_rewind_option_1"), label(R.id.popup_button_top));
        assertEquals(word("dialog_rewind_option_2"), label(R.id.popup_button_mid));
        assertFalse(shown(R.id.popup_button_bottom));
        // The fourth cell is the name input again, which shows the open_on_phone text until a name
        // is given.
        tap(R.id.popup_button_top);
        assertEquals(List.of("Hello? Is anyone receiving this?",
                "My name is Wynn. I'm alone on a survey ship that lost its crew.",
                "Who am I talking to? Respond with your name.",
                word("open_on_phone")), cells());

        // Pressed again in fast mode, it goes back to normal at once.
        longPress();
        // No idle follows this click, so the speed must change inside the click handler itself.
        activity.findViewById(R.id.menu_fast_button).performClick();
        assertEquals("Normal", engine().getGameSpeed());
    }

    /** Answers the speech recognizer that the last tap started. */
    private void answerRecognizer(int resultCode, Intent result) {
        // Takes the pending started-for-result intent and checks that it is a speech request with
        // the screen's request code. It then delivers the result through the shadow, as the system
        // would.
        ShadowActivity.IntentForResult recognizer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.intent.getAction());
        assertEquals(WearStoryActivity.SPEECH_REQUEST_CODE, recognizer.requestCode);
        shadowOf(activity).receiveResult(recognizer.intent, resultCode, result);
        idle(1000);
    }

    @Test
    public void tapOnTheNameCellStartsTheRecognizerWhoseNameIsConfirmedBeforeTheStoryTakesIt() {
        openWatch(true);
        List<String> before = cells();
        tap(word("open_on_phone"));
        // A cancelled recognizer leaves the cells and the four-node sequence as they were.
        answerRecognizer(Activity.RESULT_CANCELED, null);
        assertEquals(before, cells());
        assertEquals(4, engine().getSequence().size());

        tap(word("open_on_phone"));
        answerRecognizer(Activity.RESULT_OK, heard("Ada"));
        assertEquals("Ada\n" + word("dialog_name_confirmation"), label(R.id.popup_label));
        assertEquals(word("dialog_yes"), label(R.id.popup_button_left));

        // "No" asks the recognizer again.
        tap(R.id.popup_button_right);
        answerRecognizer(Activity.RESULT_OK, heard("Ada"));
        tap(R.id.popup_button_left);
        // The confirmed name shows as its own cell and the story greets it by name; the name cell
        // no longer takes taps.
        assertTrue(cells().contains("Ada"));
        assertTrue(cells().contains("Good to meet you, Ada."));
        assertFalse(find(list(), "Ada").hasOnClickListeners());
    }

    @Test
    public void gameOverCellOpensThePopupThatLeadsToTheChapterRewind() {
        openWatch(true);
        giveName("Ada");
        // The Vent branch and its one-way "Go on" end the story in a system message and set game
        // over.
        tap("Vent it");
        tap("Go on");
        List<String> cells = cells();
        assertEquals(word("story_display_system_message"), cells.get(cells.size() - 1));
        assertTrue(engine().getGameOverState());

        // From the game-over cell, the top option leads to the same rewind confirmation that the
        // menu's chapter rewind uses.
        tap(word("story_display_system_message"));
        assertEquals(word("dialog_game_over_watch"), label(R.id.popup_label));
        assertEquals(word("dialog_game_over_option_2"), label(R.id.popup_button_top));
        tap(R.id.popup_button_top);
        assertEquals(word("dialog_rewind_confirmation"), label(R.id.popup_label));
        assertEquals(word("dialog_rewind_option_2"), label(R.id.popup_button_mid));
    }

    @Test
    public void closeSurfaceHidesPopupAndMenuWithoutAnswering() {
        openWatch(false);
        // Game over set after the screen opens is still honored on the next long press.
        engine().setGameOverState(true);
        longPress();
        tap(R.id.menu_fast_button);
        // The close surface hides the popup and the menu; the fast confirmation was never
        // answered, so speed stays Normal.
        tap(R.id.popup_surface_close_button);
        assertFalse(shown(R.id.confirm_popup));
        assertFalse(shown(R.id.menu));
        assertEquals("Normal", engine().getGameSpeed());
    }
}
