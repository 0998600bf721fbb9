package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's message (see {@link FirebaseMessagingService} for why): the sender and the
 * data payload; the public constructor lets tests build messages.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data == null ? Collections.<String, String>emptyMap() : data;
    }

    public String getFrom() {
        return from;
    }

    /** The data payload; empty, never null, when the message has none. */
    public Map<String, String> getData() {
        return data;
    }
}
