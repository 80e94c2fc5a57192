/*
 * Holds the configuration of one plugin: core settings fixed by the constructor, annotation
 * display options set afterwards through setters, and two mutable lists of imported files and
 * data. Every annotation-related field starts at its Java default (null, false or 0) until its
 * setter runs. Callers add to the imported lists through the getters, which return the stored
 * lists themselves.
 */
package com.lorrivik.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PluginInfo {

    private String name;

    private String folder;

    private List<ParametersPage> pages;

    private String pathToRFile;

    private String reportFileName;

    private String description;

    private boolean showSampleAnnotations;

    private boolean showGeneAnnotations;

    private boolean available;

    private boolean requireRLFToBeLoaded;

    /**
     * Stored as passed, with no check; a Version from Version.parseVersion on a string without
     * three dot-separated parts reports isNoVersion true.
     */
    private Version compatibleVersion;

    
    /**
     * Created empty for each instance rather than passed in, so each PluginInfo owns its own list;
     * getImportedFiles hands out this same list for callers to fill.
     */
    private List<File> importedFiles = new LinkedList<File>();
    
    /**
     * Like importedFiles, initialised per instance and never replaced, since no setter exists for
     * it.
     */
    private List<DataInjectionParameters> importedData = new ArrayList<DataInjectionParameters>();
    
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
     * Eleven values are set here; the annotation files, names, key names, covariate minimums and
     * column flags stay unset and must be filled by setters after construction.
     */
    public PluginInfo(final String name, final String description,
                      final String folder, final List<ParametersPage> pages,
                      final String pathToRFile, final String reportFileName,
                      final boolean showSampleAnnotations,
                      final boolean showGeneAnnotations,
                      boolean requireRLFToBeLoaded, Version compatibleVersion,
                      boolean available) {
        super();
        this.showSampleAnnotations = showSampleAnnotations;
        this.showGeneAnnotations = showGeneAnnotations;
        this.description = description;
        this.pathToRFile = pathToRFile;
        this.reportFileName = reportFileName;
        // The pages list is kept by reference, so later changes the caller makes to it show
        // through getPages.
        this.pages = pages;
        this.folder = folder;
        this.name = name;
        this.requireRLFToBeLoaded = requireRLFToBeLoaded;
        this.compatibleVersion = compatibleVersion;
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

    /**
     * Returns 0 until setMinSampleCovariate runs; no range is enforced, so negative values are
     * stored as given.
     */
    public int getMinSampleCovariate() {
        return minSampleCovariate;
    }

    public int getMinGeneCovariate() {
        return minGeneCovariate;
    }
    
    public boolean isRequireRLFToBeLoaded() {
        return requireRLFToBeLoaded;
    }

    public Version getCompatibleVersion() {
        return compatibleVersion;
    }

    public boolean isAvailable() {
        return available;
    }
    
    /**
     * Returns the internal list, not a copy; additions by the caller change this plugin's state
     * directly.
     */
    public List<File> getImportedFiles() {
        return importedFiles;
    }

    public List<DataInjectionParameters> getImportedData() {
        return importedData;
    }

    public void setShowGeneAnnotationTypeColumn(
            boolean showGeneAnnotationTypeColumn) {
        this.showGeneAnnotationTypeColumn = showGeneAnnotationTypeColumn;
    }

    public void setShowGeneCategoricalReferenceColumn(
            boolean showGeneCategoricalReferenceColumn) {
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
     * Any display that relies on toString shows the plugin name; if name was passed as null, this
     * returns null.
     */
    @Override
    public String toString() {
        return name;
    }
}
