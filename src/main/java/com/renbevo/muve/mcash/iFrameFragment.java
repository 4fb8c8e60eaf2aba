/*
 * Shows a web page inside the app. newInstance packs a URL into the fragment's arguments, and
 * onAttach keeps the host activity as a MainActivity. onCreateView reads the URL back, sets up the
 * WebView with JavaScript enabled and loads it. The URL travels through the arguments bundle
 * because the framework recreates fragments with the empty constructor.
 */
package com.renbevo.muve.mcash;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;

public class iFrameFragment extends Fragment {

    private WebView mWebIframeLoader;
    private String mUrl;

    private static final String ARG_URL = "url";

    private static final String BASE_URL = "mcash/payForServices";

    private MainActivity mActivity;


    public static iFrameFragment newInstance(String url) {
        iFrameFragment iFrameFragment = new iFrameFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        iFrameFragment.setArguments(args);

        return iFrameFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MainActivity.
        mActivity = (MainActivity) context;
    }

    public iFrameFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_i_frame, container, false);

        // Without arguments, mUrl stays null and that null is what loadUrl passes to the WebView.
        if (getArguments() != null) {
            mUrl = getArguments().getString(ARG_URL);
        }

        mWebIframeLoader = view.findViewById(R.id.webIFrameLoader);
        mWebIframeLoader.setWebChromeClient(new WebChromeClient());
        // With a WebViewClient set, links clicked in the page open inside this WebView instead of
        // being handed to another app.
        mWebIframeLoader.setWebViewClient(new WebViewClient());
        mWebIframeLoader.getSettings().setJavaScriptEnabled(true);

        loadUrl();

        return view;

    }

    private void loadUrl() {
        mWebIframeLoader.loadUrl(mUrl);
    }
}
