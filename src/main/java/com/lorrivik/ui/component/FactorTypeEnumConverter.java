/*
 * Converter for FactorType registered under the name "Column Type", with each constant shown by
 * its toString() in declaration order.
 */
package com.lorrivik.ui.component;

import com.jidesoft.converter.EnumConverter;
import com.lorrivik.model.FactorType;

public class FactorTypeEnumConverter extends EnumConverter {
	private static final String[] NAMES = new String[FactorType.values().length];

	static {
		int i = 0;
		for (FactorType value : FactorType.values()) {
			NAMES[i++] = value.toString();
		}
	}

	public FactorTypeEnumConverter() {
		super("Column Type", FactorType.values(), NAMES);
	}
}
