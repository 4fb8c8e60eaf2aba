// Stand-in for the Zopim chat SDK's ChatConfig: department, pre-chat form and visitor info of a session.
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.PreChatForm;

public final class ChatConfig {
    private final String department;
    private final PreChatForm preChatForm;
    private final VisitorInfo visitorInfo;

    ChatConfig(String department, PreChatForm preChatForm, VisitorInfo visitorInfo) {
        this.department = department;
        this.preChatForm = preChatForm;
        this.visitorInfo = visitorInfo;
    }

    public String getDepartment() {
        return department;
    }

    public PreChatForm getPreChatForm() {
        return preChatForm;
    }

    public VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }
}
