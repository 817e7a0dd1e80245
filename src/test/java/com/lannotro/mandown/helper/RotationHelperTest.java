/*
 * Checks how RotationHelper.getOrientationString sorts a pitch and roll pair into an Orientation,
 * and that a value lying exactly on a region's bound matches no region.
 */
package com.lannotro.mandown.helper;

import static org.junit.Assert.assertEquals;

import com.lannotro.mandown.model.constant.Orientation;

import org.junit.Test;

public class RotationHelperTest {
    @Test
    public void regions() {
        // With pitch 0, roll alone picks the region: 1.5 gives the right edge down, -1.5 the left
        // edge down, -3 screen down and 0.5 screen up.
        assertEquals(Orientation.LANDSCAPE_RIGHT_EDGE_DOWN, RotationHelper.getOrientationString(0f, 1.5f));
        assertEquals(Orientation.LANDSCAPE_LEFT_EDGE_DOWN, RotationHelper.getOrientationString(0f, -1.5f));
        assertEquals(Orientation.PORTRAIT, RotationHelper.getOrientationString(-1.5f, 3f));
        assertEquals(Orientation.PORTRAIT_UPSIDE_DOWN, RotationHelper.getOrientationString(1.5f, 0f));
        assertEquals(Orientation.SCREEN_DOWN, RotationHelper.getOrientationString(0f, -3f));
        assertEquals(Orientation.SCREEN_UP, RotationHelper.getOrientationString(0f, 0.5f));
    }

    @Test
    public void boundsAreExclusive() {
        // Values on a bound, such as a roll of exactly 1 or 2 or a pitch of -1, give UNDEFINED
        // rather than a neighbouring region.
        assertEquals(Orientation.UNDEFINED, RotationHelper.getOrientationString(0f, 1f));
        assertEquals(Orientation.UNDEFINED, RotationHelper.getOrientationString(0f, 2f));
        assertEquals(Orientation.UNDEFINED, RotationHelper.getOrientationString(-1f, 1f));
        assertEquals(Orientation.UNDEFINED, RotationHelper.getOrientationString(2f, 4f));
    }
}
