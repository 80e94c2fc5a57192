/*
 * Describes one plugin in two parts. The fixed part comes from the constructor: name, description,
 * folder, parameter pages, R file path, report file name and four flags. The mutable part is
 * annotation settings that setters fill in afterwards. Two lists, of imported files and imported
 * data, start empty for each instance and are handed out directly by their getters, so callers
 * fill them in place and every holder of the same PluginInfo sees the additions. toString yields
 * the plugin name, so string concatenation or any display that calls toString shows the name.
 */
package com.lorrivik.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PluginInfo {
    private final String name;
    private final String folder;
    /**
     * Stored by reference as passed to the constructor, and getPages returns that same list, so
     * changes made through either reference are shared.
     */
    private final List<ParametersPage> pages;
    private final String pathToRFile;
    private final String reportFileName;
    private final String description;
    private final boolean showSampleAnnotations;
    private final boolean showGeneAnnotations;
    private final boolean available;
    private final boolean requireRLFToBeLoaded;

    /**
     * Final and created empty for each instance. No setter replaces them, so the only way to
     * change them is to mutate the lists returned by getImportedFiles and getImportedData.
     */
    private final List<File> importedFiles = new LinkedList<File>();
    private final List<DataInjectionParameters> importedData = new ArrayList<DataInjectionParameters>();

    /**
     * None of the fields from here down come from the constructor, so until their setters run the
     * booleans read false, the strings null and the ints 0.
     */
    private boolean showGeneAnnotationTypeColumn;
    private boolean showGeneCategoricalReferenceColumn;
    private String geneAnnotationFile;
    private String sampleAnnotationFile;

    private String sampleAnnotationName;
    private String geneAnnotationName;
    private int minSampleCovariate;
    private int minGeneCovariate;

    private String keySampleAnnotationName;
    private String keyGeneAnnotationName;

    /**
     * Parameter order differs from field order: description comes second, before folder, and
     * requireRLFToBeLoaded comes before available, so positional calls must follow this signature
     * rather than the field list.
     */
    public PluginInfo(String name, String description, String folder, List<ParametersPage> pages, String pathToRFile, String reportFileName,
                      boolean showSampleAnnotations, boolean showGeneAnnotations, boolean requireRLFToBeLoaded, boolean available) {
        this.showSampleAnnotations = showSampleAnnotations;
        this.showGeneAnnotations = showGeneAnnotations;
        this.description = description;
        this.pathToRFile = pathToRFile;
        this.reportFileName = reportFileName;
        this.pages = pages;
        this.folder = folder;
        this.name = name;
        this.requireRLFToBeLoaded = requireRLFToBeLoaded;
        this.available = available;
    }

    public String getName() {
        return name;
    }

    public String getFolder() {
        return folder;
    }

    public List<ParametersPage> getPages() {
        return pages;
    }

    public String getPathToRFile() {
        return pathToRFile;
    }

    public String getReportFileName() {
        return reportFileName;
    }

    public String getDescription() {
        return description;
    }

    public boolean isShowSampleAnnotations() {
        return showSampleAnnotations;
    }

    public boolean isShowGeneAnnotations() {
        return showGeneAnnotations;
    }

    public boolean isShowGeneAnnotationTypeColumn() {
        return showGeneAnnotationTypeColumn;
    }

    public boolean isShowGeneCategoricalReferenceColumn() {
        return showGeneCategoricalReferenceColumn;
    }

    public String getGeneAnnotationFile() {
        return geneAnnotationFile;
    }

    public String getSampleAnnotationFile() {
        return sampleAnnotationFile;
    }

    public String getSampleAnnotationName() {
        return sampleAnnotationName;
    }

    public String getGeneAnnotationName() {
        return geneAnnotationName;
    }

    public int getMinSampleCovariate() {
        return minSampleCovariate;
    }

    public int getMinGeneCovariate() {
        return minGeneCovariate;
    }

    public boolean isRequireRLFToBeLoaded() {
        return requireRLFToBeLoaded;
    }

    public boolean isAvailable() {
        return available;
    }

    public List<File> getImportedFiles() {
        return importedFiles;
    }

    public List<DataInjectionParameters> getImportedData() {
        return importedData;
    }

    public void setShowGeneAnnotationTypeColumn(boolean showGeneAnnotationTypeColumn) {
        this.showGeneAnnotationTypeColumn = showGeneAnnotationTypeColumn;
    }

    public void setShowGeneCategoricalReferenceColumn(boolean showGeneCategoricalReferenceColumn) {
        this.showGeneCategoricalReferenceColumn = showGeneCategoricalReferenceColumn;
    }

    public void setGeneAnnotationFile(String geneAnnotationFile) {
        this.geneAnnotationFile = geneAnnotationFile;
    }

    public void setSampleAnnotationFile(String sampleAnnotationFile) {
        this.sampleAnnotationFile = sampleAnnotationFile;
    }

    public void setSampleAnnotationName(String sampleAnnotationName) {
        this.sampleAnnotationName = sampleAnnotationName;
    }

    public void setGeneAnnotationName(String geneAnnotationName) {
        this.geneAnnotationName = geneAnnotationName;
    }

    public void setMinSampleCovariate(int minSampleCovariate) {
        this.minSampleCovariate = minSampleCovariate;
    }

    public void setMinGeneCovariate(int minGeneCovariate) {
        this.minGeneCovariate = minGeneCovariate;
    }

    public String getKeySampleAnnotationName() {
        return keySampleAnnotationName;
    }

    public void setKeySampleAnnotationName(String keySampleAnnotationName) {
        this.keySampleAnnotationName = keySampleAnnotationName;
    }

    public String getKeyGeneAnnotationName() {
        return keyGeneAnnotationName;
    }

    public void setKeyGeneAnnotationName(String keyGeneAnnotationName) {
        this.keyGeneAnnotationName = keyGeneAnnotationName;
    }

    /**
     * Returns the name as given, so a plugin built with a null name shows as "null" in string
     * concatenation.
     */
    @Override
    public String toString() {
        return name;
    }
}
