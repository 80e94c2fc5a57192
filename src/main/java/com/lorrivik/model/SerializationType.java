/*
 * Two serialization formats to choose between: CSV or JSON.
 */
package com.lorrivik.model;

public enum SerializationType {
    CSV, JSON;
}
