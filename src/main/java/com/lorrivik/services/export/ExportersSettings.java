/*
 * Property keys the exporters look up for a chosen number locale and cell delimiter.
 */
package com.lorrivik.services.export;

public interface ExportersSettings
{
	public static final String LOCALE_PROPERTY_KEY = "chosenLocale";
	public static final String DELIMITER_PROPERTY_KEY = "chosenDelimiter";  
}
