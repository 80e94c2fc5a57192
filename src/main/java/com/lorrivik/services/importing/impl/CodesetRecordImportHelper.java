package com.lorrivik.services.importing.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Probe;

import java.util.Scanner;

public class CodesetRecordImportHelper {

	/**
	 * Splits one "|"-separated sub-record into a Probe, choosing the field layout by the number of
	 * fields; a leading "_" is dropped first. Fields beyond the layout's count are ignored, and a
	 * missing field or a non-numeric position throws.
	 */
	public static Probe parseRecordString(String currentSubRecord, AnalyteType analyteType, String codeClassName) {
		Probe probe = new Probe();

		if (currentSubRecord.startsWith("_")) {
			currentSubRecord = currentSubRecord.substring(1);
		}

		String[] recordArr = currentSubRecord.split("\\|");
		switch (recordArr.length) {
			case 5: {
				// Protein record 5-th
				// P.49216.270|TP|LRG_272t1p49216.1|CCND1|27
				probe.setGeneName(recordArr[0]);
				break;
			}
			case 4: {
				// 4 attributes example:
				// ||IGLC2|NM_004101
				// NC_003071|+|hg19|chr9:5069504-5072244
				if (!ClassCode.RESTRICTION_SITE.getLabel().equalsIgnoreCase(codeClassName)) {

					// For SNV the build comes before the strand; for other types the strand comes
					// first, so "NC_003071|+|hg19|chr9:5069504-5072244" gives strand "+" and build
					// "hg19".
					if (analyteType == AnalyteType.SNV) {
						// NC_003071|hg19|+|chr9:5069504-5072244
						probe.setGenomeBuild(recordArr[1]);
						probe.setGenomeStrand(recordArr[2]);
					} else {
						probe.setGenomeStrand(recordArr[1]);
						probe.setGenomeBuild(recordArr[2]);
					}

					// A location without ":" leaves chromosome and positions unset, while strand
					// and build are still set.
					if (recordArr[3].contains(":")) {
						String[] chromosomeArr = recordArr[3].split(":");

						String chromosomeName = getChromosomeName(chromosomeArr[0]);
						probe.setChromosome(chromosomeName);
						// The positions are parsed only when the location has exactly one ":";
						// "chr9:5069504-5072244" gives start 5069504 and end 5072244. A comma
						// inside a number makes the Integer parse throw.
						if (chromosomeArr.length == 2) {
							String[] positionArr = chromosomeArr[1].split("-");
							probe.setStartPos(new Integer(positionArr[0]));
							probe.setEndPos(new Integer(positionArr[1]));
						}
					}
				}
				probe.setGeneName(recordArr[0]);
				break;
			}
			// Unlike the four-field case, the third field is split on ":" without checking for it,
			// so a value with no ":" becomes the chromosome name.
			case 3: {		 
				// Attributes example:
				//EGFR|hg38|chr7:56,055,785-56,055,808//EGFR|-|hg19
				if (analyteType == AnalyteType.SNV) {
					probe.setGenomeStrand(recordArr[1]);
					probe.setGenomeBuild(recordArr[2]);
				} else if (!ClassCode.RESTRICTION_SITE.getLabel().equalsIgnoreCase(codeClassName)) {
					probe.setGenomeBuild(recordArr[1]);
					String[] chromosomeArr = recordArr[2].split(":");
					String chromosomeName = getChromosomeName(chromosomeArr[0]);
					probe.setChromosome(chromosomeName);
					if (chromosomeArr.length == 2) {
						String[] positionArr = chromosomeArr[1].replace(",", "").split("-");
						probe.setStartPos(new Integer(positionArr[0]));
						probe.setEndPos(new Integer(positionArr[1]));
					}
				}
				probe.setGeneName(recordArr[0]);
				break;
			}
			// One or two fields hold a control or housekeeping name, so only the gene name is set,
			// with any "(n)" count removed for Positive and Negative classes.
			case 2:
			case 1: {
				//Positive
				//Negative
				//Housekeeping
				//Endogenous
				//Housekeeping No Expression
				probe.setGeneName(refineGeneName(codeClassName, recordArr[0]));
			}
		
		}

		return probe;
	}

	/**
	 * Fills the CodesetRecord from the same sub-record format. The gene name is always set, before
	 * the switch, with any control count removed.
	 */
	public static void setAdditionalRecordValues(String currentSubRecord, AnalyteType analyteType, String codeClassName,
			CodesetRecord codesetRecord) {

		if (currentSubRecord.startsWith("_")) {
			currentSubRecord = currentSubRecord.substring(1);
		}

		String[] recordArr = currentSubRecord.split("\\|");
		String geneName = refineGeneName(codeClassName, recordArr[0]);
		codesetRecord.setGeneName(geneName);

		switch (recordArr.length) {
			case 5: {
				// There is no break here, so a five-field record also runs the four-field
				// restriction-site check against field 1.
				if (analyteType == AnalyteType.PROTEIN) {
					codesetRecord.setProteinName(recordArr[0]);
					codesetRecord.setCdName(recordArr[1]);
					codesetRecord.setHugoName(recordArr[2]);
					codesetRecord.setCloneName(recordArr[3]);
					codesetRecord.setCorrectionNumber(recordArr[4]);
				}
			}
			case 4: {
				if (codeClassName.toLowerCase().startsWith(ClassCode.RESTRICTION_SITE.getLabelInLowerCase())) {
					// The flag is true only when the second field, trimmed, is exactly "+".
					codesetRecord.setPositiveFlag("+".equals(recordArr[1].trim()));
				}
				break;
			}
			case 2:
			case 1: {
				//check to see if there are parentheses indicating the number of control spots like: Negative (4)
				if (recordArr[0].indexOf("(") > 0
						&& (codeClassName.toLowerCase().startsWith(ClassCode.POSITIVE.getLabelInLowerCase())
								|| codeClassName.toLowerCase().startsWith(ClassCode.NEGATIVE.getLabelInLowerCase()))) {
					String[] controlCountArr = currentSubRecord.split("\\(");
					if (controlCountArr.length > 1) {
						// "Negative (4)" splits into "Negative " and "4)", and the text before ")"
						// gives the count 4.0; a non-numeric count throws NumberFormatException.
						String strControlCount = controlCountArr[1].split("\\)")[0];
						codesetRecord.setControlCount(new Double(strControlCount));
					}
				}
			}
		}
	}

	/**
	 * Strips out the control count from the gene name if present for example in Negative (4) the
	 * geneName is actually "Negative" since there are 4 control spots.
	 * 
	 * @param codeClassName
	 * @param geneName
	 * @return
	 */
	private static String refineGeneName(String codeClassName, String geneName) {

		String refinedGeneName = geneName;

		//Negative (4) is really class code: Negative and Control Count of 4
		//check to see if there are parentheses indicating the number of control spots like: Negative (4)
		if (geneName.indexOf("(") > 0
				&& (codeClassName.toLowerCase().startsWith(ClassCode.POSITIVE.getLabelInLowerCase())
						|| codeClassName.toLowerCase().startsWith(ClassCode.NEGATIVE.getLabelInLowerCase()))) {
			String[] posCountArr = geneName.split("\\(");
			if (posCountArr.length > 1) {
				// Only the text before the first "(" is kept, so "Negative (4)" becomes "Negative
				// " with its trailing space.
				refinedGeneName = posCountArr[0];
			}
		}

		return refinedGeneName;
	}

	/**
	 * When the Class Code is Positive or Negative, the gene name can also specify
	 * how many spots in the code set are for that probe.
	 * 
	 * @param geneName Name of gene or probe.  The number of probes may be in parentheses e.g. HILKKD (12).
	 * @param codeClassName The class code name e.g. Positive or Negative.
	 * @return The refined name of the positive or negative control.
	 */
	public static String getPosName(String geneName, String codeClassName) {
		int posLeftParen = geneName.indexOf("(");
		String posName = geneName;

		if (posLeftParen > 0
				&& (codeClassName.toLowerCase().startsWith(ClassCode.POSITIVE.getLabelInLowerCase())
						|| codeClassName.toLowerCase().startsWith(ClassCode.NEGATIVE.getLabelInLowerCase()))) {
			// As in refineGeneName, the text before "(" is kept without trimming, so "HILKKD (12)"
			// gives "HILKKD ".
			posName = geneName.substring(0, posLeftParen);
		}
		return posName;
	}

	 /**
	  * Pads a single-digit chromosome number to two digits, e.g. chr4 becomes chr04.
	  * @param chrom The chromosome part of the record.
	  * @return The chromosome name with a two-digit number.
	  **/
    private static String getChromosomeName(String chrom) {
        String chromName = chrom.trim();
        //If there are any ints in the String then get the int value
        Scanner sc = new Scanner(chromName);

        // Only the first run of digits is used; a name with no digits is returned trimmed and
        // otherwise unchanged.
        String intVal = sc.findInLine("[0-9]+");
        if(intVal !=null) {
            Integer valInt = new Integer(intVal);
            if(valInt < 10 && intVal.length() == 1) {
                // A zero goes before the digit, so "chr4" becomes "chr04", "4" becomes "04" and
                // "chr4p" becomes "chr04p"; "chr04" stays.
                chromName = chromName.substring(0, chromName.indexOf(intVal)) + "0" + chromName.substring(chromName.indexOf(intVal));
            }
        }
        return chromName;
    }
}
