/*
 * Shared superclass for the app's fragments, adding nothing to the androidx Fragment.
 */
package com.renbevo.muve.fragments;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
