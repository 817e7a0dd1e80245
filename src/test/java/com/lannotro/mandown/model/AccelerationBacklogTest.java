/*
 * Fills an AccelerationBacklog with readings of 1, 3 and 2 g, built as multiples of
 * PhysicsHelper.G_TO_MPSS so they read back in g, and checks the average, largest and smallest.
 */
package com.lannotro.mandown.model;

import static org.junit.Assert.assertEquals;

import com.lannotro.mandown.helper.PhysicsHelper;

import org.junit.Test;

public class AccelerationBacklogTest {
    private static final float G = PhysicsHelper.G_TO_MPSS;

    @Test
    public void averageFastestAndSlowestOverTheWindow() {
        AccelerationBacklog backlog = new AccelerationBacklog();
        float[] reading = {0, 0, G};
        backlog.addAcceleration(new AccelerationEvent(reading));
        // The event keeps its own copy of a reused array.
        reading[2] = 3 * G;
        backlog.addAcceleration(new AccelerationEvent(reading));
        backlog.addAcceleration(new AccelerationEvent(new float[] {0, 2 * G, 0}));

        assertEquals(2.0, backlog.getAverageAcceleration(), 1e-6);
        assertEquals(3.0, backlog.getFastestAcceleration(), 1e-6);
        assertEquals(1.0, backlog.getSlowestAcceleration(), 1e-6);
    }
}
