/*
 * Reads animation durations and distances from the UI library's resources and stores them in the
 * LauncherLibrarySettings singleton under the string keys declared here. Other code then looks
 * them up by key. init has to run before those lookups. Its steps keep an order, because one value
 * is read back from the settings after an earlier step stores it.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.uilibrary.R;

/**
 * Values used for UI Animations.
 *
 * Used with LauncherLibrarySettings to hold the various UI animation times.
 */
public class AnimValuesUI {

    public static final int ANIMATION_REQUEST_RESTART = 2;

    // List Carousel Animation Keys
    public static final String CAROUSEL_FRAGMENT_2D_TO_1D_TRANSITION_DURATION = "Carousel_Fragment_2d_To_1d_Transition_Duration_(ms)";
    public static final String BREADCRUMB_APPEAR_DURATION = "Breadcrumb_Appear_Animation_Duration_(ms)";
    public static final String BREADCRUMB_VANISH_DURATION = "Breadcrumb_Vanish_Animation_Duration_(ms)";
    public static final String ONE_D_TO_LIST_FADE_DURATION = "1D_to_List_Fade_Duration_(ms)";
    public static final String ONE_D_TO_LIST_SLIDE_DURATION = "1D_to_List_-_Slide_Duration_(ms)";
    public static final String ONE_D_TO_LIST_LIST_START_X = "1D_to_List_-_List_Starting_X_(dp)";
    public static final String CAROUSEL_1D_STARTING_X = "List_to_1D_-_1D_Starting_x_(dp)";
    public static final String ZOOM_LIST_DURATION_MS = "List_to_1D_-_Duration_(ms)";

    // Global Nav Animation
    public static final String GLOBAL_NAV_ANIMATION_LATENCY_CORRECTION_MS = "Global_Nav_-_Duration_to_leave_icon_visible_after_animation_(ms)";

    /**
     * Initializes the UI library with resources into LauncherLibrarySettings.
     */
    public static void init(Context context) {
        // Every value comes from resources, so it can differ by device configuration.
        final Resources res = context.getResources();
        final LauncherLibrarySettings settings = LauncherLibrarySettings.getInstance();
        settings.addAnimInt(BREADCRUMB_APPEAR_DURATION,
                res.getInteger(R.integer.bread_crumb_animation_duration_ms));
        settings.addAnimInt(CAROUSEL_FRAGMENT_2D_TO_1D_TRANSITION_DURATION,
                res.getInteger(R.integer.carousel_fragment_2d_to_1d_transition_duration));
        // The fade takes half the zoom-list duration, in integer division: 400 gives 200, and 401
        // also gives 200.
        settings.addAnimInt(ONE_D_TO_LIST_FADE_DURATION, res.getInteger(R.integer.zoom_list_duration_ms) / 2);
        // Reads the fade duration back from settings, so it must follow the line that stores it;
        // the breadcrumb vanish matches the fade.
        settings.addAnimInt(BREADCRUMB_VANISH_DURATION, settings.getAnimInt(ONE_D_TO_LIST_FADE_DURATION));
        // The slide also takes half, so with 400 the fade and slide each get 200 while
        // ZOOM_LIST_DURATION_MS keeps the full 400.
        settings.addAnimInt(ONE_D_TO_LIST_SLIDE_DURATION, res.getInteger(R.integer.zoom_list_duration_ms) /2);
        // getDimension returns pixels as a float, scaled from the resource's unit, so the dp in
        // the key names describes the resource and not the stored value.
        settings.addAnimPixel(ONE_D_TO_LIST_LIST_START_X, res.getDimension(R.dimen.zoom_list_start_x));
        settings.addAnimPixel(CAROUSEL_1D_STARTING_X, res.getDimension(R.dimen.carousel_1d_starting_x));
        settings.addAnimInt(ZOOM_LIST_DURATION_MS, res.getInteger(R.integer.zoom_list_duration_ms));
        settings.addAnimInt(GLOBAL_NAV_ANIMATION_LATENCY_CORRECTION_MS,
                res.getInteger(R.integer.global_nav_animation_latency_correction_ms));
    }
}
