// Stand-in for the Hyphenate (Easemob) chat SDK (not served): the chat service can't be had, so this
// client keeps its settings, signs in locally and answers through the callback.
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private Context context;
    private EMOptions options;
    private boolean debugMode;
    private String currentUser;
    private final EMChatManager chatManager = new EMChatManager();

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Answers at once on the calling thread, before login returns. The SDK instead answers later
     * from its own thread after contacting its service.
     */
    public void login(String username, String password, EMCallBack callback) {
        if (context == null || options == null) {
            callback.onError(1, "EMClient is not initialized");
        } else if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            callback.onError(101, "invalid user name or password");
        } else {
            currentUser = username;
            if (debugMode) {
                Log.d("EMClient", "login " + currentUser);
            }
            callback.onSuccess();
        }
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
