/*
 * Keeps a rolling window of rotation events, pruning those 20 seconds old or more on every add, by
 * the same age rule as the acceleration backlog.
 */
package com.lannotro.mandown.model;

import java.util.ArrayList;
import java.util.List;

public class RotationBacklog {
    private final static long TIME_RANGE = 20000;
    private List<RotationEvent> rotations;

    public RotationBacklog() {
        this.rotations = new ArrayList<RotationEvent>();
    }

    public List<RotationEvent> getRotations() {
        // Live list, so it reflects later adds and pruning.
        return rotations;
    }

    public void addRotation(RotationEvent rotation) {
        this.rotations.add(rotation);
        cleanRotations();
    }

    private void cleanRotations() {
        // The index steps back after each removal because the remaining items shift left.
        for (int i = 0; i < this.rotations.size(); i++) {
            if (!isWithinTimeRange(this.rotations.get(i).getTimestamp())) {
                this.rotations.remove(i);
                i--;
            }
        }
    }

    private boolean isWithinTimeRange(long time) {
        long now = System.currentTimeMillis();
        return ((now - time) < TIME_RANGE);
    }
}
