/*
 * Gender values, with Unknown for when none is recorded.
 */
package com.lorrivik.model;

public enum Gender {
    Male,
    Female,
    Unknown
}
