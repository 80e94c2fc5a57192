/*
 * Fills the wizard model's sample and gene annotations from the analysis data cube. For the
 * selected plug-in it then resolves the key column for samples and for genes, records that key in
 * the plug-in parameters and in the model, and merges in columns read from the plug-in's
 * annotation files under the R plug-ins directory. Problems are added to the model as warnings,
 * and key-column mismatches found during matching are rethrown as well. The file merge runs only
 * while the model's files-imported flag is false, and the flag is set at the end.
 */
package com.lorrivik.ui.analysis;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.PluginInfo;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.util.AnnotationArrayDoesNotHaveColumnException;
import com.lorrivik.services.util.AnnotationUtil;
import com.lorrivik.services.util.DataCubeDoesNotHaveAnnotation;
import com.lorrivik.services.util.MatrixUtil;
import com.lorrivik.services.util.StringUtil;
import com.lorrivik.ui.analysis.wizzard.AnalysisWizardModel;
import com.lorrivik.ui.analysis.wizzard.AnnotationsImportWarningText;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Imports sample and gene annotations for the selected plug-in and sets the
 * annotation id columns in the plug-in parameters.
 */
public class AnnotationsImportHelper {

    /**
     * The dataset annotations are added to the model on every call, while the file merges below
     * are guarded by the files-imported flag.
     */
    public void importAnnotations(AnalysisWizardModel model) throws ClassNotFoundException, IOException {
	Experiment experiment = model.getExperiment();

	// Uses the cube without external lane samples (extended false), so annotations come only from
	// the experiment's own data.
	DataCube dataCube = AnalysisUtil.getDataCube(model, false);
	
	model.getSampleAnnotations().addAll(AnnotationUtil.prepareNSolverSampleAnnotations(dataCube.getColumnsInfo(), experiment, model.getDataKind()));
	model.getGeneAnnotations().addAll(AnnotationUtil.prepareNSolverGeneAnnotations(dataCube.getRowsInfo(), experiment));

	PluginInfo pluginInfo = model.getPluginInfo();
	/**
	 * Import and assign SAMPLE ANNOTATIONS for location from sample annotation
	 * entry file.
	 */
	String sampleAnnotationName = pluginInfo.getSampleAnnotationName();
	String sampleAnnotationFile = pluginInfo.getSampleAnnotationFile();
	// A file named without a key column name only yields a warning; the key-column block below is
	// then skipped.
	if (StringUtil.isNotEmpty(sampleAnnotationFile) && StringUtil.isNotEmpty(sampleAnnotationName) == false) {
	    model.addWarning(AnnotationsImportWarningText.NO_SAMPLE_KEY_COLUMN_DEFINED);
	}
	if (StringUtil.isNotEmpty(sampleAnnotationFile) && StringUtil.isNotEmpty(sampleAnnotationName)) {
	    // If the requested key is not among the annotations usable as ids, "File Name" is used
	    // instead; the warning is raised only when the plug-in shows sample annotations.
	    if (AnnotationUtil.getAnnotation(AnnotationUtil.getAnnotationToUseAsId(model.getSampleAnnotations()), sampleAnnotationName) == null) {
		if (pluginInfo.isShowSampleAnnotations()) {
		    model.addWarning(AnnotationsImportWarningText.SAMPLE_KEY_COLUMN_DOES_NOT_EXIST_IN_DATASET);
		}
		sampleAnnotationName = "File Name";
	    }
	    // The parameter value is the name with special characters replaced by dots, wrapped in
	    // double quotes.
	    String nameToDots = StringUtil.replaceAllSpecialCharactersAsDot(sampleAnnotationName);
	    model.getPluginParameters().put("sample.annotation.id.column", "\"" + nameToDots + "\"");
	    model.setColumnId(sampleAnnotationName);
	}

	/**
	 * Import and assign GENE ANNOTATIONS for location from gene annotation
	 * entry file.
	 */
	String geneAnnotationName = pluginInfo.getGeneAnnotationName();
	String geneAnnotationFile = pluginInfo.getGeneAnnotationFile();
	if (StringUtil.isNotEmpty(geneAnnotationFile) && StringUtil.isNotEmpty(geneAnnotationName) == false) {
	    model.addWarning(AnnotationsImportWarningText.NO_GENE_KEY_COLUMN_DEFINED);
	}
	if (StringUtil.isNotEmpty(geneAnnotationFile) && StringUtil.isNotEmpty(geneAnnotationName)) {
	    // This is the same fallback as for samples, with "Gene Name" as the default key.
	    if (AnnotationUtil.getAnnotation(AnnotationUtil.getAnnotationToUseAsId(model.getGeneAnnotations()), geneAnnotationName) == null) {
		if (pluginInfo.isShowGeneAnnotations()) {
		    model.addWarning(AnnotationsImportWarningText.GENE_KEY_COLUMN_DOES_NOT_EXIST_IN_DATASET);
		}
		geneAnnotationName = "Gene Name";
	    }
	    String nameToDots = StringUtil.replaceAllSpecialCharactersAsDot(geneAnnotationName);
	    model.getPluginParameters().put("gene.annotation.id.column", "\"" + nameToDots + "\"");
	    model.setRowId(geneAnnotationName);
	}

	File rPluginDirectory = ApplicationInfo.getRPluginsDirectory();
	// Runs whenever a sample file name is non-null and the files were not imported yet; a missing
	// file adds a warning, but parsing is still attempted on that path.
	if (sampleAnnotationFile != null && model.isFilesImported() == false) {
	    File sampleFile = new File(rPluginDirectory, sampleAnnotationFile);
	    if (sampleFile.exists() == false) {
		model.addWarning(AnnotationsImportWarningText.SAMPLE_ANNOTATION_FILE_NOT_FOUND);
	    }
	    // The parsed table is transposed before it is matched against the dataset annotations.
	    Object[][] values = MatrixUtil.transposeMatrix(AnnotationUtil.parseFile(sampleFile));

	    List<DataColumn> externalColumns;
	    try {
		// The chosen key name is passed for both id column arguments.
		externalColumns = AnnotationUtil.matchAnnotationsByIdColumn(model.getSampleAnnotations(), values, sampleAnnotationName, sampleAnnotationName);
	    } catch (AnnotationArrayDoesNotHaveColumnException e) {
		model.addWarning(AnnotationsImportWarningText.SAMPLE_FILE_DOES_NOT_HAVE_KEY_COLUMN);
		throw e;
	    } catch (DataCubeDoesNotHaveAnnotation e) {
		model.addWarning(AnnotationsImportWarningText.SAMPLE_KEY_COLUMN_DOES_NOT_EXIST_IN_DATASET);
		throw e;
	    }
	    // Merges the matched file columns into the model's sample annotations.
	    AnnotationUtil.replaceAllExternalColumnsIfExist(model.getSampleAnnotations(), externalColumns);
	}

	// Gene file handling mirrors the sample branch, using the gene warnings and the gene key name.
	if (geneAnnotationFile != null && model.isFilesImported() == false) {
	    File geneFile = new File(rPluginDirectory, geneAnnotationFile);
	    if (geneFile.exists() == false) {
		model.addWarning(AnnotationsImportWarningText.GENE_ANNOTATION_FILE_NOT_FOUND);
	    }
	    Object[][] values = MatrixUtil.transposeMatrix(AnnotationUtil.parseFile(geneFile));

	    List<DataColumn> externalColumns;
	    try {
		externalColumns = AnnotationUtil.matchAnnotationsByIdColumn(model.getGeneAnnotations(), values, geneAnnotationName, geneAnnotationName);
	    } catch (AnnotationArrayDoesNotHaveColumnException e) {
		model.addWarning(AnnotationsImportWarningText.GENE_FILE_DOES_NOT_HAVE_KEY_COLUMN);
		throw e;
	    } catch (DataCubeDoesNotHaveAnnotation e) {
		model.addWarning(AnnotationsImportWarningText.GENE_KEY_COLUMN_DOES_NOT_EXIST_IN_DATASET);
		throw e;
	    }
	    AnnotationUtil.replaceAllExternalColumnsIfExist(model.getGeneAnnotations(), externalColumns);
	}

	// Set even when neither file is named, so later calls skip both file merges; it is not reached
	// if a match error was rethrown.
	model.setFilesImported(true);
    }

}
