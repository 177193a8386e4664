/*
 * Stand-in for Firebase's RemoteMessage: a push message as the host hands it in, with its sender,
 * data payload and optional notification payload.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Tests build this object directly from sender, data and notification; the real RemoteMessage
     * is created by the library from the received message.
     */
    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;
        private final String sound;
        private final String clickAction;

        public Notification(String body, String sound, String clickAction) {
            this.body = body;
            this.sound = sound;
            this.clickAction = clickAction;
        }

        public String getBody() {
            return body;
        }

        public String getSound() {
            return sound;
        }

        public String getClickAction() {
            return clickAction;
        }
    }
}
