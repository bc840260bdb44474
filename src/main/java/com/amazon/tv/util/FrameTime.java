package com.amazon.tv.util;

import android.view.Choreographer;

import java.lang.reflect.Field;

/**
 * Synchronised frame time in nanoseconds using {@link Choreographer}
 */
public final class FrameTime {

    /**
     * Maximum time between frames for frame time to be valid. In nanoseconds.
     */
    private static final int MAX_FRAME_DURATION_NS = 33333333;

    // Used reflexively to get system frame time
    private static Choreographer mChoreographer = null;
    /**
     * Stays null when the reflective lookup fails or the flag is false. getNanos() then always
     * returns System.nanoTime().
     */
    private static Field mFrameTime = null;

    /**
     * Use the system Choreographer to get the last frame time, if we can and the last frame is
     * valid. If not, get current system nano time.
     *
     * @return the frame time in nanoseconds
     */
    public static long getNanos() {
        long time = System.nanoTime();

        if (mChoreographer == null) {
            // The reflective lookup runs once, on the first call only.
            mChoreographer = Choreographer.getInstance();

            try {
                final Field useFrameTime =
                        mChoreographer.getClass().getDeclaredField("USE_FRAME_TIME");
                useFrameTime.setAccessible(true);

                final boolean useFrameTimeValue = useFrameTime.getBoolean(mChoreographer);

                if (useFrameTimeValue) {
                    // Wow, we can use frame time
                    mFrameTime = mChoreographer.getClass().getDeclaredField("mLastFrameTimeNanos");
                    mFrameTime.setAccessible(true);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        if (mFrameTime != null) {
            try {
                final long frameTime = mFrameTime.getLong(mChoreographer);

                // The last frame time is used only if it is set and at most 33,333,333 ns (about
                // 33.3 ms) older than now. Otherwise the current time is returned.
                if ((frameTime > 0) && (time - frameTime <= MAX_FRAME_DURATION_NS)) {
                    // The last frame time is valid
                    time = frameTime;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return time;
    }
}
