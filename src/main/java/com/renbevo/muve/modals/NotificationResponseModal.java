/*
 * Lists the rider's notifications; each entry keeps a title, body text and creation date as the
 * strings sent, with getters only and no date parsing here.
 */
package com.renbevo.muve.modals;

import java.util.List;

public class NotificationResponseModal extends BaseApiModal {
    List<NotificationData> data;

    public List<NotificationData> getData() {
        return data;
    }

    /**
     * notification is the body text; created is a server date string.
     */
    public static class NotificationData {
        String title;
        String notification;
        String created;

        public String getTitle() {
            return title;
        }

        public String getNotification() {
            return notification;
        }

        public String getCreated() {
            return created;
        }
    }
}
