/*
 * Lists the gender values a legacy record may carry, including Unknown.
 */
package com.lorrivik.model.migration;

/**
 * Represents gender.
 */
public enum Gender {
	Male, Female, Unknown;
}
