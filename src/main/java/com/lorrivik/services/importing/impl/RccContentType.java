/*
 * Selects which RCC section parse reads; ALL reads all five.
 */
package com.lorrivik.services.importing.impl;

public enum RccContentType {

    HEADER_ATTRIBUTES,
    SAMPLE_ATTRIBUTES,
    LANE_ATTRIBUTES,
    CODE_SUMMARY,
    MESSAGES,
    ALL
}
