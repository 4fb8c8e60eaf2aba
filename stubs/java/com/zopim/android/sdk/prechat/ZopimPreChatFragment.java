// Stand-in for the Zopim chat SDK's pre-chat form fragment: a plain fragment holding the form. The
// stand-in's default form asks for nothing, so the app does not show it.
package com.zopim.android.sdk.prechat;

import androidx.fragment.app.Fragment;

public class ZopimPreChatFragment extends Fragment {
    private PreChatForm preChatForm;

    public static ZopimPreChatFragment newInstance(PreChatForm preChatForm) {
        ZopimPreChatFragment fragment = new ZopimPreChatFragment();
        fragment.preChatForm = preChatForm;
        return fragment;
    }

    public PreChatForm getPreChatForm() {
        return preChatForm;
    }
}
