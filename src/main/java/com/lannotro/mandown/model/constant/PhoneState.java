/*
 * Three phone states: NORMAL, FALLING and HIT.
 */
package com.lannotro.mandown.model.constant;

public enum PhoneState {
    NORMAL,
    FALLING,
    HIT
}
