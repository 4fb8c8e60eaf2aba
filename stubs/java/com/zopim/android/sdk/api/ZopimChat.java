// Stand-in for the Zopim chat SDK's ZopimChat entry point: visitor info, and starting/resuming the one
// in-memory session. Starting "connects" at once (the connection observers hear CONNECTED on the main
// looper). Needs no initialisation.
package com.zopim.android.sdk.api;

import androidx.fragment.app.FragmentActivity;

import com.zopim.android.sdk.model.Connection;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.PreChatForm;

import java.io.Serializable;

public final class ZopimChat {
    static ChatSession current;
    private static VisitorInfo visitorInfo = new VisitorInfo.Builder().build();

    private ZopimChat() {
    }

    public static void setVisitorInfo(VisitorInfo info) {
        visitorInfo = info != null ? info : new VisitorInfo.Builder().build();
    }

    public static Chat start(FragmentActivity activity) {
        return new SessionConfig().build(activity);
    }

    /** The running session, or a new one when there is none or it has ended. */
    public static Chat resume(FragmentActivity activity) {
        if (current == null || current.hasEnded()) {
            return start(activity);
        }
        return current;
    }

    public static class SessionConfig implements Serializable {
        private String department;
        private PreChatForm preChatForm;

        public SessionConfig department(String department) {
            this.department = department;
            return this;
        }

        /** The pre-chat form of the session; without one the form asks for nothing. */
        public SessionConfig preChatForm(PreChatForm preChatForm) {
            this.preChatForm = preChatForm;
            return this;
        }

        public Chat build(FragmentActivity activity) {
            if (current != null) {
                current.endChat();
            }
            PreChatForm.Field none = PreChatForm.Field.NOT_REQUIRED;
            current = new ChatSession(new ChatConfig(department, preChatForm != null ? preChatForm : new PreChatForm(none, none, none, none, none), visitorInfo));
            ZopimChatApi.getDataSource().setConnection(new Connection(Connection.Status.CONNECTED));
            return current;
        }
    }
}
