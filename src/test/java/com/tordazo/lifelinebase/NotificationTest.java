/*
 * Drives the phone and watch screens, fires the alarms that the schedulers set, and then checks
 * the posted notifications and the engine's state. playOnPhoneToTheFirstChoice opens and then
 * leaves the phone screen, which starts the story at Start, and gives the name Ada, so the
 * sequence runs up to the reactor choice. Each test finds alarms by their message extra and fires
 * them with a short idle.
 */
package com.tordazo.lifelinebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordazo.lifelineengine.PlayerSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;

/**
 * From new nodes to alarms, from fired alarms to notifications, and from a notification's choice
 * back to the story.
 */
public class NotificationTest extends AppTestBase {

    /**
     * Robolectric's shadow keeps the alarms that were set, together with their PendingIntents, so
     * the tests can read and fire them.
     */
    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Intent intentOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /**
     * Returns the first alarm whose intent carries this message, or fails the test.
     */
    private ScheduledAlarm alarmFor(String message) {
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            if (message.equals(intentOf(alarm).getStringExtra("message"))) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + message);
    }

    private void fire(String message) {
        alarmManager().fireAlarm(alarmFor(message));
        // Whatever the fired alarm posts to the main looper runs only when the looper is idled.
        idle(100);
    }

    /** The phone start, left again, with the story at its first choice. */
    private void playOnPhoneToTheFirstChoice(boolean grouped) {
        PlayerSettings.writeBoolean(app, "inbox_notifications", grouped);
        // setup runs the launcher's onCreate, which starts the engine with the phone scheduler
        // and, because the sequence is empty, triggers Start; the pause then leaves no screen
        // showing.
        Robolectric.buildActivity(SplashActivity.class).setup().pause();
        // Fills the open name entry and goes on at Start's next waypoint, which in this story
        // leads to the reactor choice.
        engine().setTextInput("Ada", "Start");
    }

    private View expanded(Notification notification) {
        return notification.bigContentView.apply(app, new FrameLayout(app));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void watchAlarmsPostOneNotificationWhileNoScreenShows() {
        ActivityController<WearStoryActivity> watch = Robolectric.buildActivity(WearStoryActivity.class).setup();
        List<ScheduledAlarm> alarms = alarmManager().getScheduledAlarms();
        assertEquals(4, alarms.size());
        ScheduledAlarm first = alarmFor("Hello? Is anyone receiving this?");
        // RTC, not RTC_WAKEUP, so a sleeping device is not woken for the message.
        assertEquals(AlarmManager.RTC, first.type);
        // The alarm is due at the node's available time, here that of node 0.
        assertEquals(engine().getSequence().get(0).getAvailableTime(), first.triggerAtTime);
        assertEquals(WearNotificationBroadcastReceiver.class.getName(), intentOf(first).getComponent().getClassName());

        fire("Hello? Is anyone receiving this?");
        // The watch screen is still showing, so the fired alarm posts nothing.
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());

        watch.pause();
        fire("My name is Wynn. I'm alone on a survey ship that lost its crew.");
        Notification notification = shadowOf(notificationManager()).getNotification(0);
        // The watch notification carries a generic title and text from the words file instead of
        // the message itself.
        assertEquals(word("helpbot"), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(word("story_incoming_message"), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(new NotificationCompat.WearableExtender(notification).getBackground());
        assertEquals(WearSplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void phoneAlarmsPostOneNotificationPerMessageWithTheChoiceOnTheLast() {
        playOnPhoneToTheFirstChoice(false);
        Intent reactor = intentOf(alarmFor("The reactor is overheating. Do I vent it or try to repair it?"));
        // The reactor message is the last node of the waypoint that ends in a choice, so append
        // tagged it with related "Name"; its notification later shows that waypoint's answers as
        // buttons.
        assertEquals("Name", reactor.getStringExtra("relatedWaypoint"));
        assertEquals("wynn", reactor.getStringExtra("style"));
        // Reminders after 1, 24 and 48 hours.
        List<Long> reminders = new ArrayList<>();
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            if (word("story_wynn_is_waiting_for_you").equals(intentOf(alarm).getStringExtra("message"))) {
                assertEquals("system", intentOf(alarm).getStringExtra("style"));
                reminders.add(alarm.triggerAtTime);
            }
        }
        // Six reminder alarms in all; the first two found are expected to be 23 hours apart, the
        // step from the 1-hour reminder to the 24-hour one.
        assertEquals(6, reminders.size());
        assertEquals(23 * 3600_000L, reminders.get(1) - reminders.get(0));

        fire("Good to meet you, Ada.");
        fire("The reactor is overheating. Do I vent it or try to repair it?");
        // Without grouping, each fired message gets its own notification: two fires give two
        // notifications.
        assertEquals(2, shadowOf(notificationManager()).size());
        Notification notification = shadowOf(notificationManager()).getNotification(reactor.getIntExtra("id", -1));
        View view = expanded(notification);
        assertEquals("The reactor is overheating. Do I vent it or try to repair it?", text(view, R.id.notificationText));
        assertEquals("Vent it", text(view, R.id.choiceOne));
        assertEquals("Repair it", text(view, R.id.choiceTwo));
        assertEquals("dismissed:2", shadowOf(notification.deleteIntent).getSavedIntent().getAction());
        // The tap starts a stack of intents, and the last one, on top, must open the launcher.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(SplashActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
    }

    @Test
    public void groupedNotificationHoldsTheLatestFourMessagesOldestFirst() {
        playOnPhoneToTheFirstChoice(true);
        fire("Hello? Is anyone receiving this?");
        fire("My name is Wynn. I'm alone on a survey ship that lost its crew.");
        fire("Who am I talking to? Respond with your name.");
        fire("Good to meet you, Ada.");
        fire("The reactor is overheating. Do I vent it or try to repair it?");

        // With grouping, five fires make one notification that keeps the latest four: Hello is
        // dropped, the second message goes in notificationText and the third to fifth in
        // inbox_text2 to inbox_text4.
        assertEquals(1, shadowOf(notificationManager()).size());
        View view = expanded(shadowOf(notificationManager()).getNotification(0));
        assertEquals("My name is Wynn. I'm alone on a survey ship that lost its crew.", text(view, R.id.notificationText));
        assertEquals("Who am I talking to? ", text(view, R.id.inbox_text2));
        assertEquals("Good to meet you, Ada.", text(view, R.id.inbox_text3));
        assertEquals("The reactor is overheating. Do I vent it or try to repair it?", text(view, R.id.inbox_text4));
        assertEquals("Vent it", text(view, R.id.choiceOne));
    }

    @Test
    public void choiceButtonGoesOnWithTheStoryAndASwipeOnlyClearsTheBacklog() throws Exception {
        playOnPhoneToTheFirstChoice(true);
        fire("Good to meet you, Ada.");
        Notification notification = shadowOf(notificationManager()).getNotification(0);
        // The engine's list of grouped messages holds the one message fired so far.
        assertEquals(1, engine().getCurrentNotifications().size());
        int nodes = engine().getSequence().size();

        // Sending the delete intent is what a swipe does; the list empties, but the sequence keeps
        // its length.
        notification.deleteIntent.send(app, 0, null);
        idle(100);
        assertTrue(engine().getCurrentNotifications().isEmpty());
        assertEquals(nodes, engine().getSequence().size());

        fire("The reactor is overheating. Do I vent it or try to repair it?");
        // choiceTwo shows "Repair it", so the click should answer the open choice with the Repair
        // waypoint.
        expanded(shadowOf(notificationManager()).getNotification(0)).findViewById(R.id.choiceTwo).performClick();
        idle(100);
        // The test expects the choice node at index 6 to hold the answer Repair, because
        // triggerWaypoint records the chosen waypoint as the choice's input.
        assertEquals("Repair", engine().getSequence().get(6).getInputValue());
        assertTrue(engine().getCurrentNotifications().isEmpty());
        // The next messages got their phone alarms.
        fire("I patched the coolant line. My hands are burned, but the lights are back.");
        assertEquals(1, engine().getCurrentNotifications().size());
    }

    @Test
    public void alarmPostsNothingWhileAScreenShowsOrWithoutAMessage() {
        ActivityController<SplashActivity> phone = Robolectric.buildActivity(SplashActivity.class).setup();
        fire("Hello? Is anyone receiving this?");
        assertEquals(0, shadowOf(notificationManager()).size());

        phone.pause();
        // The name entry has no text before the name is given.
        fire("");
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    @Test
    public void openingTheAppClearsNotificationsAndARewindCancelsAlarms() {
        playOnPhoneToTheFirstChoice(false);
        fire("Good to meet you, Ada.");
        assertEquals(1, shadowOf(notificationManager()).size());
        // Opening the app again starts the engine, and start has the scheduler cancel all the
        // posted notifications.
        Robolectric.buildActivity(SplashActivity.class).setup().pause();
        assertEquals(0, shadowOf(notificationManager()).size());

        // The next alarms take the action numbers 100 and 101.
        NotificationSchedulerPhoneImpl scheduler = (NotificationSchedulerPhoneImpl) NotificationSchedulerPhoneImpl.sharedInstance(app);
        while (scheduler.getAlarmInt() < 99) { }
        engine().triggerWaypoint("Vent");
        // rewindToChoice matches the input joined to the rewind key: the choice at index 6,
        // answered Vent, has the key "Vent" + "6". It clears that answer, drops the later nodes
        // and has the scheduler cancel its alarms.
        engine().rewindToChoice("Vent6");
        // Every alarm still listed is expected to carry Long.MAX_VALUE as its trigger time after
        // the cancel.
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            assertEquals(Long.MAX_VALUE, alarm.triggerAtTime);
        }
    }
}
