/*
 * Holds the metadata and numbers for one gene-expression upload: descriptive strings, column
 * name/type pairs, two flags, a registry of gene ids and named collections of per-gene values.
 * Genes must be registered with addGene before any collection from addGeneData accepts values for
 * them, because every put method checks the shared genes list of the enclosing object. Collections
 * are inner-class instances, so genes added after a collection is created can be used in it at
 * once. Callers get read-only views of the gene list and the collection list.
 */
package com.lorrivik.ui.export.ingenuity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IngenuityUploadData {

    private String projectName;
    private String datasetName;
    private String datasetDescription;
    private String genecolName;
    private String expValName;
    private String expValType;
    private String geneIdType;

    /**
     * These flags change only through their setters; putting p-values or standard deviations into
     * a collection does not set them.
     */
    boolean hasPValues = false;
    boolean hasStdDev = false;

    /**
     * Default name/type pairs for the second and third value columns, kept unless a setter
     * replaces them.
     */
    private String expValName2 = "StDev";
    private String expValType2 = "other";

    private String expValName3 = "P-Value";
    private String expValType3 = "pvalue";

    /**
     * Keeps registration order; contains is a linear scan, so addGene and every put cost time
     * proportional to the number of registered genes.
     */
    private final List<String> genes = new ArrayList<>();
    private final List<IngenuityGeneData> geneData = new ArrayList<>();


    public void addGene(String geneId) {
        // The blank check trims but the stored id does not, so "  " is rejected while " ABC" is
        // kept with its space.
        if (geneId == null || geneId.trim().isEmpty()) {
            throw new IllegalArgumentException("Null gene id.");
        }
        // The duplicate check is exact and case-sensitive, so "abc" and "ABC" are both accepted as
        // separate genes.
        if (genes.contains(geneId)) {
            throw new IllegalArgumentException("Duplicated gene: " + geneId);
        }
        genes.add(geneId);
    }


    /**
     * Adds a new gene data collection, or returns null if one with the same
     * name (ignoring case) already exists.
     */
    public IngenuityGeneData addGeneData(String geneDataName) {
        if (geneDataName == null || geneDataName.trim().isEmpty()) {
            throw new IllegalArgumentException("Null gene data collection name.");
        }
        // Names are compared ignoring case, so adding "Set1" after "set1" returns null and callers
        // must check for it.
        for (IngenuityGeneData dataCollection : geneData) {
            if (dataCollection.getName().equalsIgnoreCase(geneDataName)) {
                return null;
            }
        }
        // Being an inner-class instance, the new collection validates its puts against this
        // object's genes list.
        GeneDataCollection dataCollection = new GeneDataCollection(geneDataName);
        geneData.add(dataCollection);
        return dataCollection;

    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }


    /**
     * @return the datasetName
     */
    public String getDatasetName() {
        return datasetName;
    }

    /**
     * @param datasetName the datasetName to set
     */
    public void setDatasetName(String datasetName) {
        this.datasetName = datasetName;
    }

    /**
     * @return the datasetDescription
     */
    public String getDatasetDescription() {
        return datasetDescription;
    }

    /**
     * @param datasetDescription the datasetDescription to set
     */
    public void setDatasetDescription(String datasetDescription) {
        this.datasetDescription = datasetDescription;
    }

    /**
     * @return the genecolName
     */
    public String getGenecolName() {
        return genecolName;
    }

    /**
     * @param genecolName the genecolName to set
     */
    public void setGenecolName(String genecolName) {
        this.genecolName = genecolName;
    }

    /**
     * @return the expValName
     */
    public String getExpValName() {
        return expValName;
    }

    /**
     * @param expValName the expValName to set
     */
    public void setExpValName(String expValName) {
        this.expValName = expValName;
    }

    /**
     * @return the expValType
     */
    public String getExpValType() {
        return expValType;
    }

    /**
     * @param expValType the expValType to set
     */
    public void setExpValType(String expValType) {
        this.expValType = expValType;
    }

    public String getGeneIdType() {
        return geneIdType;
    }

    public void setGeneIdType(String geneIdType) {
        this.geneIdType = geneIdType;
    }

    /**
     * The view is backed by the live list, so genes added later show through it.
     */
    public List<String> getGenes() {
        return Collections.unmodifiableList(genes);
    }

    public List<IngenuityGeneData> getGeneData() {
        return Collections.unmodifiableList(geneData);
    }

    private class GeneDataCollection implements IngenuityGeneData {

        private final String name;
        /**
         * TreeMap sorts keys by String order, not registration order, so "B2" comes before "a1".
         * values() follows the same key order as genes() because both read this map.
         */
        private final Map<String, Number> data = new TreeMap<>();
        private final Map<String, Number> pValueData = new TreeMap<>();
        private final Map<String, Number> stdDevData = new TreeMap<>();

        private GeneDataCollection(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void putValue(String geneId, Number value) {
            // Only membership is checked, so a null value is stored and a repeated put for the
            // same gene overwrites. A null id fails here with IllegalArgumentException, since
            // addGene never registers null.
            if (!genes.contains(geneId)) {
                throw new IllegalArgumentException("Unknown gene: " + geneId);
            }
            data.put(geneId, value);
        }

        @Override
        public void putPValue(String geneId, Number value) {
            if (!genes.contains(geneId)) {
                throw new IllegalArgumentException("Unknown gene: " + geneId);
            }
            pValueData.put(geneId, value);
        }

        @Override
        public void putStdValue(String geneId, Number value) {
            if (!genes.contains(geneId)) {
                throw new IllegalArgumentException("Unknown gene: " + geneId);
            }
            stdDevData.put(geneId, value);
        }

        @Override
        public Number getValue(String geneId) {
            // Returns null both for a registered gene with no value and for an unknown gene.
            return data.get(geneId);
        }

        @Override
        public Number getPValue(String geneId) {
            return pValueData.get(geneId);
        }

        @Override
        public Number getStdValue(String geneId) {
            return stdDevData.get(geneId);
        }

        @Override
        public Collection genes() {
            // Lists only genes that have a main value; genes holding just a p-value or standard
            // deviation are left out.
            return Collections.unmodifiableSet(data.keySet());
        }

        @Override
        public Collection values() {
            return Collections.unmodifiableCollection(data.values());
        }

        @Override
        public Collection pValues() {
            return Collections.unmodifiableCollection(pValueData.values());
        }

        @Override
        public Collection stdValues() {
            return Collections.unmodifiableCollection(stdDevData.values());
        }
    }

    public String getExpValName2() {
        return expValName2;
    }

    public void setExpValName2(String expValName2) {
        this.expValName2 = expValName2;
    }

    public String getExpValType2() {
        return expValType2;
    }

    public void setExpValType2(String expValType2) {
        this.expValType2 = expValType2;
    }

    public String getExpValName3() {
        return expValName3;
    }

    public void setExpValName3(String expValName3) {
        this.expValName3 = expValName3;
    }

    public String getExpValType3() {
        return expValType3;
    }

    public void setExpValType3(String expValType3) {
        this.expValType3 = expValType3;
    }

    public boolean isHasPValues() {
        return hasPValues;
    }

    public void setHasPValues(boolean hasPValues) {
        this.hasPValues = hasPValues;
    }

    public boolean isHasStdDev() {
        return hasStdDev;
    }

    public void setHasStdDev(boolean hasStdDev) {
        this.hasStdDev = hasStdDev;
    }

}
