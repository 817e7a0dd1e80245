/*
 * Lists device orientations, each with a readable label that toString returns, so
 * LANDSCAPE_RIGHT_EDGE_DOWN prints as "Landscape, right edge down" instead of its constant name.
 */
package com.lannotro.mandown.model.constant;

public enum Orientation {
    SCREEN_UP("Screen up"),
    SCREEN_DOWN("Screen down"),
    PORTRAIT("Portrait"),
    PORTRAIT_UPSIDE_DOWN("Portrait upside down"),
    LANDSCAPE_RIGHT_EDGE_DOWN("Landscape, right edge down"),
    LANDSCAPE_LEFT_EDGE_DOWN("Landscape, left edge down"),
    UNDEFINED("Undefined");

    private String orientationString;

    Orientation(String orientationString) {
        this.orientationString = orientationString;
    }

    @Override
    public String toString() {
        return this.orientationString;
    }
}
