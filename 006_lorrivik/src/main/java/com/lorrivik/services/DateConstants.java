package com.lorrivik.services;

import java.text.DateFormat;
import java.util.Locale;

/**
 * This class stores shared Date Formats.
 */
public interface DateConstants {

    /**
     *   Default date format used for export.
     */
    DateFormat DEFAULT_EXPORT_DATE_FORMAT = DateFormat.getDateInstance(DateFormat.DEFAULT, Locale.US);

}
