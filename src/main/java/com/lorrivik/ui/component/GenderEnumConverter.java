/*
 * Converter for Gender registered under the name "Gender". Each constant is shown by name(), so
 * labels are exactly the constant names whatever toString() returns.
 */
package com.lorrivik.ui.component;

import com.jidesoft.converter.EnumConverter;
import com.lorrivik.model.Gender;

public class GenderEnumConverter extends EnumConverter {
	private static final String[] NAMES = new String[Gender.values().length];

	static {
		int i = 0;
		for (Gender value : Gender.values()) {
			NAMES[i++] = value.name();
		}
	}

	public GenderEnumConverter() {
		super("Gender", Gender.values(), NAMES);
	}
}
