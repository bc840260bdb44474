/*
 * Static entry points that load the title-in and title-out transitions by forwarding to the
 * implementation held in sImpl. The default implementation asks the given TransitionHelper to load
 * the lb_title_in and lb_title_out transition resources. Replacing sImpl changes what every later
 * call returns.
 */
package com.amazon.tv.leanback.transition;

import android.content.Context;

import com.amazon.tv.leanback.R;

/**
 * Helper for accessing APIs related with {@link android.transition}
 */
@SuppressWarnings("unused")
public abstract class LeanbackTransitionHelper {
    /**
     * Public and non-final, so it can be replaced, and each call uses whatever is set at that
     * moment.
     */
    public static LeanbackTransitionHelperVersion sImpl = new LeanbackTransitionHelperDefault();

    public static Object loadTitleInTransition(final Context context, final TransitionHelper transitionHelper) {
        return sImpl.loadTitleInTransition(context, transitionHelper);
    }

    public static Object loadTitleOutTransition(final Context context, final TransitionHelper transitionHelper) {
        return sImpl.loadTitleOutTransition(context, transitionHelper);
    }

    public interface LeanbackTransitionHelperVersion {
        Object loadTitleInTransition(final Context context, final TransitionHelper transitionHelper);

        Object loadTitleOutTransition(final Context context, final TransitionHelper transitionHelper);
    }

    public static class LeanbackTransitionHelperDefault implements LeanbackTransitionHelperVersion {
        @Override
        public Object loadTitleInTransition(Context context, TransitionHelper transitionHelper) {
            // Returns whatever the helper's loadTransition yields for the resource, passed through
            // unchanged.
            return transitionHelper.loadTransition(context, R.transition.lb_title_in);
        }

        @Override
        public Object loadTitleOutTransition(Context context, TransitionHelper transitionHelper) {
            return transitionHelper.loadTransition(context, R.transition.lb_title_out);
        }
    }
}
