/*
 * Orders codeset records by trimmed gene name, ignoring case, so " abc" and "ABC" compare equal.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.entity.CodesetRecord;

public class CodesetRecordByGeneNameComparator extends CodesetRecordComparator {

	@Override
	public int compare(CodesetRecord o1, CodesetRecord o2) {
		// order by gene name
		String thisGeneName = o1.getGeneName().trim();
		String thatGeneName = o2.getGeneName().trim();
		return thisGeneName.compareToIgnoreCase(thatGeneName);
	}
}
