package com.lannotro.mandown.listener;

/**
 * Declares no fields or methods.
 */
public class SensorListener {
}
