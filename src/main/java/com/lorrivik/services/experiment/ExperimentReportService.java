/*
 * Writes a report for one experiment to the given File.
 */
package com.lorrivik.services.experiment;

import com.lorrivik.model.entity.Experiment;

import java.io.File;

public interface ExperimentReportService {

    void generateReport(Experiment experiment, File reportFile);
}
