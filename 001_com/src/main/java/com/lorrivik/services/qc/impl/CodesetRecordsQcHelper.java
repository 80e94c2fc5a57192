/*
 * Sorts a codeset's records into control groups once, at construction. It keeps each record's
 * order number so QcHelper can use it as an index into a lane's count array. Which code class
 * names count as positive, negative, restriction-site or invariant depends on the codeset type and
 * on multiplexing. Positive controls also keep the log2 of their control count and the mean of
 * those values, and the pos_a and pos_e order numbers are kept apart.
 */
package com.lorrivik.services.qc.impl;

import com.google.common.math.DoubleMath;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.CodeClass;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;

import java.util.ArrayList;
import java.util.List;

public class CodesetRecordsQcHelper {
	private List<Integer> posControlsIndexes = new ArrayList<>();
	/**
	 * Kept in the same order as posControlsIndexes; calculatePositiveControlQC pairs the two lists
	 * by position.
	 */
	private List<Double> posConcentrations = new ArrayList<>();
	private double meanPosConcentration = 0;
	private List<Integer> negControlsIndexes = new ArrayList<>();
	private List<Integer> negFragmentationControlsIndexes = new ArrayList<>();
	private List<Integer> posFragmentationControlsIndexes = new ArrayList<>();
	private List<Integer> invControlsIndexes = new ArrayList<>();
	/**
	 * Order numbers of the pos_a and pos_e probes; each stays 0 if no such probe exists.
	 */
	private int posA = 0;
	private int posE = 0;

	public CodesetRecordsQcHelper(Codeset codeset) {
		init(codeset);
	}

	private void init(Codeset codeset) {
		List<CodesetRecord> records = codeset.getRecords();

		for (CodesetRecord record : records) {
			CodeClass codeClass = record.getCodeClass();
			String codeClassName = codeClass.getName().toLowerCase();
			String probeName = record.getGeneName().toLowerCase();
			boolean posFlag, negFlag, restrictFlag, invFlag;

			// miRGE and multiplexed codesets accept the same names, including the "1"-suffixed
			// classes; other codesets match only the plain names.
			if (codeset.getCodesetType() == CodesetType.miRGE) {
				posFlag = "positive1".equals(codeClassName) || "positive".equals(codeClassName);
				negFlag = "negative".equals(codeClassName) || "negative1".equals(codeClassName);
				restrictFlag = "restrictionsite1".equals(codeClassName);
				invFlag = "invariant1".equals(codeClassName);
			} else {
				if (codeset.isMultiplexedFlag()) {
					posFlag = "positive".equals(codeClassName) || "positive1".equals(codeClassName);
					negFlag = "negative".equals(codeClassName) || "negative1".equals(codeClassName);
					restrictFlag = "restrictionsite1".equals(codeClassName);
					invFlag = "invariant1".equals(codeClassName);
				} else {
					posFlag = "positive".equals(codeClassName);
					negFlag = "negative".equals(codeClassName);
					restrictFlag = "restrictionsite".equals(codeClassName);
					invFlag = "invariant".equals(codeClassName);
				}
			}

			// A positive-class record counts only if its lowercased probe name starts with pos_a
			// through pos_e.
			if (posFlag &&
					(probeName.startsWith("pos_a") || probeName.startsWith("pos_b") || probeName.startsWith("pos_c") ||
							probeName
									.startsWith("pos_d") ||
							probeName.startsWith("pos_e"))) {
				posControlsIndexes.add(record.getOrderNumber());
				// A control count of 8 gives 3.0 here; a count of 0 gives negative infinity.
				double v = DoubleMath.log2(record.getControlCount());
				posConcentrations.add(v);
				meanPosConcentration += v;

				if (probeName.startsWith("pos_a")) {
					posA = record.getOrderNumber();

				} else if (probeName.startsWith("pos_e")) {
					posE = record.getOrderNumber();
				}
			}

			if (negFlag) {
				negControlsIndexes.add(record.getOrderNumber());
			}

			if (restrictFlag) {
				// Restriction-site records are split by their positive flag into the two
				// fragmentation groups.
				if (record.getPositiveFlag()) {
					posFragmentationControlsIndexes.add(record.getOrderNumber());
				} else {
					negFragmentationControlsIndexes.add(record.getOrderNumber());
				}
			}

			if (invFlag) {
				invControlsIndexes.add(record.getOrderNumber());
			}
		}

		// Log2 values 7, 5 and 3 give a mean of 5.0; with no positive controls this is 0/0 and the
		// mean is NaN.
		meanPosConcentration /= posConcentrations.size();
	}

	public List<Integer> getPosControlsIndexes() {
		return posControlsIndexes;
	}

	public List<Double> getPosConcentrations() {
		return posConcentrations;
	}

	public double getMeanPosConcentration() {
		return meanPosConcentration;
	}

	public List<Integer> getNegControlsIndexes() {
		return negControlsIndexes;
	}

	public List<Integer> getNegFragmentationControlsIndexes() {
		return negFragmentationControlsIndexes;
	}

	public List<Integer> getPosFragmentationControlsIndexes() {
		return posFragmentationControlsIndexes;
	}

	public List<Integer> getInvControlsIndexes() {
		return invControlsIndexes;
	}

	public int getPosA() {
		return posA;
	}

	public int getPosE() {
		return posE;
	}
}
