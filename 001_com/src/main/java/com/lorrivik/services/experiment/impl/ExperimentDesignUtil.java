package com.lorrivik.services.experiment.impl;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Gene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>Title : ExperimentDesignUtil</p>
 * <p>Description : Util class computing the metrics related to experiment design. </p>
 *
 */
public class ExperimentDesignUtil {

    /**
     * Method returns the list of genes from the codeset with their codeset records, sorted by gene id.
     * For multiplexed CNV codesets the genes are fetched for each multiplex group individually.
     *
     * @param codeset {@code Codeset} object
     * @return list of {@code Genes} associated with the codeset
     */
    public static List<Gene> getGenesWithCodesetRecords(Codeset codeset) {
        Set<Gene> result = new HashSet<Gene>();
        // A multiplexed CNV codeset keeps its genes under code classes with suffixes "1" to "4".
        // The results for each group are gathered into one set, so a gene object found in more
        // than one group is listed once.
        if (codeset.getCodesetType() == CodesetType.CNV
                && codeset.isMultiplexedFlag()) {
            result.addAll(getGenesWithCodesetRecords(codeset, "1"));
            result.addAll(getGenesWithCodesetRecords(codeset, "2"));
            result.addAll(getGenesWithCodesetRecords(codeset, "3"));
            result.addAll(getGenesWithCodesetRecords(codeset, "4"));
        } else {
            // Every other codeset uses an empty suffix, which matches any code class name with one
            // of the three prefixes. For a non-CNV codeset the helper returns null, and nothing
            // is added.
            List<Gene> found = getGenesWithCodesetRecords(codeset, "");
            if (found != null) {
                result.addAll(found);
            }
        }
        List<Gene> genes = new ArrayList<Gene>();
        genes.addAll(result);
        Collections.sort(genes, new Comparator<Gene>() {
            @Override
            public int compare(Gene o1, Gene o2) {
                // The difference of the ids is cast to int. This is correct only while the ids lie
                // within the int range of each other; a larger gap can overflow and flip the sign
                // of the result.
                return (int) (o1.getId() - o2.getId());
            }
        });
        return genes;
    }

    /**
     * Computes the set of genes for the given CNV codeset which are of the endogenous or housekeeping or invariant type,
     * also has codeset records associated for the given subset
     *
     * @param codeset {@code Codeset} containing the probes
     * @param suffix  Suffix to be applied to the code class names to get the genes from multiplexed codesets
     * @return a {@code List} of {@code Gene} objects, or {@code null} if the codeset is not a CNV codeset
     */
    public static List<Gene> getGenesWithCodesetRecords(Codeset codeset, String suffix) {
        if (codeset.getCodesetType() != CodesetType.CNV) {
            return null;
        }
        List<CodesetRecord> records = codeset.getRecords();
        return getGenesWithCodesetRecords(records, suffix);
    }

    /**
     * Computes the set of genes for the given list of codeset records which are of the endogenous or housekeeping or invariant type,
     * also has codeset records associated for the given subset
     *
     * @param records {@code CodesetRecord} list
     * @param suffix  Suffix to be applied to the code class names to get the genes from multiplexed codesets
     * @return a {@code List} of {@code Gene} objects
     */
    public static List<Gene> getGenesWithCodesetRecords(List<CodesetRecord> records, String suffix) {
        // Prepare the list of genes
        HashMap<String, Gene> genes = new HashMap<String, Gene>();
        for (CodesetRecord codesetRecord : records) {
            // The match ignores case because the class name is lowercased here. A startsWith match
            // with suffix "1" would also accept a name such as "endogenous12".
            String className = codesetRecord.getCodeClass().getName().toLowerCase();
            if (className.startsWith("endogenous" + suffix) || className.startsWith("invariant" + suffix) || className.startsWith("housekeeping" + suffix)) {
                Gene gene = codesetRecord.getProbe().getGene();
                // The key joins the class name and the gene id, for example "endogenous1" with id
                // 42 gives "endogenous142". The same gene under two different classes therefore
                // gets two keys. The gene object found by either key is the same one, and its
                // record list grows with each record added.
                if (genes.containsKey(className + gene.getId())) {
                    // Add the existing codeset records to the gene
                    gene = genes.get(className + gene.getId());
                }
                // The record is added to the gene entity's own list, so calling this again adds
                // the same records again.
                gene.getRecords().add(codesetRecord);
                genes.put(className + gene.getId(), gene);
            }
        }

        ArrayList<Gene> geneList = new ArrayList<Gene>(genes.values());

        return geneList;
    }

    private ExperimentDesignUtil() {

    }
}
