/*
 * Static helpers that tests share to reach parts of a screen. section and rows build on fragment
 * and findViewById. menu locates the ActionMenuView with find, a depth-first search, and pick
 * checks that the item exists and is visible before performing it. openMenu and pick finish with
 * AppHost.settle, so the caller sees the result of the action.
 */
package com.sylatix.incgenhosted.mobile;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;

/**
 * What a user reaches on the app's screens: fragments' views, list rows, the action bar's
 * home button and menu (overflow items included).
 */
final class Screens {

    private Screens() {
    }

    /** The view of the activity's fragment of the class. */
    static View section(Activity activity, Class<? extends Fragment> cls) {
        return fragment(activity, cls).getView();
    }

    static <T extends Fragment> T fragment(Activity activity, Class<T> cls) {
        // Only fragments that are added and not detached count. The first match in the manager's
        // order wins.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isAdded() && !f.isDetached()) {
                return cls.cast(f);
            }
        }
        // An AssertionError makes a missing fragment fail the test the way an assertion would,
        // instead of returning null.
        throw new AssertionError("no " + cls.getSimpleName() + " on " + activity);
    }

    /** The rows of a list (a FixedListView or a ListView's laid-out rows). */
    static ViewGroup rows(View section) {
        // Returns null when the section has no android.R.id.list view.
        return (ViewGroup) section.findViewById(android.R.id.list);
    }

    /** Taps the action bar's home button, which opens the sliding menu on a signed-in screen. */
    static void openMenu(Activity activity) {
        View home = activity.findViewById(android.R.id.home);
        // The view with the home id may not hold the click listener itself, so the loop climbs to
        // the first ancestor that does.
        while (!home.hasOnClickListeners()) {
            home = (View) home.getParent();
        }
        home.performClick();
        AppHost.settle();
    }

    /** The action bar's menu, overflow included. */
    static Menu menu(Activity activity) {
        return find(activity.getWindow().getDecorView(), ActionMenuView.class).getMenu();
    }

    /** Picks a menu item as the action bar or its overflow does; fails if the screen lacks it. */
    static void pick(Activity activity, int itemId) {
        MenuItem item = menu(activity).findItem(itemId);
        // An item that is present but not visible counts as missing, matching what a user can
        // pick.
        if (item == null || !item.isVisible()) {
            throw new AssertionError("no menu item " + activity.getResources().getResourceEntryName(itemId));
        }
        menu(activity).performIdentifierAction(itemId, 0);
        AppHost.settle();
    }

    /**
     * Depth-first with children in index order, so the first match in that order is returned.
     * Returns null when nothing matches.
     */
    static <T> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
