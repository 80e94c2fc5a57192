package com.lorrivik.services.expression;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.ExpressionData;

import java.io.IOException;
import java.util.List;

/**
 * Expression data service provides expression data.
 * 
 */
public interface ExpressionDataService {

	/**
	 * Retrieves expression data for lane samples.
	 * 
	 * @param laneSamples lane samples.
	 * 
	 * @return expression data of lane samples.
	 */
	public ExpressionData[][] getExpressionData(final LaneSample... laneSamples);

	/**
	 * Retrieves expression data for lane samples.
	 * 
	 * @param codesetRecords list of codeset records.
	 * @param laneSamples lane samples.
	 * 
	 * @return expression data of lane samples.
	 */
	public ExpressionData[][] getExpressionData(
			List<CodesetRecord> codesetRecords, LaneSample... laneSamples);

	/**
	 * Preloads codeset data for lanes.
	 * 
	 * @param lanes lanes to preload.
	 * @return lanes.
	 */
	public Lane[] preloadCodesetData(Lane... lanes);

	/**
	 * Preloads codeset data for lane samples.
	 * 
	 * @param samples lane samples to preload.
	 * @return lane samples.
	 */
	public LaneSample[] preloadCodesetData(LaneSample... samples);

	/**
	 * Preloads codeset data.
	 * 
	 * @param codesets codesets to preload.
	 *  
	 * @return codesets.
	 */
	public Codeset[] preloadCodesetData(Codeset... codesets);

	/**
	 * Exports samples to csv files.
	 * 
	 * @param directory directory to export.
	 * 
	 * @param laneSamples samples to export. 
	 * @throws IOException if the export fails.
	 */
	public void exportToCSV(String directory, LaneSample... laneSamples) throws IOException;
}
