// Plain stand-in for Firebase Cloud Messaging, which is not served here. Nothing is delivered by
// a real push service: a test plays that part by calling the service methods itself.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /** body null means a data-only message (getNotification() answers null). */
    public RemoteMessage(Map<String, String> data, String body) {
        this.data = data;
        this.notification = body == null ? null : new Notification(body);
    }

    public Map<String, String> getData() { return data; }
    public Notification getNotification() { return notification; }

    public static class Notification {
        private final String body;

        Notification(String body) { this.body = body; }
        public String getBody() { return body; }
    }
}
