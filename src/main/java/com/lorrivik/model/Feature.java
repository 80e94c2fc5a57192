/*
 * Names two feature kinds and carries no further data.
 */
package com.lorrivik.model;

public enum Feature {
    CodesetRecord,
    Probe
}
