/*
 * Shows the support-help screen, inflating its layout once and reusing that view afterwards. On
 * every view creation it re-reads the left-menu handler from the hosting MainActivity and the
 * application object; the first inflation also creates a RestClient bound to the activity.
 */
package com.renbevo.muve.sidemenus.support.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.LeftmenuHandler;

public class SupportHelp_Frag extends BaseFragment implements View.OnClickListener{
    View rootView;
    RestClient restClient;
    LeftmenuHandler leftmenuHandler;
    private MyApplication myApplication;
    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both casts assume a MainActivity host and a MyApplication application class, otherwise
        // ClassCastException.
        setLeftmenuHandler(((MainActivity)getActivity()).getLeftmenuHandler());
        myApplication = (MyApplication) getActivity().getApplication();
        // Only the first call inflates and builds the RestClient; later calls return the same
        // view.
        if(rootView == null) {
            // Inflate the layout
            rootView = inflater.inflate(R.layout.fragment_support_help, container, false);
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
