// Stand-in for the Hyphenate (Easemob) chat SDK (not served): keeps the message listeners; the chat
// service itself can't be had, so messages come in through deliverMessages (tests call it).
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.List;

public class EMChatManager {
    private final List<EMMessageListener> listeners = new ArrayList<>();

    EMChatManager() {
    }

    public synchronized void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Hands arrived messages to every listener, on the calling thread. */
    public void deliverMessages(List<EMMessage> messages) {
        List<EMMessageListener> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        for (EMMessageListener listener : current) {
            listener.onMessageReceived(messages);
        }
    }
}
