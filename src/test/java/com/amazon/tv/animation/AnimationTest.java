/*
 * Tests that the frame-locked Coast made by Coast.coast(1f, 60f, 0f, true) returns 1 from its
 * first update and has then advanced mAnimTimeNs by exactly one FRAME_UPDATE_TIME_NS, so its clock
 * started at zero.
 */
package com.amazon.tv.animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The animation clock that the loading screen's shimmer runs on. */
@RunWith(RobolectricTestRunner.class)
public class AnimationTest {
    @Test
    public void frameLockedAnimationStartsAtZeroAndAdvancesOneFramePerUpdate() {
        Coast coast = Coast.coast(1f, 60f, 0f, true);

        assertEquals(1f, coast.update(), 1e-3f);
        assertEquals(Animation.FRAME_UPDATE_TIME_NS, coast.mAnimTimeNs);
    }
}
