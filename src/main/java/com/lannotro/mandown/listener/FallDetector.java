/*
 * Declares an empty public class with no fields or methods.
 */
package com.lannotro.mandown.listener;

public class FallDetector {
}
