// Stand-in for the Zopim chat SDK's offline-message fragment; the app uses only its class name as a tag.
package com.zopim.android.sdk.prechat;

import androidx.fragment.app.Fragment;

public class ZopimOfflineFragment extends Fragment {
}
