package com.amazon.tv.util;

import android.view.View;

import com.amazon.tv.uilibrary.R;

public final class PseudoVisibilityUtils {

    /**
     * getViewIsVisible compares the tag with ==, so a tag counts as visible only when it is this
     * same object.
     */
    private static final Boolean VIEW_VISIBLE   = true;
    private static final Boolean VIEW_HIDDEN    = false;

    public interface Listener {

        public void onPseudoVisibilityChanged();
    }


    /**
     * A null view is reported as not visible. A pseudo-visibility tag, when present, overrides the
     * real View visibility.
     */
    public static boolean getViewIsVisible(View candidate) {

        if (candidate != null) {
            // Look for a pseudo visibility tag, items that have been animated in or out will
            // take priority. If we don't have one fall back to the visibility setting.
            final Object tag = candidate.getTag(R.id.pseudo_visibility_tag);
            
            if (tag == null) {
                
                return candidate.getVisibility() == View.VISIBLE;
            } else {
                return tag == VIEW_VISIBLE;
            }
        }
        
        return false;
    }

    public static void setViewIsVisible(View candidate, boolean visibile) {
        
        if (candidate != null) {
            final Object tagValue = visibile ? VIEW_VISIBLE : VIEW_HIDDEN;
            candidate.setTag(R.id.pseudo_visibility_tag, tagValue);
            
            // Views that implement Listener are notified after the tag is set, even when the value
            // did not change.
            if (candidate instanceof Listener) {
                ((Listener) candidate).onPseudoVisibilityChanged();
            }
        }
    }
}
