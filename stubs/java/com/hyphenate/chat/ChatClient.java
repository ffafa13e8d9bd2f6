/*
 * Stand-in of the customer-service chat SDK (not served): users are kept in memory; register
 * refuses a known id with "user already exist", login checks the password.
 */
package com.hyphenate.chat;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.HashMap;
import java.util.Map;

public class ChatClient {

    private static final ChatClient INSTANCE = new ChatClient();

    private final Map<String, String> users = new HashMap<>();
    private final ChatManager chatManager = new ChatManager();

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    public ChatManager chatManager() {
        return chatManager;
    }

    public synchronized void register(String username, String password, Callback callback) {
        if (users.containsKey(username)) {
            callback.onError(203, "user already exist");
            return;
        }
        users.put(username, password);
        callback.onSuccess();
    }

    public synchronized void login(String username, String password, Callback callback) {
        if (!password.equals(users.get(username))) {
            callback.onError(202, "invalid user or password");
            return;
        }
        callback.onSuccess();
    }
}
