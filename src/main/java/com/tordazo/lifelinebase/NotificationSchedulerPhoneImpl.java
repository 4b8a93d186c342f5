/*
 * Turns a batch of story sequence nodes into alarms that broadcast each message to
 * NotificationBroadcastReciever at the node's available time. It then adds three reminder alarms
 * 1, 24 and 48 hours from now. Each alarm's intent action is a rotating number from getAlarmInt,
 * which keeps the PendingIntents distinct and lets cancelAllAlarms rebuild them by number. One
 * lazily created instance is shared through sharedInstance, and scheduleNotifications receives
 * ScheduleTopic events through Otto's @Subscribe.
 */
package com.tordazo.lifelinebase;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.squareup.otto.Subscribe;
import com.tordazo.lifelineengine.EngineManager;
import com.tordazo.lifelineengine.NotificationSchedulerInterface;
import com.tordazo.lifelineengine.data.SequenceNode;
import com.tordazo.lifelineengine.topics.ScheduleTopic;

import java.util.ArrayList;

public class NotificationSchedulerPhoneImpl implements NotificationSchedulerInterface {

    private static NotificationSchedulerInterface mSharedInstance;

    private Context context;

    /**
     * The last action number handed out. It cycles through 1 to 101 and starts at 0 for each new
     * instance.
     */
    private int mAlarmInt = 0;

    public NotificationSchedulerPhoneImpl(Context context) {
        this.context = context;
    }

    public static NotificationSchedulerInterface sharedInstance(Context context) {
        if (mSharedInstance == null) {
            mSharedInstance = new NotificationSchedulerPhoneImpl(context);
        }

        return mSharedInstance;
    }

    /**
     * Nodes of these types get no alarm and do not use up an id.
     */
    private boolean shouldIgnoreSequenceNode(SequenceNode node) {
        switch (node.getType()) {
            case 0:
            case 1:
            case 3:
            case 5:
            case 6:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                return true;
            default:
                return false;
        }
    }

    @Subscribe
    @Override
    public void scheduleNotifications(ScheduleTopic scheduleTopic) {
        int x = 0;

        ArrayList<SequenceNode> sequenceNodes = scheduleTopic.sequenceNodes;

        for (SequenceNode node : sequenceNodes) {

            // Ignore certain types of sequence nodes.
            if (shouldIgnoreSequenceNode(node)) {
                continue;
            }

            // Ids run 1, 2, 3 and so on over scheduled nodes only, and the reminders continue the
            // same sequence.
            x++;

            Intent toSend = new Intent(context, NotificationBroadcastReciever.class);

            String message = node.getProcessedValue();

            toSend.putExtra("relatedWaypoint", node.getRelatedWaypoint());
            toSend.putExtra("message", message);

            if (node.getStyle() != null) {
                toSend.putExtra("style", node.getStyle());
            }

            toSend.putExtra("id", x);

            final int alarmInt = getAlarmInt();

            // Extras do not tell PendingIntents apart, so the numeric action is what keeps alarms
            // separate. A reused number replaces the earlier alarm and its extras.
            toSend.setAction("" + alarmInt);
            PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, 0, toSend, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat on, set() may be deferred, so setExact keeps delivery at the given
                // time. RTC does not wake a sleeping device.
                am.setExact(AlarmManager.RTC, node.getAvailableTime(), mAlarmSender);
            } else {
                am.set(AlarmManager.RTC, node.getAvailableTime(), mAlarmSender);
            }
        }

        final int[] timing = new int[]{
                1,
                24,
                48
        };

        // Setup some milestone reminders, in hours from now.
        for (int i = 0; i < timing.length; i++) {
            x++;

            final int alarmInt = getAlarmInt();
            Intent notificationIntent = new Intent(context, NotificationBroadcastReciever.class);

            final String message = EngineManager.getInstance(context).lookUpWord("story_wynn_is_waiting_for_you");

            notificationIntent.putExtra("id", x);
            notificationIntent.putExtra("message", message);
            notificationIntent.putExtra("style", "system");

            notificationIntent.setAction("" + alarmInt);

            PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Converts hours to milliseconds. For example, 48 gives 172,800,000, which still fits
            // in an int.
            final long triggerMS = timing[i] * 60 * 1000 * 60;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC, System.currentTimeMillis() + (triggerMS), mAlarmSender);
            } else {
                am.set(AlarmManager.RTC, System.currentTimeMillis() + (triggerMS), mAlarmSender);
            }
        }
    }

    @Override
    public void cancelAllNotifications() {
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    public int getAlarmInt() {
        // After 101 the next call returns 1, so values stay within 1 to 101; for example, 100
        // leads to 101 and 101 leads to 1.
        if (mAlarmInt > 100) {
            mAlarmInt = 0;
        }

        mAlarmInt++;

        return mAlarmInt;
    }

    @Override
    public void cancelAllAlarms() {
        // Rebuilds the PendingIntent for each action number from 0 to 101, which covers every
        // getAlarmInt value. Each one is rescheduled to Long.MAX_VALUE so it never comes due.
        for (int x = 0; x <= 101; x++) {
            Intent toSend = new Intent(context, NotificationBroadcastReciever.class);
            toSend.setAction("" + x);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, toSend, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC, Long.MAX_VALUE, pendingIntent);
        }
    }
}
