package com.tordazo.lifelineengine;

import com.tordazo.lifelineengine.topics.ScheduleTopic;

/**
 * Turns the engine's new nodes into notifications at their times; the phone and the watch each
 * have their own.
 */
public interface NotificationSchedulerInterface {
    void scheduleNotifications(ScheduleTopic scheduleTopic);

    void cancelAllNotifications();

    void cancelAllAlarms();
}
