package com.amazon.tv.jarvisuilibrary.util;

import android.view.View;
import android.view.ViewParent;

public abstract class FocusHelper {

    /**
     * Honors the explicitly declared next-focus ids of a view and its ancestors during a focus
     * search. When the regular search in the given direction stays on the given view, the
     * closest nextFocus*Id declared for that direction on the view or one of its ancestors is
     * looked up in the root view and returned if found.
     *
     * @param view The view from which the search is started
     * @param direction The direction to search in
     * @param next The next focusable view in the given direction, as reported by the parent
     * @return The view that should be focused
     */
    public static View focusSearchHonoringOverrides(View view, int direction, View next) {
        // Reference comparison: the override only applies when the regular search returned this
        // same view.
        if (view == next) {
            // The regular search did not move focus away from this view, so use the closest
            // declared nextFocusDown/Left/Right/UpId instead, if there is one.
            int closestNextId = getClosestNextFocusId(view, direction);
            if (closestNextId != View.NO_ID) {
                View rootView = view.getRootView();
                // The id is looked up from the window's root, so the target can sit outside this
                // view's subtree. If no view has that id, the regular result is kept.
                View targetNext = rootView.findViewById(closestNextId);
                if (targetNext != null) {
                    return targetNext;
                }
            }
        }

        return next;
    }

    /**
     * Searches looking for the closest NextFocusId for the given direction from the given view.
     * If the given view does NOT declare a NextFocusId for the given direction, or if it declares
     * android:nextFocusId="@id/no_id", then its parent, and its parent's parent, etc. is searched
     * looking for one.
     *
     * @param view The view from which the search should start
     * @param direction The direction
     * @return The ID of the next view to focus in the given direction, or View.NO_ID if no one
     * was found, even looking up the tree.
     */
    public static int getClosestNextFocusId(View view, int direction) {
        // A direction other than the four listed stays NO_ID at every level, so the whole search
        // returns NO_ID.
        int closestNext = View.NO_ID;
        switch(direction) {
            case View.FOCUS_DOWN:
                closestNext = view.getNextFocusDownId();
                break;
            case View.FOCUS_UP:
                closestNext = view.getNextFocusUpId();
                break;
            case View.FOCUS_LEFT:
                closestNext = view.getNextFocusLeftId();
                break;
            case View.FOCUS_RIGHT:
                closestNext = view.getNextFocusRightId();
        }

        // closestNext is NO_ID if the view didn't set an ID for this direction or
        // explicitly declared "@id/no_id"
        if (closestNext != View.NO_ID) {
            return closestNext;
        }

        // The root's own ids are still checked above; the climb stops there.
        if (view != view.getRootView()) {
            ViewParent parent = view.getParent();
            // When the parent is null or not a View, the search ends with NO_ID.
            if (parent instanceof View) {
                View parentView = (View) parent;
                return getClosestNextFocusId(parentView, direction);
            }
        }

        return View.NO_ID;
    }
}
