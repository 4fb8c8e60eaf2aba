/*
 * Holds the string values of the notification_type field that the messaging service compares
 * against to decide booking updates, deletions, stop merges, admin-alert storage, or skipping
 * database work for ongoing alerts.
 */
package com.renbevo.muve.fcm;

public class NotificationTypes {
    public static final String TYPE_ACCPECT="accept";
    public static final String TYPE_ACCEPT_CANCEL="driver_accepted_cancel";
    public static final String TYPE_REJECT="driver_cancelled";
    public static final String TYPE_ONGOING_ALERT="ongoing_notification";
    public static final String TYPE_PAYMENT_FAILED="payment_failed";
    public static final String TYPE_ADMIN_ALERT="adminalert";
    public static final String TYPE_STARTRIDE="trip_started";
    public static final String TYPE_ENDRIDE="completed";
    public static final String TYPE_STOP_REACHED="stop_reached";
}
