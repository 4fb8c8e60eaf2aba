// Stand-in for the Zopim chat SDK's ready-made chat fragment: a plain androidx Fragment (the app's own
// chat screen, LiveChat_Frag2, does the work).
package com.zopim.android.sdk.prechat;

import androidx.fragment.app.Fragment;

public class ZopimChatFragment extends Fragment {
}
