/*
 * Builds FallService and runs only onCreate, then calls onFallDetected directly and reads the
 * toast it shows, with no sensors or plugin involved.
 */
package com.lannotro.mandown.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FallServiceTest {
    @Test
    public void onFallDetectedShowsAToast() {
        FallService service = Robolectric.buildService(FallService.class).create().get();
        service.onFallDetected();
        assertEquals("Fall detected!", ShadowToast.getTextOfLatestToast());
    }
}
