package com.amazon.tv.util;

/**
 * Switches off, for a stretch of drawing code, the invalidation that changing a view property
 * (translation, scale, alpha) asks for, so a view that positions its children while it draws does
 * not schedule another frame for each child. Stock Android has no such switch: here it only keeps
 * the state.
 */
public final class InvalidationHelper {
    private static boolean sInvalidateViewPropertyEnabled = true;

    private InvalidationHelper() {
    }

    public static void disableInvalidateViewProperty() {
        sInvalidateViewPropertyEnabled = false;
    }

    public static void enableInvalidateViewProperty() {
        sInvalidateViewPropertyEnabled = true;
    }
}
