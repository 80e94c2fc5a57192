package com.lorrivik.services.util;

import com.lorrivik.model.FactorType;
import com.lorrivik.model.entity.Factor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility methods for factors
 *
 */
public class FactorUtil {

	/**
	 * Fill default factor values 
	 * @param factorType
	 * @param values
	 */
	public static void fillDefaultFactorValues(FactorType factorType, Object[] values) {
		if (factorType == FactorType.Boolean) {
			// Boolean factors default to false, while all other types default to null.
			Arrays.fill(values, Boolean.valueOf(false));
		}
		else if (factorType == FactorType.Number) {
			Arrays.fill(values, null);
		}
		else {
			Arrays.fill(values, null);
		}
		 
	}

	
	/**
	 * Converts the text to the factor's type; a Number value that cannot be parsed throws
	 * NumberFormatException.
	 */
	public static Object getCastedFactorValue(FactorType factorType, String value) {
		switch (factorType) {
		case Boolean :
			// Boolean.valueOf is true only for "true", ignoring case; any other text gives false.
			return Boolean.valueOf(value);
		case Number :
			return Double.valueOf(value);
		default:
			return value;
		}
	}
	
	/**
	 * Get all the factors whose default flag matches the given flag
	 * @param factors
	 * @param flag
	 * @return the matching factors
	 */
	public static List<Factor> getFactorsByDefaultFlag(List<Factor> factors,boolean flag) {
		List<Factor> nonDefaultFactors = new ArrayList<Factor>();
		
		for (Factor factor : factors) {
			// With flag false, this returns the non-default factors; with flag true, the default
			// ones.
			if(factor.isDefaultFactor() == flag) nonDefaultFactors.add(factor);
		}
		
		return nonDefaultFactors;
	}
		
}
