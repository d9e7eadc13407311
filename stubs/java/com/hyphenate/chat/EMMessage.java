// Stand-in for the Hyphenate (Easemob) chat SDK (not served): a chat message.
package com.hyphenate.chat;

public class EMMessage {
    private final EMMessageBody body;

    public EMMessage(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }
}
