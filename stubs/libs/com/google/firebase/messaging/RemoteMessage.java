/*
 * Stand-in of Firebase's RemoteMessage for this project: a push message with its data fields and,
 * for a notification message, its notification part (null for a data-only message).
 */

package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data != null ? data : new HashMap<String, String>();
        this.notification = notification;
    }

    /** The data fields; empty, never null, when the message has none. */
    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
