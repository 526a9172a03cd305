package com.priteren.pgw.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Switches fragments by hiding and showing, keeping each instance alive instead of replacing it.
 */
public class FragmentNavigator {

    /**
     * Keeps one instance per class per manager, tagged by simple class name. Returns the fragment
     * now shown.
     */
    public static Fragment showFragment(FragmentManager fm, int containerId, Fragment curFragment, Class<? extends Fragment> clazz, Bundle args, boolean addToBackStack){
        Fragment targetFragment = null;
        FragmentTransaction transaction = fm.beginTransaction();

        // use the simple class name as Tag
        String tag = clazz.getSimpleName();

        // Check if the target fragment instance exists
        targetFragment = fm.findFragmentByTag(tag);
        if(targetFragment != null) {
            if (targetFragment != curFragment) {
                // hide the Current Fragment if its instance exists
                if (curFragment != null) {
                    transaction.hide(curFragment);
                }

                // show the target fragment instance
                transaction.show(targetFragment);

                if (addToBackStack) {
                    transaction.addToBackStack(null);
                }

                // commitAllowingStateLoss lets the switch run after state is saved, though it may
                // then be lost on restore.
                transaction.commitAllowingStateLoss();
            }else{
                // The target is already current, so no transaction runs; new args are merged into
                // its existing arguments, or become its arguments when it has none.
                if(args != null){
                    mergeArguments(targetFragment, args);
                }
            }

            return targetFragment;
        }

        // if the target fragment instance is NULL, instantiate it
        try {
            targetFragment = clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if(targetFragment != null) {
            // Empty bundles are ignored. Others merge into existing arguments or become the
            // arguments.
            if (args != null && !args.isEmpty()) {
                mergeArguments(targetFragment, args);
            }
        }

        if(curFragment != null){
            transaction.hide(curFragment);
        }

        transaction.add(containerId, targetFragment, tag);

        if(addToBackStack){
            transaction.addToBackStack(null);
        }

        transaction.commitAllowingStateLoss();

        return targetFragment;
    }

    /** Merges args into the fragment's existing arguments, or makes them its arguments when it has none. */
    private static void mergeArguments(Fragment targetFragment, Bundle args) {
        Bundle targetfragmentArguments = targetFragment.getArguments();

        if(targetfragmentArguments != null) {
            targetfragmentArguments.putAll(args);
        }else {
            targetFragment.setArguments(args);
        }
    }
}
