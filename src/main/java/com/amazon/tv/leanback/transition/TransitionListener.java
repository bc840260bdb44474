package com.amazon.tv.leanback.transition;

/**
 * Internal class used for listening steps of a transition.
 */
public abstract class TransitionListener {

    /**
     * Receives the platform Transition typed as Object.
     */
    public abstract void onTransitionStart(Object transition);

    public abstract void onTransitionEnd(Object transition);

}
