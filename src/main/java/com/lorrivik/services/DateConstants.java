/*
 * Shared date formats: a fixed date-and-time pattern for display, and US-locale medium and short
 * date styles for exports.
 */
package com.lorrivik.services;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public interface DateConstants {

	/**
	 * Abbreviated month with a 24-hour clock; month names follow the default locale.
	 */
	SimpleDateFormat DEFAULT_DATE_WITH_TIME_FORMAT = new SimpleDateFormat("MMM d, yyyy HH:mm");

	DateFormat DEFAULT_EXPORT_DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);

	DateFormat DEFAULT_CSV_EXPORT_DATE_FORMAT = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
}
