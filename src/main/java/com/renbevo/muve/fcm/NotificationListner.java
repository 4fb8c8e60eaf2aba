/*
 * Callback that the messaging service's main-thread handler calls with each parsed notification
 * detail.
 */
package com.renbevo.muve.fcm;

import com.renbevo.muve.modals.NotificationModal;

public interface NotificationListner {
    public void notificationReceive(NotificationModal.NotificationModalDetail notificationDetail);
}
