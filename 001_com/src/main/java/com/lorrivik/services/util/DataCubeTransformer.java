/*
 * Post-processes a DataCube's row and column annotations in place. Most methods read the cube's
 * attributes (row type, column type, codeset type, multiplex flag) to decide whether they apply.
 * They then edit the annotation entities, and several rebuild the matching named data column
 * ("className", "genomicCoordinates", "probeName", "qcFlag", "normOrQcFlag") so it mirrors the
 * entities row by row. setSampleNames and setGeneNamesForProbes look up stored lane samples,
 * normalized data or probes by the ids held in the cube. transformAnnotations turns integer-coded
 * columns into enum constants, or for QCFlag columns into booleans, through getEnum and
 * getInstance.
 */
package com.lorrivik.services.util;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.model.annotation.LaneSampleColumn;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.annotation.RatioColumn;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.pipeline.algorithm.ColumnType;
import com.lorrivik.services.pipeline.algorithm.DataCubeAttribute;
import com.lorrivik.services.pipeline.algorithm.RowType;

import java.util.List;

import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayBooleanList;
import org.joda.primitives.list.impl.ArrayObjectList;

/**
 * Holds only static methods and no fields, so each call works solely on the cube or list passed
 * in.
 */
public class DataCubeTransformer {

	//cuts the last symbol from class names of multiplexed codesets,
	//e.g. Housekeeping1 becomes Housekeeping
	public static void cutClassNameNumber(DataCube dataCube){

		// Attribute values are read through toString, so the row type and multiplex flag may be
		// stored as any object whose text parses.
		final RowType rowType = RowType.getEnum(dataCube.getAttributes().get(DataCubeAttribute.ROW_TYPE.toString()).toString());
		boolean nPlex = Boolean.parseBoolean(dataCube.getAttributes().get(DataCubeAttribute.CODESET_MULTIPLEXED.toString()).toString());

		// Gene rows are skipped, and so are codesets not marked as multiplexed.
		if(!rowType.equals(RowType.GENE) && nPlex){

			final List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
			final PrimitiveList<String> data = new ArrayObjectList<>();

			for(final RowAnnotation rowAnnotation: rowAnnotations){

				final String className = rowAnnotation.getClassName();

				// Null or empty class names are not cut, but they are still added below so the
				// column keeps one entry per row.
				if(className != null && !className.isEmpty()){

					final String classNameInLowerCase = className.toLowerCase();

					// The prefix test is case-insensitive, and only the last character is dropped.
					// For example, "Housekeeping1" becomes "Housekeeping", while "Endogenous12"
					// matches "endogenous1" and becomes "Endogenous1".
					if(
						classNameInLowerCase.startsWith("endogenous1") ||
							classNameInLowerCase.startsWith("invariant1") ||
							classNameInLowerCase.startsWith("housekeeping1") ||
							classNameInLowerCase.startsWith("positive1") ||
							classNameInLowerCase.startsWith("negative1") ||
							classNameInLowerCase.startsWith("restrictionsite1")
							){

						final String cutClassName = className.substring(0, className.length() - 1);
						rowAnnotation.setClassName(cutClassName);

					}

				}

				// Every row is appended, cut or not, keeping the new column aligned index by index
				// with the entities.
				data.add(rowAnnotation.getClassName());

			}

			// Replaces the whole column data, so it must cover every row.
			dataCube.getRowsInfo().getColumn("className").setData(data);

		}

	}

	public static void generateGenomicCoordinates(DataCube dataCube) {

		final RowType rowType = RowType.getEnum(dataCube.getAttributes().get(DataCubeAttribute.ROW_TYPE.toString()).toString());
		final PrimitiveList<String> data = new ArrayObjectList<>();
		boolean changed = false;

		if (!rowType.equals(RowType.GENE)) {
			List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();

			for (RowAnnotation rowAnnotation : rowAnnotations) {

				// Rows without a chromosome, or whose calculation returns null, keep their
				// previous coordinates.
				if (rowAnnotation.getChromosome() != null) {
					String genomicCoordinates = ProbeUtil.calculateGenomicCoordinates(rowAnnotation);

					if (genomicCoordinates != null) {
						rowAnnotation.setGenomicCoordinates(genomicCoordinates);
						changed = true;
					}
				}

				data.add(rowAnnotation.getGenomicCoordinates());
			}

			// The column is replaced only when at least one row got new coordinates. Otherwise the
			// collected data is discarded and the column stays as it was.
			if (changed) {
				dataCube.getRowsInfo().getColumn("genomicCoordinates").setData(data);
			}
		}
	}

	public static void generateQCAndNormalizedFlags(DataCube dataCube){

		final ColumnType columnType = ColumnType.getEnum(dataCube.getAttributes().get(DataCubeAttribute.COLUMN_TYPE.toString()).toString());

		//set qc flags on the column entities
		switch (columnType){
			case LANE_SAMPLE:
				List<LaneSampleColumn> laneSampleColumns = dataCube.getColumnsInfo().getEntities();
				for(LaneSampleColumn laneSampleColumn : laneSampleColumns){
					// Any one of the six QC flags being up marks the column as failing QC, which
					// also sets the combined norm-or-QC flag.
					if(
							QCFlag.isFlagUp(laneSampleColumn.getFmDetectionFlag()) ||
									QCFlag.isFlagUp(laneSampleColumn.getFovQCFlag()) ||
									QCFlag.isFlagUp(laneSampleColumn.getFragmentationQCFlag()) ||
									QCFlag.isFlagUp(laneSampleColumn.getInvQCFlag()) ||
									QCFlag.isFlagUp(laneSampleColumn.getPositiveControlQCFlag()) ||
									QCFlag.isFlagUp(laneSampleColumn.getSpotDensityQCFlag())
							) {
						laneSampleColumn.setQcFlag(true);
						laneSampleColumn.setNormOrQcFlag(true);
					}else{
						laneSampleColumn.setQcFlag(false);
						laneSampleColumn.setNormOrQcFlag(false);
					}
				}
				break;
			case NORMALIZE:
				List<NormalizeColumn> normalizeColumns = dataCube.getColumnsInfo().getEntities();
				for(NormalizeColumn normalizeColumn : normalizeColumns){
					if(
							QCFlag.isFlagUp(normalizeColumn.getFmDetectionFlag()) ||
									QCFlag.isFlagUp(normalizeColumn.getFovQCFlag()) ||
									QCFlag.isFlagUp(normalizeColumn.getFragmentationQCFlag()) ||
									QCFlag.isFlagUp(normalizeColumn.getInvQCFlag()) ||
									QCFlag.isFlagUp(normalizeColumn.getPositiveControlQCFlag()) ||
									QCFlag.isFlagUp(normalizeColumn.getSpotDensityQCFlag())
							) {
						normalizeColumn.setQcFlag(true);
						normalizeColumn.setNormOrQcFlag(true);
					}else{
						normalizeColumn.setQcFlag(false);
						// Only normalize columns also consider the normalization flag. For
						// example, all six QC flags down with the norm flag up gives qcFlag false
						// and normOrQcFlag true.
						if(QCFlag.isFlagUp(normalizeColumn.getNormQCFlag())){
							normalizeColumn.setNormOrQcFlag(true);
						}else{
							normalizeColumn.setNormOrQcFlag(false);
						}
					}
				}
				break;
			case COMBINE:
				List<CombineColumn> combineColumns = dataCube.getColumnsInfo().getEntities();
				for(CombineColumn combineColumn : combineColumns){
					// Combine columns rely on a single flag already held in the table instead of
					// the individual QC flags.
					if(
							QCFlag.isFlagUp(combineColumn.getQcFlagInTable())
							) {
						combineColumn.setQcFlag(true);
						combineColumn.setNormOrQcFlag(true);
					}else{
						combineColumn.setQcFlag(false);
						combineColumn.setNormOrQcFlag(false);
					}
				}
				break;
			case RATIO:
				List<RatioColumn> ratioColumns = dataCube.getColumnsInfo().getEntities();
				for(RatioColumn ratioColumn : ratioColumns){
					// Ratio columns use the same single table flag as combine columns.
					if(
							QCFlag.isFlagUp(ratioColumn.getQcFlagInTable())
							) {
						ratioColumn.setQcFlag(true);
						ratioColumn.setNormOrQcFlag(true);
					}else{
						ratioColumn.setQcFlag(false);
						ratioColumn.setNormOrQcFlag(false);
					}
				}
				break;
			// Other column types keep whatever flags their entities already carry; the copy below
			// still runs for them.
			default:
				break;
		}

		//copy all flags data from entities to dataColumns
		List<ColumnAnnotation> columnAnnotations = dataCube.getColumnsInfo().getEntities();
		PrimitiveList<Boolean> qcData = new ArrayObjectList<>();
		PrimitiveList<Boolean> normOrQcData = new ArrayObjectList<>();
		for(ColumnAnnotation columnAnnotation : columnAnnotations){
			qcData.add(columnAnnotation.getQcFlag());
			normOrQcData.add(columnAnnotation.getNormOrQcFlag());
		}
		// The order of values follows the entity order, so entry i belongs to column i.
		dataCube.getColumnsInfo().getColumn("qcFlag").setData(qcData);
		dataCube.getColumnsInfo().getColumn("normOrQcFlag").setData(normOrQcData);

	}

	//fills the sample names of the column entities from the stored lane samples or normalized data
	public static void setSampleNames(DataCube dataCube){

		final ColumnType columnType = ColumnType.getEnum(dataCube.getAttributes().get(DataCubeAttribute.COLUMN_TYPE.toString()).toString());

		switch (columnType){
			case LANE_SAMPLE:
				List<Long> laneSampleIDs = dataCube.getColumnsInfo().getIdColumn();

				// Pairing below is by position: lane sample i is taken to belong to column i, so
				// the lookup must return one result per id in the same order.
				List<LaneSample> laneSamples = LaneSampleUtil.findLaneSampleByIDs(laneSampleIDs);

				List<LaneSampleColumn> laneSampleColumns = dataCube.getColumnsInfo().getEntities();

				for(int i = 0; i < laneSampleColumns.size(); i++){
					LaneSampleColumn laneSampleColumn = laneSampleColumns.get(i);

					laneSampleColumn.setSampleName(laneSamples.get(i).getSampleName());
				}
				break;
			case NORMALIZE:
				List<Long> normalizedDataIDs = dataCube.getColumnsInfo().getIdColumn();

				// The same positional pairing as for lane samples applies to normalized data.
				List<NormalizedData> normalizedDataList = NormalizedDataUtil.findNormalizedDataByIDs(normalizedDataIDs);

				List<NormalizeColumn> normalizeColumns = dataCube.getColumnsInfo().getEntities();

				for(int i = 0; i < normalizeColumns.size(); i++){
					NormalizeColumn normalizeColumn = normalizeColumns.get(i);

					normalizeColumn.setSampleName(normalizedDataList.get(i).getSampleName());
				}
				break;
			default:
				break;
		}

	}

	//for CNV codesets, cuts everything from the first '|' off the probe names
	public static void cutCNVProbeName(DataCube dataCube){

		final CodesetType codesetType = CodesetType.valueOf(dataCube.getAttributes().get(DataCubeAttribute.CODESET_TYPE.toString()).toString());
		final RowType rowType = RowType.getEnum(dataCube.getAttributes().get(DataCubeAttribute.ROW_TYPE.toString()).toString());

		// Only non-gene rows of CNV codesets are changed. For example, a probe name "ABC|x|y"
		// becomes "ABC", and a name without '|' is kept.
		if(rowType != RowType.GENE && codesetType == CodesetType.CNV){

			final List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
			final PrimitiveList<String> data = new ArrayObjectList<>();

			for(final RowAnnotation rowAnnotation: rowAnnotations){

				if(rowAnnotation.getProbeName() != null){
					int index = rowAnnotation.getProbeName().indexOf("|");

					if(index != -1){
						final String probeName = rowAnnotation.getProbeName().substring(0, index);

						rowAnnotation.setProbeName(probeName);
					}
				}

				// Every row is added, changed or not, so the rebuilt column stays aligned with the
				// entities.
				data.add(rowAnnotation.getProbeName());
			}

			dataCube.getRowsInfo().getColumn("probeName").setData(data);

		}

	}

	//updates the geneName column and the row entities with gene names resolved for the given codesets
	public static void setGeneNamesForProbes(DataCube dataCube, List<Codeset> codesets){

		final DataContainer rowsInfo = dataCube.getRowsInfo();

		final RowType rowType = RowType.getEnum(dataCube.getAttributes().get(DataCubeAttribute.ROW_TYPE.toString()).toString());

		if(rowType != RowType.GENE) {

			List<Long> ids;
			// Probe rows carry the probe id as their row id; other non-gene row types hold it in
			// the "probeId" column.
			if(rowType == RowType.PROBE){
				ids = rowsInfo.getIdColumn();
			}else{
				ids = rowsInfo.getColumn("probeId").getData();
			}

			// A null or empty id list leaves gene names untouched.
			if(ids != null && !ids.isEmpty()) {

				List<Probe> probes = ProbeUtil.findProbesByIDs(ids);

				// Sized to the codeset count so toArray fills this array instead of allocating a
				// new one; it is reused for every probe.
				final Codeset[] codesetArray = new Codeset[codesets.size()];

				final DataColumn geneNameColumn = rowsInfo.getColumn("geneName");

				for (final Probe probe : probes) {

					long probeId = probe.getId();

					// indexOf returns the first row holding this id, so if an id repeats, only its
					// first row is updated.
					int probeIndex = ids.indexOf(probeId);
					String geneName = probe.getGeneNameByCodesets(codesets.toArray(codesetArray));

					// Writes straight into the column's data list and the matching row entity,
					// keeping both in step.
					geneNameColumn.getData().set(probeIndex, geneName);

					RowAnnotation rowAnnotation = (RowAnnotation) rowsInfo.getEntity(probeIndex);
					rowAnnotation.setGeneName(geneName);
				}

			}
		}

	}

	public static void transformAnnotations(final List<DataColumn> annotations) {

		for (final DataColumn annotation : annotations) {

			// Any column whose name contains "flag", in any case, goes to the flag branch instead
			// of the enum branch.
			if(!annotation.getName().toLowerCase().contains("flag")){
				//check if annotation has enum reference
				if (annotation.getEnumClass() != null && annotation.getDataClass().equals(Integer.class)) {

					// Only Integer-typed columns with an enum class reach here; each id is swapped
					// for its constant, and -1 becomes null.
					final PrimitiveList data = new ArrayObjectList();

					//trying to parse enum object from list of ids
					for (final Object value : annotation.getData()) {

						data.add(getEnum(value, annotation.getEnumClass()));

					}

					//replacing all data in annotation with parsed data
					annotation.setData(data);

				}
			}else{
				//handle flags
				if (annotation.getEnumClass() != null && annotation.getEnumClass().equals(QCFlag.class)) {

					// QCFlag columns become boolean columns. Flag columns tied to any other enum
					// class are left unchanged.
					final PrimitiveList data = new ArrayBooleanList();

					//trying to parse flag object from value
					for (final Object value : annotation.getData()) {

						// Integer values are decoded, while values of any other class (for example
						// already converted booleans) are copied as they are.
						if(value.getClass().equals(Integer.class)){

							final QCFlag qcFlag = (QCFlag) getEnum(value, annotation.getEnumClass());

							// A null result means the stored value was -1, which counts as a flag
							// that is not up.
							if (qcFlag != null){

								data.add(QCFlag.isFlagUp(qcFlag));

							}else {
								data.add(false);
							}

						}else{
							data.add(value);
						}

					}

					//replacing all data in annotation with parsed data
					annotation.setData(data);

				}
			}
		}

	}

	private static Enum getEnum(Object value, Class<Enum> enumClass){

		// Any value that is not an Integer raises a RuntimeException instead of being skipped.
		if(value.getClass().equals(Integer.class)){

			Integer index = (Integer) value;

			// -1 marks an absent value and yields null rather than a constant.
			if(index != -1){

				return getInstance(index, enumClass);

			}else {
				return null;
			}

		}else{
			throw new RuntimeException(
					"Can't instantiate enum from " + value + " value."
			);

		}

	}

	public static <T extends Enum<T>> T getInstance(final Integer index, final Class<T> enumClass)
	{
		// The index is used as a position in the enum's declaration order, so 0 gives the first
		// constant. Any index outside the range, such as -2, throws
		// ArrayIndexOutOfBoundsException.
		return enumClass.getEnumConstants()[index];
	}

}
