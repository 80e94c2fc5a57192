/*
 * Lists the value kinds a factor can hold, each with its Java value class; toString gives the
 * display title, not the constant name.
 */
package com.lorrivik.model.migration;

/**
 * Represents a type of factor.
 */
public enum FactorType {
	Number(Double.class, "Numeric"), String(String.class, "Text"), Boolean(Boolean.class, "True/False");

	private final Class<?> type;
	private final String title;

	FactorType(Class<?> type, String title) {
		this.type = type;
		this.title = title;
	}

	public Class<?> getType() {
		return this.type;
	}

	@Override
	public String toString() {
		return title;
	}
}
