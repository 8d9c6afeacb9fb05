/*
 * Stand-in for Firebase's RemoteMessage: the sender and the data of one push.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String myFrom;
    private final Map<String, String> myData;

    public RemoteMessage(String from, Map<String, String> data) {
        myFrom = from;
        myData = data;
    }

    public String getFrom() {
        return myFrom;
    }

    public Map<String, String> getData() {
        return myData;
    }
}
