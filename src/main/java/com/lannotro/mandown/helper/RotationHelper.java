/*
 * Classifies a device attitude from pitch and roll angles into one Orientation value.
 */
package com.lannotro.mandown.helper;

import com.lannotro.mandown.model.constant.Orientation;

public class RotationHelper {

    /**
     * Maps pitch and roll (in radians) to a coarse device orientation.
     */
    public static Orientation getOrientationString(float pitch, float roll) {

        // Branches are tested in order and the first match wins; all bounds are exclusive, so
        // pitch 0 with roll 1.5 gives LANDSCAPE_RIGHT_EDGE_DOWN, while pitch 1 with roll 1 matches
        // none and returns UNDEFINED.
        if (pitch > -1f && pitch < 1f && roll > 1f && roll < 2f) {
            return Orientation.LANDSCAPE_RIGHT_EDGE_DOWN;
        }
        else if (pitch > -1f && pitch < 1f && roll < -1f && roll > -2f) {
            return Orientation.LANDSCAPE_LEFT_EDGE_DOWN;
        } else if (pitch > -2f && pitch < -1f){
            return Orientation.PORTRAIT;
        } else if (pitch < 2f && pitch > 1f){
            return Orientation.PORTRAIT_UPSIDE_DOWN;
        } else if (Math.abs(roll) > 2f && Math.abs(roll) < 4) {
            return Orientation.SCREEN_DOWN;
        } else if (roll < 1f && roll > -1f) {
            return Orientation.SCREEN_UP;
        }
        return Orientation.UNDEFINED;
    }
}
