/*
 * Turns scheduled story nodes into wall-clock alarms that later broadcast to
 * WearNotificationBroadcastReceiver, and can cancel those alarms and any notifications already
 * posted. scheduleNotifications receives a ScheduleTopic through Otto and builds one broadcast
 * Intent per eligible node. It tags each Intent with an action number from getAlarmInt so that
 * every PendingIntent is distinct. cancelAllAlarms rebuilds intents with every action number that
 * counter can produce and pushes those alarms to Long.MAX_VALUE.
 */
package com.tordazo.lifelinebase;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.squareup.otto.Subscribe;
import com.tordazo.lifelineengine.NotificationSchedulerInterface;
import com.tordazo.lifelineengine.data.SequenceNode;
import com.tordazo.lifelineengine.topics.ScheduleTopic;

import java.util.ArrayList;

/**
 *  Sets up alarms that trigger watch notifications for scheduled sequence nodes.
 *
 */
public class NotificationSchedulerWatchImpl implements NotificationSchedulerInterface {

    public final String TAG = getClass().toString();

    /**
     * Created lazily by sharedInstance; later calls return this first instance and ignore the
     * Context they pass.
     */
    private static NotificationSchedulerInterface mSharedInstance;

    private Context context;

    /**
     * Last action number handed out by getAlarmInt; after the first call it stays between 1 and
     * 101.
     */
    private int mAlarmInt = 0;

    public NotificationSchedulerWatchImpl( Context context ) {
        this.context = context;
    }

    public static NotificationSchedulerInterface sharedInstance( Context context )
    {
        if ( mSharedInstance == null ) {
            mSharedInstance = new NotificationSchedulerWatchImpl( context );
        }
        return mSharedInstance;
    }

    /**
     * Otto invokes this when a ScheduleTopic is posted on a bus this object is registered with.
     * Nodes of type 0 and 3 get no alarm; every other node gets one at its available time.
     */
    @Subscribe
	@Override
	public void scheduleNotifications( ScheduleTopic scheduleTopic ) {
		int x = 0; // Passed as the "id" extra, which the receiver doesn't read.
        ArrayList<SequenceNode> sequenceNodes = scheduleTopic.sequenceNodes;

		for (SequenceNode node : sequenceNodes ) {
			if ( node.getType() != 0 && node.getType() != 3 ) {
				x++;
				Intent toSend = new Intent( context, WearNotificationBroadcastReceiver.class);
                toSend.putExtra( "nodeType", node.getType() );
                Log.d(TAG, "scheduling notificatio: " + node.getProcessedValue());
				toSend.putExtra("message",  node.getProcessedValue() );
                // Only type 9 nodes carry the style extra.
                if (node.getType() == 9 ) {
                    toSend.putExtra( "style",  node. getStyle() );
                }
				toSend.putExtra( "title", "Taylor" );
				toSend.putExtra( "id", x );
                int alarmInt = getAlarmInt();
                // PendingIntent treats intents that differ only in extras as equal, so the numeric
                // action keeps each node's alarm separate. After 101 nodes the numbers repeat, and
                // a later alarm replaces the earlier one with the same action.
                toSend.setAction( "" + alarmInt );
				// If a matching PendingIntent already exists, FLAG_UPDATE_CURRENT keeps it and
				// swaps in this intent's extras.
				PendingIntent mAlarmSender = PendingIntent.getBroadcast( context, 0, toSend, PendingIntent.FLAG_UPDATE_CURRENT );
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // new api defaults to "not exact" to save battery but that won't work for our purposes.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
				    // RTC treats the node time as wall-clock milliseconds and does not wake a
				    // sleeping device.
				    am.setExact( AlarmManager.RTC, node.getAvailableTime(), mAlarmSender);
                } else {
                    am.set( AlarmManager.RTC, node.getAvailableTime(), mAlarmSender );
                }
			}
		}
	}

	/**
	 * Clears every notification this app has posted; scheduled alarms are left in place and can
	 * still post new ones.
	 */
	@Override
	public void cancelAllNotifications() {
		NotificationManager nMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();
	}

    /**
     * Returns the next action number, cycling from 1 to 101: at 100 it returns 101, and the next
     * call resets to 0 and then returns 1.
     */
    public int getAlarmInt() {
        if( mAlarmInt > 100 ) { mAlarmInt = 0; }
        mAlarmInt++;
        return mAlarmInt;
    }

    @Override
    public void cancelAllAlarms() {
        // Builds intents with actions "0" to "101"; set() with an equal PendingIntent replaces that
        // alarm.
        for( int x = 0; x <= 101; x++ ) {
            Intent toSend = new Intent(context, WearNotificationBroadcastReceiver.class);
            toSend.setAction( "" + x );
            PendingIntent sender = PendingIntent.getBroadcast( context, 0, toSend, PendingIntent.FLAG_UPDATE_CURRENT );
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Push the alarm to the farthest possible time so it never fires.
            am.set(AlarmManager.RTC, Long.MAX_VALUE, sender);
        }
    }
}
