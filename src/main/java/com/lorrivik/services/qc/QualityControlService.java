/*
 * Declares one QC entry point that takes a progress monitor, QC parameters keyed by codeset type,
 * and any number of lanes.
 */
package com.lorrivik.services.qc;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.ProgressMonitor;

import java.util.Map;

public interface QualityControlService {

	void runQc(ProgressMonitor progressMonitor,
	           Map<CodesetType, QCParameter> qcParameters, Lane... lanes);

}
