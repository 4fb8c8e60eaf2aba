/*
 * Subclasses the Zopim chat fragment, adding and overriding nothing.
 */
package com.renbevo.muve.sidemenus.contact.livechat;

import com.zopim.android.sdk.prechat.ZopimChatFragment;

public class LiveChat_Frag extends ZopimChatFragment {

}
