/*
 * Static wrappers over android.transition that take and return Object and cast to Scene and
 * Transition inside. They load a transition from a resource, build a scene whose enter action runs
 * a Runnable, run a scene with a transition, and forward start and end events to a
 * TransitionListener. Arguments must be objects these methods created, or the casts throw.
 */
package com.amazon.tv.leanback.transition;

import android.content.Context;
import android.transition.Scene;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.view.ViewGroup;

/**
 * Helper for accessing transition APIs for KK.
 */
public abstract class TransitionHelperKitkat {
    public static Object loadTransition(Context context, int resource) {
        return TransitionInflater.from(context).inflateTransition(resource);
    }

    public static Object createScene(ViewGroup sceneRoot, final Runnable r) {
        Scene scene = new Scene(sceneRoot);
        scene.setEnterAction(r);
        return scene;
    }

    public static void runTransition(Object scene, Object transition) {
        // Entering the scene runs the enter action set in createScene while the given transition
        // animates the change.
        TransitionManager.go((Scene) scene, (Transition) transition);
    }

    public static void setTransitionListener(Object transition, final TransitionListener transitionListener) {
        ((Transition) transition).addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                transitionListener.onTransitionStart(transition);
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                transitionListener.onTransitionEnd(transition);
            }

            // Cancel, pause and resume are dropped because TransitionListener only has start and
            // end callbacks.
            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });
    }
}
