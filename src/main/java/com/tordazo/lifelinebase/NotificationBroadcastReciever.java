/*
 * Receives the broadcasts that drive the story's notifications. A numeric action carries a
 * scheduled message to post. A "dismissed:" action clears the list of stacked messages, and any
 * other action is treated as a chosen reply and passed to the engine as a waypoint. Until the
 * engine bridge reports started, each broadcast is retried every 500 ms. A player setting picks
 * one of two layouts: a single inbox notification with id 0 that stacks up to four recent
 * messages, or one grouped notification per message keyed by its id. Choice buttons and the delete
 * action broadcast back to this same receiver.
 */
package com.tordazo.lifelinebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.tordazo.lifelineengine.EngineManager;
import com.tordazo.lifelineengine.EngineManager.NotificationUpdateObject;
import com.tordazo.lifelineengine.PlayerSettings;
import com.tordazo.lifelineengine.data.Action;

import java.util.List;
import java.util.regex.Pattern;

public class NotificationBroadcastReciever extends BroadcastReceiver {

    /**
     * Group key for the per-message notifications so the system can bundle them; the inbox layout
     * does not set it.
     */
    static final String GROUP_KEY_TAYLOR = "group_taylor_communications";
    /**
     * Messages shown in the inbox notification, oldest first. It is fetched from the engine at the
     * start of each handled broadcast and cleared on dismissal, on a reply, or while an activity
     * is visible.
     */
    List<NotificationUpdateObject> currentIntents;
    final String Digits = "(\\p{Digit}+)";
    final String HexDigits = "(\\p{XDigit}+)";
    // an exponent is 'e' or 'E' followed by an optionally
    // signed decimal integer.
    final String Exp = "[eE][+-]?" + Digits;
    /**
     * Matches a Java floating-point or integer string with optional surrounding control or space
     * characters, such as "17", " 3.5e2 " or "0x1p4". onReceive uses it only to tell alarm
     * actions, which the scheduler sets to a counter such as "42", apart from actions like
     * "dismissed:3" or a choice identifier.
     */
    final String fpRegex = ("[\\x00-\\x20]*" + // Optional leading "whitespace"
            "[+-]?" + // Optional sign character
            "(NaN|" + // "NaN" string
            "Infinity|" + // "Infinity" string

            // A decimal floating-point string representing a finite positive number
            // without a leading sign has at most five basic pieces:
            // Digits . Digits ExponentPart FloatTypeSuffix
            //
            // Since this method allows integer-only strings as input
            // in addition to strings of floating-point literals, the
            // two sub-patterns below are simplifications of the grammar
            // productions for floating-point literals.

            // Digits ._opt Digits_opt ExponentPart_opt FloatTypeSuffix_opt
            "(((" + Digits + "(\\.)?(" + Digits + "?)(" + Exp + ")?)|" +

            // . Digits ExponentPart_opt FloatTypeSuffix_opt
            "(\\.(" + Digits + ")(" + Exp + ")?)|" +

            // Hexadecimal strings
            "((" +
            // 0[xX] HexDigits ._opt BinaryExponent FloatTypeSuffix_opt
            "(0[xX]" + HexDigits + "(\\.)?)|" +

            // 0[xX] HexDigits_opt . HexDigits BinaryExponent FloatTypeSuffix_opt
            "(0[xX]" + HexDigits + "?(\\.)" + HexDigits + ")" +

            ")[pP][+-]?" + Digits + "))" +
            "[fFdD]?))" +
            "[\\x00-\\x20]*");// Optional trailing "whitespace"

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // When the bridge is not started yet, the same context and intent are handed to this
        // method again after 500 ms, and this repeats until it is started. Nothing else runs in a
        // deferred pass.
        if (!EngineManager.getInstance(context).isBridgeStarted()) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onReceive(context, intent);
                }
            }, 500);
        } else {
            // Fetched only after the bridge check. Both layouts and the dismissal and reply
            // branches read or clear this list.
            currentIntents = EngineManager.getInstance(context).getCurrentNotifications();

            // Defaults to false, so without the setting each message gets its own notification.
            boolean inboxStyleNotifications = PlayerSettings.readBoolean(context, "inbox_notifications", false);

            String regExSub = intent.getAction();

            // Numeric actions come from scheduled alarms.
            if (Pattern.matches(fpRegex, regExSub)) {
                // These extras are written by the scheduler. The id falls back to 0 when absent.
                // The style is null for nodes without one, and null falls back to the theme text
                // colour below.
                final String relatedWaypoint = intent.getStringExtra("relatedWaypoint");
                final String message = intent.getStringExtra("message");
                final String style = intent.getStringExtra("style");
                final int id = intent.getIntExtra("id", 0);

                // An alarm without text posts nothing and leaves the stacked list unchanged.
                if (message == null || message.isEmpty()) {
                    return;
                }

                // While isActivityVisible() is true, nothing is posted and the stacked history is
                // discarded, so the next inbox notification starts from one message.
                if (LifeLineApplication.isActivityVisible()) {
                    currentIntents.clear();
                    return;
                }

                String title = getTitle(context);

                if (inboxStyleNotifications) {
                    // Tapping opens SplashActivity on top of its declared parent stack.
                    // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this request.
                    Intent resultIntent = new Intent(context, SplashActivity.class);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    // Adds the back stack for the Intent (but not the Intent itself)
                    stackBuilder.addParentStack(SplashActivity.class);
                    // Adds the Intent that starts the Activity to the top of the stack
                    stackBuilder.addNextIntent(resultIntent);
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

                    // Swiping the notification away broadcasts "dismissed:<id>" back here, which
                    // empties currentIntents.
                    Intent dismissed = new Intent(context, NotificationBroadcastReciever.class);
                    dismissed.setAction("dismissed:" + id);
                    PendingIntent piDismissed = PendingIntent.getBroadcast(context, 0, dismissed, 0);

                    RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_action_layout);
                    // The badge number is the list size plus one because the current message is
                    // added to the list only further down. For example, two stored messages show
                    // 3.
                    Notification notification = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.icon_status_bar)
                            .setAutoCancel(true)
                            .setContentTitle(title)
                            .setDeleteIntent(piDismissed)
                            .setStyle(new NotificationCompat.BigTextStyle())
                            .setColor(Color.BLACK)
                            .setContentText(Html.fromHtml(message))
                            .setNumber(currentIntents.size() + 1)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setLocalOnly(true)
                            .setContentIntent(resultPendingIntent).build();

                    // The expanded view is attached on Jelly Bean and later before it is filled
                    // in. This works because the RemoteViews is only parcelled when notify() is
                    // called, so later changes still apply.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        notification.bigContentView = contentView;
                    }

                    // These are the theme colours for the body and the title, with black if a
                    // style has no textColor. Both arrays are recycled right after the read.
                    TypedArray ta = context.obtainStyledAttributes(R.style.NotificationText, new int[]{
                            android.R.attr.textColor
                    });

                    TypedArray titleArray = context.obtainStyledAttributes(R.style.NotificationTitle, new int[]{
                            android.R.attr.textColor
                    });

                    final int textColor = ta.getColor(0, Color.BLACK);
                    final int titleColor = titleArray.getColor(0, Color.BLACK);
                    ta.recycle();
                    titleArray.recycle();

                    // The collapsed view shows the title and only the newest message, coloured for
                    // the message's character style when one is given.
                    RemoteViews smallContentView = new RemoteViews(context.getPackageName(), R.layout.notification_action_layout);
                    smallContentView.setImageViewResource(R.id.nfImage, R.drawable.android_notification_icon);
                    smallContentView.setTextViewText(R.id.notificationTitle, title);
                    smallContentView.setTextColor(R.id.notificationTitle, titleColor);

                    if (style != null) {
                        smallContentView.setTextColor(R.id.notificationSmallText, EngineManager.getInstance(context).getNotificationColorForCharacter(style));
                    } else {
                        smallContentView.setTextColor(R.id.notificationSmallText, textColor);
                    }

                    smallContentView.setTextViewText(R.id.notificationSmallText, Html.fromHtml(message));
                    smallContentView.setViewVisibility(R.id.notificationSmallText, View.VISIBLE);

                    notification.contentView = smallContentView;
                    contentView.setImageViewResource(R.id.nfImage, R.drawable.android_notification_icon);
                    contentView.setTextViewText(R.id.notificationTitle, title);
                    contentView.setTextColor(R.id.notificationTitle, titleColor);

                    // A message containing the "story_my_name_is" text is stored unchanged, and
                    // only if no stored message equals it ignoring case. Any other message is
                    // stored with the "story_respond" text removed, even if it repeats an earlier
                    // one.
                    if (!message.contains(EngineManager.getInstance(context).lookUpWord("story_my_name_is"))) {
                        currentIntents.add(new NotificationUpdateObject(message.replace(EngineManager.getInstance(context).lookUpWord("story_respond"), ""), id, style));
                    } else {
                        boolean shouldAdd = true;

                        for (int x = 0; x < currentIntents.size(); x++) {
                            if (currentIntents.get(x).message.equalsIgnoreCase(message)) {
                                shouldAdd = false;
                            }
                        }

                        if (shouldAdd) {
                            currentIntents.add(new NotificationUpdateObject(message, id, style));
                        }
                    }

                    // The four inbox rows of the expanded layout, filled from oldest to newest.
                    int[] textboxes = new int[4];
                    textboxes[0] = R.id.notificationText;
                    textboxes[1] = R.id.inbox_text2;
                    textboxes[2] = R.id.inbox_text3;
                    textboxes[3] = R.id.inbox_text4;

                    // Drop the oldest message once there are more than four.
                    if (currentIntents.size() > 4) {
                        // Only one entry is removed, so the list stays at four only if it held at
                        // most four before this add. For example, 4 stored plus 1 new makes 5;
                        // index 0 drops and 4 remain.
                        currentIntents.remove(0);
                    }

                    int x = 0;

                    for (NotificationUpdateObject obj : currentIntents) {
                        // This check keeps any entries beyond four from indexing past textboxes.
                        // Rows with no entry keep the layout's default visibility.
                        if (x < 4) {
                            if (obj.style != null) {
                                contentView.setTextColor(textboxes[x], EngineManager.getInstance(context).getNotificationColorForCharacter(obj.style));
                            } else {
                                contentView.setTextColor(textboxes[x], textColor);
                            }

                            contentView.setTextViewText(textboxes[x], Html.fromHtml(obj.message));
                            contentView.setViewVisibility(textboxes[x], View.VISIBLE);
                        }

                        x++;
                    }

                    if (relatedWaypoint != null && !relatedWaypoint.isEmpty()) {
                        // Reply buttons appear only for messages tied to a waypoint. The first
                        // choice is read without a size check, so getChoices must return at least
                        // one action here.
                        List<Action> actions = EngineManager.getInstance(context).getChoices(relatedWaypoint);

                        // Each choice button broadcasts its action's identifier.
                        Intent choiceOneIntent = new Intent(context, NotificationBroadcastReciever.class);
                        choiceOneIntent.setAction(actions.get(0).identifier);
                        // All buttons use request code 0 but differ by action, so each gets its
                        // own PendingIntent. A tap returns the action identifier to this
                        // receiver's final branch, which triggers it as a waypoint.
                        PendingIntent piOne = PendingIntent.getBroadcast(context, 0, choiceOneIntent, 0);
                        contentView.setTextViewText(R.id.choiceOne, Html.fromHtml(actions.get(0).shorter));
                        contentView.setOnClickPendingIntent(R.id.choiceOne, piOne);

                        if (actions.size() > 1) {
                            Intent choiceTwoIntent = new Intent(context, NotificationBroadcastReciever.class);
                            choiceTwoIntent.setAction(actions.get(1).identifier);
                            PendingIntent piTwo = PendingIntent.getBroadcast(context, 0, choiceTwoIntent, 0);
                            contentView.setTextViewText(R.id.choiceTwo, Html.fromHtml(actions.get(1).shorter));
                            contentView.setOnClickPendingIntent(R.id.choiceTwo, piTwo);
                        }

                        // With four stacked messages, the oldest row is hidden to leave room for
                        // the buttons.
                        if (currentIntents.size() > 3) {
                            contentView.setViewVisibility(R.id.notificationText, View.GONE);
                        }

                        contentView.setViewVisibility(R.id.choices, View.VISIBLE);
                        contentView.setViewVisibility(R.id.action_divider, View.VISIBLE);
                    }

                    final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The fixed id 0 makes every inbox update replace the same notification.
                    mNotificationManager.notify(0, notification);
                } else {
                    // Per-message layout: the stacked list is not updated here, and each
                    // notification carries its own id and the shared group key.
                    Intent dismissed = new Intent(context, NotificationBroadcastReciever.class);
                    dismissed.setAction("dismissed:" + id);
                    PendingIntent piDismissed = PendingIntent.getBroadcast(context, 0, dismissed, 0);

                    Intent resultIntent = new Intent(context, SplashActivity.class);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    // Adds the back stack for the Intent (but not the Intent itself)
                    stackBuilder.addParentStack(SplashActivity.class);
                    // Adds the Intent that starts the Activity to the top of the stack
                    stackBuilder.addNextIntent(resultIntent);
                    // FLAG_UPDATE_CURRENT keeps any existing PendingIntent for this request and
                    // refreshes its extras instead of cancelling it.
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    Notification notification = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.icon_status_bar)
                            .setAutoCancel(true)
                            .setContentTitle(title)
                            .setDeleteIntent(piDismissed)
                            .setContentText(message)
                            .setLocalOnly(true)
                            .setGroup(GROUP_KEY_TAYLOR)
                            .setStyle(new NotificationCompat.BigTextStyle())
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setContentIntent(resultPendingIntent)
                            .build();

                    TypedArray ta = context.obtainStyledAttributes(R.style.NotificationText, new int[]{
                            android.R.attr.textColor
                    });

                    final int textColor = ta.getColor(0, Color.BLACK);
                    ta.recycle();

                    // The expanded view shows this single message in notificationText, coloured
                    // the same way as the collapsed view.
                    RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_action_layout);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        notification.bigContentView = contentView;
                    }

                    RemoteViews smallContentView = new RemoteViews(context.getPackageName(), R.layout.notification_action_layout);
                    smallContentView.setImageViewResource(R.id.nfImage, R.drawable.android_notification_icon);
                    smallContentView.setTextViewText(R.id.notificationTitle, title);

                    if (style != null) {
                        smallContentView.setTextColor(R.id.notificationSmallText, EngineManager.getInstance(context).getNotificationColorForCharacter(style));
                    } else {
                        smallContentView.setTextColor(R.id.notificationSmallText, textColor);
                    }

                    smallContentView.setTextViewText(R.id.notificationSmallText, Html.fromHtml(message));
                    smallContentView.setViewVisibility(R.id.notificationSmallText, View.VISIBLE);

                    contentView.setImageViewResource(R.id.nfImage, R.drawable.android_notification_icon);
                    contentView.setTextViewText(R.id.notificationTitle, title);

                    if (style != null) {
                        contentView.setTextColor(R.id.notificationText, EngineManager.getInstance(context).getNotificationColorForCharacter(style));
                    } else {
                        contentView.setTextColor(R.id.notificationText, textColor);
                    }

                    contentView.setTextViewText(R.id.notificationText, Html.fromHtml(message));
                    contentView.setViewVisibility(R.id.notificationText, View.VISIBLE);

                    notification.contentView = smallContentView;

                    if (relatedWaypoint != null && !relatedWaypoint.isEmpty()) {
                        List<Action> actions = EngineManager.getInstance(context).getChoices(relatedWaypoint);

                        // Each choice button broadcasts its action's identifier.
                        Intent choiceOneIntent = new Intent(context, NotificationBroadcastReciever.class);
                        choiceOneIntent.setAction(actions.get(0).identifier);
                        PendingIntent piOne = PendingIntent.getBroadcast(context, 0, choiceOneIntent, 0);
                        contentView.setTextViewText(R.id.choiceOne, Html.fromHtml(actions.get(0).shorter));
                        contentView.setOnClickPendingIntent(R.id.choiceOne, piOne);

                        if (actions.size() > 1) {
                            Intent choiceTwoIntent = new Intent(context, NotificationBroadcastReciever.class);
                            choiceTwoIntent.setAction(actions.get(1).identifier);
                            PendingIntent piTwo = PendingIntent.getBroadcast(context, 0, choiceTwoIntent, 0);
                            contentView.setTextViewText(R.id.choiceTwo, Html.fromHtml(actions.get(1).shorter));
                            contentView.setOnClickPendingIntent(R.id.choiceTwo, piTwo);
                        }

                        contentView.setViewVisibility(R.id.choices, View.VISIBLE);
                        contentView.setViewVisibility(R.id.action_divider, View.VISIBLE);
                        // When reply buttons are shown, the expanded text drops the
                        // "story_respond" text.
                        contentView.setTextViewText(R.id.notificationText, Html.fromHtml(message.replace(EngineManager.getInstance(context).lookUpWord("story_respond"), "")));
                    }

                    final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Keyed by the alarm's id, so messages appear as separate notifications, and a
                    // repeated id replaces the earlier one.
                    mNotificationManager.notify(id, notification);
                }
            } else {
                // Dismissal actions have the form "dismissed:<id>". The id is not read; any
                // dismissal empties the whole list.
                if (intent.getAction().contains("dismissed:")) {
                    currentIntents.clear();
                    return;
                }

                // User has made a choice, trigger the response.
                EngineManager.getInstance(context).setNotificationSchedulerImplementation(NotificationSchedulerPhoneImpl.sharedInstance(context));
                // Any other non-numeric action is passed unchanged as the waypoint name, after the
                // shared phone scheduler has been set on the engine. The stacked messages are then
                // cleared, so the next alarm starts a new inbox.
                EngineManager.getInstance(context).triggerWaypoint(intent.getAction());

                currentIntents.clear();
            }
        }
    }

    /**
     * Returns the name of your application from its label resource.
     *
     * @param context The context of the application package.
     * @return The application name.
     */
    private String getTitle(Context context) {
        // Reads the label through its resource id, so it follows the app's string resources for
        // the current configuration.
        return context.getString(context.getApplicationInfo().labelRes);
    }

    /**
     * Returns the status bar icon suited to the platform version.
     *
     * @return the white icon on Lollipop and later, the default icon otherwise.
     */
    private int getNotificationIcon() {
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.drawable.icon_status_bar : R.drawable.android_notification_icon;
    }
}
