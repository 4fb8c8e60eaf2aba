// Stand-in for the Zopim chat SDK's service-binding fragment; the app uses only its class name as a tag.
package com.zopim.android.sdk.api;

import androidx.fragment.app.Fragment;

public class ChatServiceBinder extends Fragment {
}
