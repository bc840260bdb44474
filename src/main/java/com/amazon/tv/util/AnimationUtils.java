/*
 * Static helpers that pick activity and fragment transition animations. The home-screen and
 * fragment helpers follow the static sFragmentStyle, which iterateAnimationStyle toggles. Callers
 * share that style and the content-launched flag as plain static fields, with no locking. While
 * the style is STYLE_NONE those two helpers leave transitions untouched. The standard activity
 * transition is resolved at run time from the ActivityAnimation style.
 */
package com.amazon.tv.util;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.TypedArray;

import com.amazon.tv.activity.ActivityBase;
import com.amazon.tv.uilibrary.R;

/**
 * A utility to do all the animation related things like resource Ids etc which are resolved at runtime.
 */
public class AnimationUtils {

    public static enum FragmentTransitionStyle {
        STYLE_NONE,
        STYLE_Y_SLIDE
    }

    // Holds whether the content is being launched from the home page or not.
    public static boolean sIsContentLaunched = false;
    /**
     * STYLE_NONE by default, so the style-based helpers do nothing until iterateAnimationStyle has
     * run once.
     */
    public static FragmentTransitionStyle sFragmentStyle = FragmentTransitionStyle.STYLE_NONE;

    public static void applyActivityTransition(final Activity activity) {
        activity.overridePendingTransition(
                R.anim.activity_transition_in_left_to_right,
                R.anim.activity_transition_out_left_to_right);
    }

    /**
     * With STYLE_Y_SLIDE, fragmentSwitch true slides down and false slides up. STYLE_NONE never
     * calls overridePendingTransition.
     */
    public static void applyHomeScreenActivityTransition(final Activity activity,
                                                         final boolean fragmentSwitch) {
        int enterAnimationId;
        int exitAnimationId;

        switch(sFragmentStyle) {
            case STYLE_Y_SLIDE:
                if (fragmentSwitch) {
                    enterAnimationId = R.anim.activity_transition_slide_down_fade_in;
                    exitAnimationId = R.anim.activity_transition_slide_down_fade_out;
                } else {
                    enterAnimationId = R.anim.activity_transition_slide_up_fade_in;
                    exitAnimationId = R.anim.activity_transition_slide_up_fade_out;
                }
                break;
            case STYLE_NONE:
            default:
                // Returning here rather than breaking also keeps the unassigned animation ids from
                // reaching the override call.
                return;
        }
        activity.overridePendingTransition(enterAnimationId, exitAnimationId);
    }

    /**
     * Uses R.animator resources for the framework FragmentTransaction, where the activity helpers
     * use R.anim. nextPage true slides down and false slides up.
     */
    public static void applyFragmentTransition(final FragmentTransaction transaction,
                                               final boolean nextPage) {
        int enterAnimationId;
        int exitAnimationId;

        switch(sFragmentStyle) {
            case STYLE_Y_SLIDE:
                if (nextPage) {
                    enterAnimationId = R.animator.fragment_transition_slide_down_fade_in;
                    exitAnimationId = R.animator.fragment_transition_slide_down_fade_out;
                } else {
                    enterAnimationId = R.animator.fragment_transition_slide_up_fade_in;
                    exitAnimationId = R.animator.fragment_transition_slide_up_fade_out;
                }
                break;
            case STYLE_NONE:
            default:
               return;
        }
        // Only enter and exit animations are set; pop animations stay as they were.
        transaction.setCustomAnimations(enterAnimationId, exitAnimationId);
    }

    public static void applyLaunchIntoContentAnimation(final Activity activity) {
        activity.overridePendingTransition(R.anim.launch_content_anim_enter,
                R.anim.launch_content_anim_exit);
        // Sets the shared flag to true; only setIsContentLaunched changes it again.
        setIsContentLaunched(true);
    }

    public static void applyLaunchOutOfContentAnimation(final ActivityBase activityBase) {
    }

    /**
     * Returns the standard activity transition id for the resource id.
     */
    public static int getStandardActivityTransitionId(final Context context, final int resId) {
        final int[] res = new int[] {resId};
        // Looks up the single attribute resId in the ActivityAnimation style. getResourceId
        // returns 0 when the style doesn't define it.
        final TypedArray resolvedId = context.obtainStyledAttributes(R.style.ActivityAnimation, res);
        int transitionId = resolvedId.getResourceId(0, 0);
        // The TypedArray is recycled only after the id has been read from it.
        resolvedId.recycle();
        return transitionId;
    }

    public static boolean isContentLaunched() {
        return sIsContentLaunched;
    }

    /**
     * A method to iterate over various FragmentTransition animations.
     */
    public static void iterateAnimationStyle() {
        // STYLE_NONE becomes STYLE_Y_SLIDE and anything else becomes STYLE_NONE, so with the two
        // styles it alternates on each call.
        switch(sFragmentStyle) {
            case STYLE_NONE:
                sFragmentStyle = FragmentTransitionStyle.STYLE_Y_SLIDE;
                break;
            default:
                sFragmentStyle = FragmentTransitionStyle.STYLE_NONE;
                break;
        }
    }

    /**
     * @param isContentLaunched whether the content associated with the activity is
     *                         currently being launched.
     */
    public static void setIsContentLaunched(boolean isContentLaunched) {
        sIsContentLaunched = isContentLaunched;
    }
}
