/*
 * Contract for a host screen that adds fragments to top and bottom areas, shows or hides each
 * area, removes fragments and reloads home.
 */
package com.renbevo.muve.activities.contract;

import androidx.fragment.app.Fragment;

public interface MainActivityInterface {
    void addTopFragment(Fragment fragment);

    void hideTopFragment();

    void showTopFragment();

    void addBottomFragment(Fragment fragment);

    void hideBottomFragment();

    void reloadHomeScreenAfterConfirmationScreen();

    void showBottomFragment();

    void removeFragment(Fragment fragment);
}
