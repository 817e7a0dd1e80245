/*
 * Pins FallHelper's limits in g: 0.39 falls but 0.4 does not, 2.0 hits but 1.99 does not, and 1.0
 * rests while 0.85 and 1.15 do not.
 */
package com.lannotro.mandown.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FallHelperTest {
    @Test
    public void thresholds() {
        assertTrue(FallHelper.isPhoneFalling(0.39));
        assertFalse(FallHelper.isPhoneFalling(0.4));
        assertTrue(FallHelper.isPhoneHitting(2.0));
        assertFalse(FallHelper.isPhoneHitting(1.99));
        assertTrue(FallHelper.isPhoneResting(1.0));
        assertFalse(FallHelper.isPhoneResting(0.85));
        assertFalse(FallHelper.isPhoneResting(1.15));
    }

    @Test
    public void intervalsAreSecondsAndStrict() {
        long now = System.currentTimeMillis();
        // The start time is in ms against now: a hit 1 s back counts but 3 s back does not; rest
        // counts 11 s back but not 9 s back.
        assertTrue(FallHelper.isPhoneHittingWithinInterval(2.5, now - 1000));
        assertFalse(FallHelper.isPhoneHittingWithinInterval(2.5, now - 3000));
        assertFalse(FallHelper.isPhoneRestingWithinInterval(1.0, now - 9000));
        assertTrue(FallHelper.isPhoneRestingWithinInterval(1.0, now - 11000));
    }
}
