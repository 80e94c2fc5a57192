package com.lorrivik.services.experiment.impl;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Gene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Utility-methods for the experiment tool.
 */
class ExperimentDesignUtil {

    /**
     * loads genes and by the specified codeset including endogenous and housekeeping class.
     * It first loads the different class codet records and then links the codeset records with genes.
     * 
     * @param codeset  The codeset to load genes from.
     * @return         List of genes.
     */
    public static List<Gene> getGenesWithCodesetRecords(Codeset codeset) {
        List<Gene> result;
        // Multiplexed CNV codesets hold code classes for positions 1 to 4, and the genes of each
        // position are gathered in that order; any other codeset uses an empty position suffix.
        if (codeset.getCodesetType() == CodesetType.CNV && codeset.isMultiplexedFlag()) {
            result = new ArrayList<Gene>();
            result.addAll(getGenesWithCodesetRecords(codeset, "1"));
            result.addAll(getGenesWithCodesetRecords(codeset, "2"));
            result.addAll(getGenesWithCodesetRecords(codeset, "3"));
            result.addAll(getGenesWithCodesetRecords(codeset, "4"));
        } else {
            // For a codeset that is not CNV the overload below returns null, so this result is
            // null too.
            result = getGenesWithCodesetRecords(codeset, "");
        }

        return result;
    }

    /**
     * loads genes and by the specified codeset including endogenous and housekeeping class.
     * It first loads the different class codet records and then links the codeset records with genes.
     * 
     * @param codeset  The codeset to load genes from.
     * @param pos      The code class position
     * @return         List of genes, or null if the codeset is not a CNV codeset.
     */
    public static List<Gene> getGenesWithCodesetRecords(Codeset codeset, String pos) {
    	// Only CNV codesets are handled; any other type gives null, not an empty list.
    	if (codeset.getCodesetType() != CodesetType.CNV) {
			return null;
		}
        List<CodesetRecord> records = codeset.getRecords();
        return getGenesWithCodesetRecords(records, pos);
    }

    /**
     * loads genes and by the specified codeset records including endogenous and housekeeping class.
     * It links the codeset records with genes.
     * 
     * @param records  The codeset records to load genes from.
     * @param pos      The code class position
     * @return         List of genes.
     */
    public static List<Gene> getGenesWithCodesetRecords(List<CodesetRecord> records, String pos) {
        HashMap<String, Gene> genes = new HashMap<String, Gene>();
        for (CodesetRecord codesetRecord : records) {
            // The class name is lowercased so the prefix checks below match regardless of case.
            String className = codesetRecord.getCodeClass().getName().toLowerCase();

            // With pos "1", "endogenous1" matches but "endogenous2" does not; with an empty pos
            // any endogenous, invariant or housekeeping class matches.
            if (className.startsWith("endogenous" + pos) ||
                className.startsWith("invariant" + pos) ||
                className.startsWith("housekeeping" + pos)) 
            {
                Gene gene = codesetRecord.getProbe().getGene();
                // The key joins the class name and the gene id, so the same gene under two classes
                // becomes two entries, and records of one class collect on a single gene object.
                if(genes.containsKey(className + gene.getId())){
                    gene = genes.get(className + gene.getId());
                }
                // Records are added onto the gene object returned by the probe, so repeated calls
                // add to the same gene's record list.
                gene.getRecords().add(codesetRecord);
                genes.put(className + gene.getId(), gene);
            }
        }

        ArrayList<Gene> geneList = new ArrayList<Gene>(genes.values());
        GeneComparator comparator = new GeneComparator();
        // The map holds no order, so the list is sorted to give a stable result by accession
        // number.
        Collections.sort(geneList, comparator);
        return geneList;
    }
    
    /**
     * Gene comparator is used to compare the accession number of the genes.
     */
    private static class GeneComparator implements Comparator<Gene>{

        public int compare(Gene o1, Gene o2) {
            String number1 = o1.getAccessionNumber();
            String number2 = o2.getAccessionNumber();
            // Accession numbers are compared ignoring case; a null accession number fails here.
            int i = number1.compareToIgnoreCase(number2);
            if (i == 0) {
                // On equal accession numbers the code class name of each gene's first record
                // breaks the tie; every gene in the list has at least one record, since one is
                // added before it is stored.
                String name1 = o1.getRecords().iterator().next().getCodeClass().getName();
                String name2 = o2.getRecords().iterator().next().getCodeClass().getName();
                i = name1.compareToIgnoreCase(name2);
            }
            return i;
        }
    }

    private ExperimentDesignUtil() {
        // hidden constructor
    }

}
