/*
 * Shows or hides a fragment in its own committed transaction.
 */
package com.cyrivik.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class AndroidAPI {
    /**
     * Each call begins and commits a separate transaction.
     */
    public static void showHideFragment(FragmentManager fragmentManager, Fragment fragment, boolean isShow){
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (isShow) fragmentTransaction.show(fragment);
        else fragmentTransaction.hide(fragment);
        fragmentTransaction.commit();
    }
}
