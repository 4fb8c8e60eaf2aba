/*
 * Shows a fixed layout for displaying the payment mobile number; it only inflates that layout and
 * holds no state, listeners or requests.
 */
package com.renbevo.muve.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renbevo.muve.R;

public class MCashDisplayMobileNoFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mcash_display_mobile_no, container, false);
    }
}
