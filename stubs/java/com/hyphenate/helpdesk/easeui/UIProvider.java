/*
 * Stand-in of the chat SDK's UI part: there is no chat screen here, and the notifier writes each
 * new message to the log in place of a notification.
 */
package com.hyphenate.helpdesk.easeui;

import android.util.Log;

import com.hyphenate.chat.Message;

public class UIProvider {

    private static final UIProvider INSTANCE = new UIProvider();

    public static class Notifier {
        public void onNewMsg(Message message) {
            Log.i("Notifier", "new message " + message.messageId());
        }
    }

    private final Notifier notifier = new Notifier();

    public static UIProvider getInstance() {
        return INSTANCE;
    }

    public boolean isChatActivity() {
        return false;
    }

    public Notifier getNotifier() {
        return notifier;
    }
}
