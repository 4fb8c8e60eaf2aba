/*
 * Shows the support-document screen: the layout is inflated only once and kept in rootView, so
 * later view creations return the same view. The left-menu handler is taken from the hosting
 * MainActivity on every view creation, while a RestClient is built only alongside the first
 * inflation.
 */
package com.renbevo.muve.sidemenus.support.documents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.LeftmenuHandler;

public class SupportDocument_Frag extends BaseFragment implements View.OnClickListener{
    View rootView;
    RestClient restClient;
    LeftmenuHandler leftmenuHandler;
    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast needs the host activity to be a MainActivity, otherwise it throws
        // ClassCastException; it runs even when the cached view is reused.
        setLeftmenuHandler(((MainActivity)getActivity()).getLeftmenuHandler());
        // Reusing the kept view keeps its earlier state and avoids a second RestClient.
        if(rootView == null) {
            // Inflate the layout
            rootView = inflater.inflate(R.layout.fragment_support_document, container, false);
            findViews();
        }
        return rootView;
    }
    private void findViews(){
        restClient = new RestClient(getActivity());
    }

    @Override
    public void onClick(View view){
        int id= view.getId();

    }
}
