package com.amazon.client.metrics;

/**
 * DV: a discrete (string) value, CT: a counter, TI: a timer in milliseconds.
 */
public enum DataPointType {
    DV,
    CT,
    TI
}
