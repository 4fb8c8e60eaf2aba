// Part of the Zopim chat SDK stand-in: the in-memory chat session behind the Chat interface.
package com.zopim.android.sdk.api;

import com.zendesk.util.StringUtils;
import com.zopim.android.sdk.model.Connection;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the session in memory: send logs non-blank text until endChat, which marks the shared
 * connection CLOSED only once.
 */
final class ChatSession implements Chat {
    final List<String> log = new ArrayList<>();
    private final ChatConfig config;
    private boolean ended;

    ChatSession(ChatConfig config) {
        this.config = config;
    }

    @Override
    public ChatConfig getConfig() {
        return config;
    }

    @Override
    public void send(String message) {
        if (!ended && !StringUtils.isEmpty(message)) {
            log.add(message);
        }
    }

    @Override
    public boolean sendOfflineMessage(String name, String email, String message) {
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(email) || StringUtils.isEmpty(message)) {
            return false;
        }
        ZopimChatApi.getDataSource().getOfflineMessages().add(name + " <" + email + ">: " + message);
        return true;
    }

    @Override
    public void endChat() {
        if (!ended) {
            ended = true;
            ZopimChatApi.getDataSource().setConnection(new Connection(Connection.Status.CLOSED));
        }
    }

    @Override
    public boolean hasEnded() {
        return ended;
    }
}
