/*
 * Handles the alarm broadcasts. When the story activity is not in view, it posts a single watch
 * notification that opens WearSplashActivity when tapped. The title and text come from the
 * engine's word lookup, not from the intent.
 */
package com.tordazo.lifelinebase;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.tordazo.lifelineengine.EngineManager;

public class WearNotificationBroadcastReceiver extends BroadcastReceiver {

	private void sendNotification( String title, String content, Context context ) {

        if( LifeLineApplication.isActivityVisible() == false ) { // no point sending a notification if the activity is visible and showing notifications anyway.
            // launched when theres a notification.
            Intent viewIntent = new Intent(context, WearSplashActivity.class);
            // Request code 0 with no flags, so every notification reuses the same PendingIntent to
            // open the splash screen.
            PendingIntent pendingViewIntent = PendingIntent.getActivity(context, 0, viewIntent, 0);

            // Decoded again for every notification and shown as the background of the wearable
            // card.
            Bitmap bg = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.taylor_hand);
            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                    .setBackground(bg);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context)
                    .setSmallIcon(R.drawable.android_notification_icon)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setColor(context.getResources().getColor(R.color.black))
                    .extend(wearableExtender)
                    .setContentIntent(pendingViewIntent);

            Notification notification = builder.build();
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat
                    .from(context);

            // The fixed id 0 makes each new notification replace the previous one instead of
            // stacking.
            notificationManagerCompat.notify(0, notification);
        }
	}

	@Override
	public void onReceive(Context context, Intent intent) {


        // The intent and its extras are not read, so every alarm produces the same helpbot title
        // and incoming-message text, whichever node scheduled it.
        sendNotification(EngineManager.getInstance(context).lookUpWord("helpbot"), EngineManager.getInstance(context).lookUpWord("story_incoming_message"), context);


	}

}
