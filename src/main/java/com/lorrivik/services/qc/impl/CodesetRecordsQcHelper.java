/*
 * Sorts a codeset's records into control groups in one pass and keeps their order numbers, which
 * QcHelper uses as positions in a lane's count array. The constructor does all the work, so every
 * getter reflects the codeset as it was at construction. Code class names are matched
 * case-insensitively, and which names count depends on whether the codeset is miRGE, multiplexed
 * or neither. Positive controls also keep their control counts, in the same order as their
 * indexes, so the two lists pair up by position.
 */
package com.lorrivik.services.qc.impl;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.CodeClass;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Probe;

import java.util.ArrayList;
import java.util.List;

public class CodesetRecordsQcHelper {

    /**
     * Order numbers of positive control records whose probe name starts with pos_a through pos_e;
     * entry i pairs with entry i of posConcentrations.
     */
    private List<Integer> posControlsIndexes = new ArrayList<>();
    private List<Double> posConcentrations = new ArrayList<>();
    /**
     * Holds the running sum during init and the mean afterwards; with no positive controls the
     * final 0.0 / 0 makes it NaN.
     */
    private double meanPosConcentration = 0.0;
    private List<Integer> negControlsIndexes = new ArrayList<>();
    private List<Integer> negFragmentationControlsIndexes = new ArrayList<>();
    private List<Integer> posFragmentationControlsIndexes = new ArrayList<>();
    private List<Integer> invControlsIndexes = new ArrayList<>();
    /**
     * Order numbers of the pos_a and pos_e probes; each stays 0 when no such probe is found, and a
     * later match overwrites an earlier one.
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
            // Lowercasing lets the checks below use lowercase literals, so "Positive" and
            // "POSITIVE" both match.
            String codeClassName = codeClass.getName().toLowerCase();
            Probe probe = record.getProbe();
            String probeName = probe.getGeneName().toLowerCase();

            boolean posFlag;
            boolean negFlag;
            boolean restrictFlag;
            boolean invFlag;

            // miRGE accepts both plain and numbered positive and negative class names, multiplexed
            // codesets accept only negative1 for negatives, and the rest accept only the plain
            // names.
            if (codeset.getCodesetType() == CodesetType.miRGE) {
                posFlag = "positive1".equals(codeClassName) || "positive".equals(codeClassName);
                negFlag = "negative".equals(codeClassName) || "negative1".equals(codeClassName);
                restrictFlag = "restrictionsite1".equals(codeClassName);
                invFlag = "invariant1".equals(codeClassName);
            } else {
                if (codeset.isMultiplexedFlag()) {
                    posFlag = "positive".equals(codeClassName) || "positive1".equals(codeClassName);
                    negFlag = "negative1".equals(codeClassName);
                    restrictFlag = "restrictionsite1".equals(codeClassName);
                    invFlag = "invariant1".equals(codeClassName);
                } else {
                    posFlag = "positive".equals(codeClassName);
                    negFlag = "negative".equals(codeClassName);
                    restrictFlag = "restrictionsite".equals(codeClassName);
                    invFlag = "invariant".equals(codeClassName);
                }
            }
            //pos
            if (posFlag && ((probeName.startsWith("pos_a")) || (probeName.startsWith("pos_b")) || (probeName.startsWith("pos_c")) || (probeName.startsWith("pos_d")) || (probeName.startsWith("pos_e")))) {
                // Index and count are appended together to keep the two lists aligned; e.g.
                // records 3 and 7 with counts 128 and 32 give indexes [3, 7] and concentrations
                // [128.0, 32.0].
                posControlsIndexes.add(record.getOrderNumber());
                double v = record.getControlCount();
                posConcentrations.add(v);
                meanPosConcentration += v;
                if (probeName.startsWith("pos_a")) {
                    posA = record.getOrderNumber();
                } else if (probeName.startsWith("pos_e")) {
                    posE = record.getOrderNumber();
                }
            }
            //negative
            if (negFlag) {
                negControlsIndexes.add(record.getOrderNumber());
            }
            //fragmentation 
            if (restrictFlag) {
                // Restriction-site records split by the record's positive flag into the two groups
                // whose means form the fragmentation ratio.
                if (record.isPositiveFlag()) {
                    posFragmentationControlsIndexes.add(record.getOrderNumber());
                } else {
                    negFragmentationControlsIndexes.add(record.getOrderNumber());
                }
            }
            //invariant
            if (invFlag) {
                invControlsIndexes.add(record.getOrderNumber());
            }
        }

        // Dividing after the loop averages over every matched positive control, e.g. counts 128,
        // 32 and 8 give 168 / 3 = 56.
        meanPosConcentration /= posConcentrations.size();
    }

    /**
     * The field itself is returned, so a caller's changes to the list show in later QC calls that
     * use this helper.
     */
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
