// Stand-in for the Zopim chat SDK's Chat session.
package com.zopim.android.sdk.api;

public interface Chat {
    ChatConfig getConfig();

    /** Adds the visitor's message to the chat log. Nobody answers in an agent's name. */
    void send(String message);

    /** Keeps the offline message (see ZopimChatApi.DataSource.getOfflineMessages); false when a field is empty. */
    boolean sendOfflineMessage(String name, String email, String message);

    void endChat();

    boolean hasEnded();
}
