package com.lannotro.mandown.interfaces;

/**
 * Notifies a consumer of a detected fall. No details of the fall are passed.
 */
public interface FallHandler {
    /**
     * When a fall was detected, this method is called.
     */
    void onFallDetected();
}
