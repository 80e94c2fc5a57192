/*
 * Declares the operation that computes and stores QC results for lanes, using per-codeset QC
 * parameter lists and reporting progress.
 */
package com.lorrivik.services.qc;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.services.ProgressMonitor;

import java.util.List;
import java.util.Map;

public interface QCService {

    void runQc(ProgressMonitor progressMonitor, Map<String, List<QCDetails>> qcParameters, Lane... lanes);

}
