package com.lorrivik.services.importing.impl;

/**
 * Controls the behavior of the RccFileParser.
 * <p>
 * HEADER_ATTRIBUTES - only worry about the header attributes.
 * <p>
 * SAMPLE_ATTRIBUTES - only worry about the sample attributes.
 * <p>
 * LANE_ATTRIBUTES - only worry about the lane attributes.
 * <p>
 * CODE_SUMMARY - only worry about the code summary.
 * <p>
 * MESSAGES - only worry about the messages.
 * <p>
 * ALL - read everything.
 * <p>
 */
public enum RccFilePart {
    /**
     * Each value except ALL makes the parser fill only its own section, leaving the other
     * collections empty.
     */
    HEADER_ATTRIBUTES,
    SAMPLE_ATTRIBUTES,
    LANE_ATTRIBUTES,
    CODE_SUMMARY,
    MESSAGES,
    ALL;
}
