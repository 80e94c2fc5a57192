package com.lorrivik.services.util;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.CodesetRecord;

import java.util.Comparator;

public abstract class CodesetRecordComparator implements Comparator<CodesetRecord> {


	/*
	 *  Static method to create the appropriate comparator for the given codeset type
	 */
	public static CodesetRecordComparator create(CodesetType codesetType) {
		// A null codesetType throws NullPointerException at the switch, before the default branch
		// is reached.
		switch (codesetType) {

			case GX:
				return new CodesetRecordComparator() {
					@Override
					public int compare(CodesetRecord o1, CodesetRecord o2) {
						// first order by class name, then gene name
						int result = notNull(o1.getCodeClass().getName()).compareTo(notNull(o2.getCodeClass().getName()));
						if (result != 0) {
							return result;
						} else {
							return notNull(o1.getGeneName()).compareTo(notNull(o2.getGeneName()));
						}
					}
				};
			case CNV:
				return new CodesetRecordComparator() {
					@Override
					public int compare(CodesetRecord o1, CodesetRecord o2) {
						// order by class name, then by chromosome, start pos, then by gene name
						int result = notNull(o1.getCodeClass().getName()).compareTo(notNull(o2.getCodeClass().getName()));
						if (result != 0) {
							return result;
						}
						// Chromosome is compared as a string, so "10" sorts before "2".
						result = notNull(o1.getProbe().getChromosome()).compareTo(notNull(o2.getProbe().getChromosome()));
						if (result != 0) {
							return result;
						}
						// Start positions are compared numerically as the tie-breaker inside a
						// chromosome.
						result = (new Integer(o1.getProbe().getStartPos())).compareTo(o2.getProbe().getStartPos());
						if (result != 0) {
							return result;
						}
						// As in the other branches, a null gene name is treated as empty.
						return notNull(o1.getGeneName()).compareTo(notNull(o2.getGeneName()));
					}
				};
			case Protein:
			case GeneProtein:
			case miRNA:
			case miRGE:
			// These types share the code class then gene name ordering used for GX.
			case Other:
				return new CodesetRecordComparator() {
					@Override
					public int compare(CodesetRecord o1, CodesetRecord o2) {
						// order by codeclass, then by gene name
						int result = notNull(o1.getCodeClass().getName()).compareTo(notNull(o2.getCodeClass().getName()));
						if (result != 0) {
							return result;
						} else {
							return notNull(o1.getGeneName()).compareTo(notNull(o2.getGeneName()));
						}
					}
				};
			default:
				throw new IllegalArgumentException("Lane type is not supported yet: " + codesetType);
		}
	}

	/*
	 * Returns an empty string in place of null
	 */
	private static String notNull(String toCheck) {
		// Nulls become "" so they sort ahead of every non-empty name instead of throwing.
		return toCheck != null ? toCheck : "";
	}
}
