/*
 * Static helpers that sort, filter, read, write, convert and merge DataCube objects whose rows and
 * columns carry annotation entities. The File-based readers build a database-backed persister for
 * the annotation classes chosen from the experiment. If that read throws, they retry with the
 * older annotation classes and convert the result to the current classes, then run a fixed
 * sequence of DataCubeTransformer steps. mergeDataCubes finds each merged experiment's cube
 * through its pipeline run records via getPathToDataCube and reads it with readDataCube. It then
 * folds the cubes pairwise through a DataCubeMerger, replaces cells with medians and rewrites
 * columns as annotations of the parent samples. Hibernate sessions opened from ServiceFactory
 * serve the lookups by ID and the pipeline-run query.
 */
package com.lorrivik.services.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lanteno.common.utils.datacube.MatrixString;
import com.lanteno.datacube.impl.LocalDataCubeService;
import com.lanteno.datacube.internal.DataCubePersister;
import com.lanteno.datacube.internal.impl.AnnotationWrapper;
import com.lanteno.datacube.internal.impl.DBLocalDataCubePersister;
import com.lanteno.datacube.internal.impl.Delimiter;
import com.lanteno.datacube.internal.impl.LocalDataCubeToCSVPersister;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.db.DatabasePersistenceConfiguration;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.model.annotation.GeneRow;
import com.lorrivik.model.annotation.LaneSampleColumn;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.annotation.ProbeRow;
import com.lorrivik.model.annotation.RatioColumn;
import com.lorrivik.model.annotation.RecordRow;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.annotation.old.ColumnAnnotationOld;
import com.lorrivik.model.annotation.old.CombineColumnOld;
import com.lorrivik.model.annotation.old.GeneRowOld;
import com.lorrivik.model.annotation.old.LaneSampleColumnOld;
import com.lorrivik.model.annotation.old.NormalizeColumnOld;
import com.lorrivik.model.annotation.old.ProbeRowOld;
import com.lorrivik.model.annotation.old.RatioColumnOld;
import com.lorrivik.model.annotation.old.RecordRowOld;
import com.lorrivik.model.annotation.old.RowAnnotationOld;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.model.entity.pipeline.PipelineAlgorithmRun;
import com.lorrivik.model.entity.pipeline.PipelineRun;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.merging.abstraction.DataCubeMerger;
import com.lorrivik.services.merging.abstraction.Matchable;
import com.lorrivik.services.merging.abstraction.Mergeable;
import com.lorrivik.services.merging.abstraction.MergingParameters;
import com.lorrivik.services.merging.abstraction.MergingParametersImpl;
import com.lorrivik.services.merging.abstraction.Position;
import com.lorrivik.services.merging.impl.ColumnEntityMatcher;
import com.lorrivik.services.merging.impl.LaneSampleColumnEntityMerger;
import com.lorrivik.services.merging.impl.NormalizeColumnEntityMerger;
import com.lorrivik.services.merging.impl.RowEntityMatcher;
import com.lorrivik.services.merging.impl.RowEntityMerger;
import com.lorrivik.services.pipeline.algorithm.ColumnType;
import com.lorrivik.services.pipeline.algorithm.DataCubeAttribute;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.pipeline.algorithm.RowType;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.apache.commons.math3.stat.descriptive.rank.Median;
import org.hibernate.Query;
import org.hibernate.Session;
import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Holds no state, and every member is static. The class-name constants below are the prefixes that
 * decide which rows count as gene rows, both in the control filters and in rebuildDataCubeByGenes.
 */
public class DataCubeService {

	/**
	 * Prefixes of RowAnnotation class names. The control filters lowercase both sides before
	 * startsWith, so "ENDOGENOUS1" also matches there, whereas rebuildDataCubeByGenes compares
	 * against these prefixes case-sensitively.
	 */
	public static final String CLASS_ENDOGENOUS = "Endogenous";
	public static final String CLASS_HOUSEKEEPING = "Housekeeping";
	public static final String CLASS_INVARIANT = "Invariant";

	/**
	 * Sorts the rows of a data cube using the ordering for its codeset type
	 *
	 * @param dataCube A {@code DataCube} to be sorted
	 */
	public static DataCube sortProbeDataCube(DataCube dataCube) {
		// Works on a copy of the row entities, so sorting this list does not reorder the list
		// returned by getEntities.
		List<RowAnnotation> probeList = Lists.newArrayList(dataCube.getRowsInfo().getEntities());
		// Maps each entity to its original row index before sorting, so newOrder[i] can hold the
		// original index of the row that should come i-th. Example: rows [C, A, B] sort to [A, B,
		// C], giving newOrder [1, 2, 0].
		Map<RowAnnotation, Integer> map = Maps.newHashMap();
		for (int i = 0; i < probeList.size(); i++) {
			map.put(probeList.get(i), i);
		}
		int[] newOrder = new int[probeList.size()];
		// The comparator depends on the codeset type stored as a string attribute. Enum.valueOf
		// throws if the attribute is missing or names no CodesetType constant.
		CodesetType codesetType = CodesetType.valueOf((String) dataCube.getAttributes().get(DataCubeAttribute.CODESET_TYPE.toString()));
		Collections.sort(probeList, RowAnnotationComparator.create(codesetType));
		for (int i = 0; i < probeList.size(); i++) {
			newOrder[i] = map.get(probeList.get(i));
		}
		return dataCube.sort(newOrder);
	}

	/**
	 * Sorts the rows of a data cube using the GX codeset ordering
	 *
	 * @param dataCube A {@code DataCube} to be sorted
	 */
	public static DataCube sortProbeDataCubeForMergedExperiment(DataCube dataCube) {
		// Uses the same original-index mapping as sortProbeDataCube, but the ordering is fixed to
		// CodesetType.GX and the CODESET_TYPE attribute is never read.
		List<RowAnnotation> probeList = Lists.newArrayList(dataCube.getRowsInfo().getEntities());
		Map<RowAnnotation, Integer> map = Maps.newHashMap();
		for (int i = 0; i < probeList.size(); i++) {
			map.put(probeList.get(i), i);
		}
		int[] newOrder = new int[probeList.size()];
		Collections.sort(probeList, RowAnnotationComparator.create(CodesetType.GX));
		for (int i = 0; i < probeList.size(); i++) {
			newOrder[i] = map.get(probeList.get(i));
		}
		return dataCube.sort(newOrder);
	}

	/**
	 * Sorts a data cube by Gene names
	 *
	 * @param dataCube A {@code DataCube} to be sorted
	 */
	public static DataCube sortGeneDataCube(DataCube dataCube) {
		// Rows must be GeneRow entities here. The same original-index mapping as in the probe
		// sorts turns the GeneComparator order into the permutation passed to DataCube.sort.
		List<GeneRow> concretGeneList = Lists.newArrayList(dataCube.getRowsInfo().getEntities());
		Map<GeneRow, Integer> map = Maps.newHashMap();
		for (int i = 0; i < concretGeneList.size(); i++) {
			map.put(concretGeneList.get(i), i);
		}
		Collections.sort(concretGeneList, new GeneComparator());
		int[] newOrder = new int[concretGeneList.size()];
		for (int i = 0; i < concretGeneList.size(); i++) {
			newOrder[i] = map.get(concretGeneList.get(i));
		}
		return dataCube.sort(newOrder);
	}

	public static DataCube sortDataCubeUsingRowIndexes(DataCube dataCube, int[] sortedID) {
		// Only the length of sortedID is checked against the row count. The values pass unchanged
		// to DataCube.sort, in the same form the sort methods above build: sortedID[i] is the
		// original index of the row placed i-th.
		if (sortedID.length != dataCube.getRowCount()) {
			throw new IllegalArgumentException("SortedID size != rowCount of dataCube");
		}
		return dataCube.sort(sortedID);
	}

	/**
	 * Clears a DataCube from control genes
	 *
	 * @param dataCube A {@code DataCube} to be cleared
	 */
	public static DataCube getProbeDataCubeWithoutControls(DataCube dataCube) {
		// Collects the primary IDs of rows to keep, not to drop. These are the rows whose
		// lowercased class name starts with endogenous, invariant, housekeeping or protein; any
		// other class, such as positive, is left out.
		ArrayLongList featureIDs = new ArrayLongList();
		List<RowAnnotation> rowAnnotationList = dataCube.getRowsInfo().getEntities();
		for (RowAnnotation rowAnnotation : rowAnnotationList) {
			String className = rowAnnotation.getClassName().toLowerCase();
			if (className.startsWith(CLASS_ENDOGENOUS.toLowerCase()) || className.startsWith(CLASS_INVARIANT.toLowerCase()) || className.startsWith(CLASS_HOUSEKEEPING.toLowerCase()) || className.startsWith("protein")) {
				featureIDs.add(rowAnnotation.getPrimaryId());
			}
		}
		// With no matching row the input cube is returned as is, because
		// getDataCubeFilteredByFeatures would return an empty DataCube for an empty list.
		return featureIDs.size() != 0 ? getDataCubeFilteredByFeatures(dataCube, featureIDs) : dataCube;
	}

	/**
	 * Clears a DataCube from all positive and negative genes
	 *
	 * @param dataCube A {@code DataCube} to be cleared
	 */
	public static DataCube getProbeDataCubeWithoutPosNegControls(DataCube dataCube) {
		ArrayLongList featureIDs = new ArrayLongList();
		List<RowAnnotation> rowAnnotationList = dataCube.getRowsInfo().getEntities();
		for (RowAnnotation rowAnnotation : rowAnnotationList) {
			String className = rowAnnotation.getClassName().toLowerCase();
			// Keeps every row whose lowercased class name starts with neither positive nor
			// negative. Example: "Endogenous" and "Protein" stay, "Positive" and "NEGATIVE" go.
			if (!(className.startsWith("positive") || className.startsWith("negative"))) {
				featureIDs.add(rowAnnotation.getPrimaryId());
			}
		}
		// Unlike the two control filters, a cube with no remaining rows yields a new empty
		// DataCube rather than the input.
		return featureIDs.size() != 0 ? getDataCubeFilteredByFeatures(dataCube, featureIDs) : new DataCube();
	}

	/**
	 * Clears a DataCube from control genes
	 *
	 * @param dataCube A {@code DataCube} to be cleared
	 */
	public static DataCube getGeneDataCubeWithoutControls(DataCube dataCube) {
		// Applies the same rule as getProbeDataCubeWithoutControls to GeneRow entities; with no
		// match the input cube is returned.
		ArrayLongList featureIDs = new ArrayLongList();
		List<GeneRow> rowAnnotationList = dataCube.getRowsInfo().getEntities();
		for (GeneRow rowAnnotation : rowAnnotationList) {
			String className = rowAnnotation.getClassName().toLowerCase();
			if (className.startsWith(CLASS_ENDOGENOUS.toLowerCase()) || className.startsWith(CLASS_INVARIANT.toLowerCase()) || className.startsWith(CLASS_HOUSEKEEPING.toLowerCase()) || className.startsWith("protein")) {
				featureIDs.add(rowAnnotation.getPrimaryId());
			}
		}
		return featureIDs.size() != 0 ? getDataCubeFilteredByFeatures(dataCube, featureIDs) : dataCube;
	}

	/**
	 * Filter the {@code dataCube} by {@code sampleIDs}
	 *
	 * @param dataCube  A {@code DataCube} to be filtered
	 * @param sampleIDs A {@code List} of sample IDs
	 */
	public static DataCube getDataCubeFilteredBySamples(DataCube dataCube, List<Long> sampleIDs) {
		// An empty sample list produces a new empty DataCube, not the input. Otherwise every row
		// is kept and only the listed columns remain.
		if (sampleIDs.size() != 0) {
			List<Long> featureIDs = dataCube.getRowsInfo().getIdColumn();
			// Sorts the caller's list in place, so the caller sees it reordered, and trim receives
			// the column IDs in ascending order.
			Collections.sort(sampleIDs);
			return dataCube.trim(featureIDs, sampleIDs);
		} else {
			return new DataCube();
		}
	}

	/**
	 * Filter the {@code dataCube} by {@code featureIDs}
	 *
	 * @param dataCube   A {@code DataCube} to be filtered
	 * @param featureIDs A {@code List} of feature IDs
	 */
	public static DataCube getDataCubeFilteredByFeatures(DataCube dataCube, List<Long> featureIDs) {
		// Mirrors getDataCubeFilteredBySamples: all columns are kept and only the listed rows
		// remain. An empty list gives a new empty DataCube, and the caller's list is sorted in
		// place.
		if (featureIDs.size() != 0) {
			List<Long> sampleIDs = dataCube.getColumnsInfo().getIdColumn();
			Collections.sort(featureIDs);
			return dataCube.trim(featureIDs, sampleIDs);
		} else {
			return new DataCube();
		}
	}

	public static void saveDataCube(DataCube dataCube, String pathToDataCube) {
		LocalDataCubeService dataCubeService = new LocalDataCubeService();
		// The persistence configuration takes the classes of the first row entity and the first
		// column entity, so the cube needs at least one row and one column. No data source is
		// passed here, unlike the readers.
		DatabasePersistenceConfiguration dbConfig = new DatabasePersistenceConfiguration(dataCube.getRowsInfo().getEntity(0).getClass(), dataCube.getColumnsInfo().getEntity(0).getClass(), null);
		File outDir = FileUtil.getActualFile(pathToDataCube);
		// Creates the output directory and any missing parents before the persister writes into
		// it.
		outDir.mkdirs();
		DataCubePersister persister = dataCubeService.createDBPersister(outDir, dbConfig);
		persister.persist(dataCube);
	}

	public static void saveDataCubeToCSV(DataCube dataCube, List<AnnotationWrapper> rowsAnnotations, List<AnnotationWrapper>
			columnAnnotations, String rowId, String columnId, String pathToSaving) {

		File outDir = FileUtil.getActualFile(pathToSaving);
		outDir.mkdirs();

		LocalDataCubeToCSVPersister persister = new LocalDataCubeToCSVPersister(outDir, Delimiter.COMA, false, true);

		// A null or empty identifier column name falls back to "Name", for rows and columns alike.
		rowId = rowId == null || rowId.isEmpty() ? "Name" : rowId;
		columnId = columnId == null || columnId.isEmpty() ? "Name" : columnId;

		persister.persist(dataCube, rowsAnnotations, columnAnnotations, rowId, columnId);
	}

	/**
	 * Renames the passed columns, replacing special characters with dots, and collects them into a new container. <br />
	 * When a column name is already present in the container, the stored column is removed from the passed list
	 */
	public static DataContainer renameDataColumns(List<DataColumn> annotations) {
		DataContainer identityDataContainer = new IdentityDataContainer();
		List<DataColumn> columnsToDelete = new ArrayList<DataColumn>();
		for (DataColumn annotation : annotations) {
			String name = annotation.getName();
			String changedName = StringUtil.replaceAllSpecialCharactersAsDot(name);
			// The new name is written back into the passed column object, so the caller's columns
			// are renamed even when one is later removed from the list.
			annotation.setName(changedName);
			// quote values that contain commas
			for (int i = 0; i < annotation.getData().size(); i++) {
				Object value = annotation.getData().get(i);
				// Wraps any value whose string form contains a comma in double quotes, e.g. 1,5
				// becomes "1,5". The quoted string replaces the original element whatever its
				// type, and a null element throws on toString.
				if (value.toString().contains(",")) {
					String element = "\"" + value.toString() + "\"";
					annotation.getData().set(i, element);
				}
			}
			// Lookup uses the renamed name; on a clash the column already stored is
			// removed from the passed list, not the new one.
			if (identityDataContainer.getColumn(changedName) == null) {
				identityDataContainer.addColumn(annotation);
			} else {
				columnsToDelete.add(identityDataContainer.getColumn(changedName));
			}
		}

		// Removal waits until the loop ends, because removing from annotations while the for-each
		// iterates it would throw ConcurrentModificationException.
		for (DataColumn dataColumn : columnsToDelete) {
			annotations.remove(dataColumn);

		}

		return identityDataContainer;
	}

	public static DataCube readDataCube(String pathToDataCube) {
		LocalDataCubeService dataCubeService = new LocalDataCubeService();
		// Reads with the persister that LocalDataCubeService chooses for the path. There is no
		// old-format fallback, and none of the DataCubeTransformer steps run by the File-based
		// readers.
		DataCubePersister persister = dataCubeService.createPersister(new File(pathToDataCube));
		DataCube result = persister.readAll();
		return result;
	}

	/**
	 * Reads a data cube with the given annotation classes, falling back to the old annotation classes when reading fails
	 */
	public static DataCube readDataCube(File target, List<Codeset> codesets, Class rowAnnotationClass, Class columnAnnotationClass, Class rowAnnotationClassOld, Class columnAnnotationClassOld) {
		// The first attempt uses the current annotation classes. The private reader returns null
		// when readAll throws a RuntimeException, which triggers a second attempt with the old
		// classes and conversion enabled. If both attempts fail, null is returned.
		DatabasePersistenceConfiguration dbConfig = new DatabasePersistenceConfiguration(rowAnnotationClass, columnAnnotationClass, ServiceFactory.getInstance().getDataSource());

		DataCube result = readDataCube(target, codesets, dbConfig, false);
		if (result == null) {
			dbConfig = new DatabasePersistenceConfiguration(rowAnnotationClassOld, columnAnnotationClassOld, ServiceFactory.getInstance().getDataSource());
			result = readDataCube(target, codesets, dbConfig, true);
		}
		return result;
	}

	public static DataCube transformOldDataCubeToNew(DataCube oldDataCube) {
		// ROW_TYPE must be present. GENE cubes get GeneRow entities built directly; every other
		// row type gets the current class derived from the old class name.
		RowType rowType = RowType.getEnum(oldDataCube.getAttributes().get(DataCubeAttribute.ROW_TYPE.toString()).toString());
		DataContainer rowsInfo = new IdentityDataContainer();
		if (rowType != RowType.GENE) {
			List<RowAnnotationOld> rowAnnotations = oldDataCube.getRowsInfo().getEntities();
			RowAnnotation rowAnnotation = null;
			String rowAnnotationClassOldName = rowAnnotations.get(0).getClass().getName();
			// Derives the current class name by dropping the last three characters and the ".old"
			// package segment, e.g. com.lorrivik.model.annotation.old.ProbeRowOld becomes
			// com.lorrivik.model.annotation.ProbeRow. The first row's class stands for all rows,
			// so the cube needs at least one row.
			String rowAnnotationClassName = rowAnnotationClassOldName.substring(0, rowAnnotationClassOldName.length() - 3).replace(".old", ""); //drop out Old from class name
			List<Probe> probeOldList = new LinkedList<Probe>();
			// Only probe rows load Probe entities, fetched by the cube's row IDs. Other row
			// classes pass a null probe to setAllFields.
			if (rowAnnotationClassName.contains("Probe")) {
				ArrayLongList probeIds = (ArrayLongList) oldDataCube.getRowsInfo().getIdColumn();
				Session session = ServiceFactory.getInstance().openSession();
				try {
					Query query = session.getNamedQuery("findProbesByIds");
					query.setParameterList("ids", probeIds);
					probeOldList.addAll((List<Probe>) query.list());
				} finally {
					session.close();
				}
			}

			for (int i = 0; i < rowAnnotations.size(); i++) {
				RowAnnotationOld rowAnnotationOld = rowAnnotations.get(i);
				Probe probeOld = null;
				// Pairs the i-th old row with the i-th Probe in the list the query returned.
				if (!probeOldList.isEmpty()) {
					probeOld = probeOldList.get(i);
				}
				try {
					rowAnnotation = (RowAnnotation) Class.forName(rowAnnotationClassName).newInstance();
					rowAnnotation.setAllFields(rowAnnotationOld, probeOld);
					rowsInfo.addEntity(rowAnnotation);
				} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		} else {
			rowsInfo = new IdentityDataContainer();
			List<GeneRowOld> rowAnnotations = oldDataCube.getRowsInfo().getEntities();
			for (GeneRowOld geneRowOld : rowAnnotations) {
				GeneRow geneRow = new GeneRow();
				geneRow.setAllFields(geneRowOld);
				rowsInfo.addEntity(geneRow);
			}
			// getClass().toString() yields "class " followed by the qualified name. Any column
			// class whose name contains Combine therefore sets the cube's COLUMN_TYPE to COMBINE.
			if (oldDataCube.getColumnsInfo().getEntity(0).getClass().toString().contains("Combine")) {
				oldDataCube.setAttribute(DataCubeAttribute.COLUMN_TYPE.toString(), ColumnType.COMBINE);
			}
		}

		// The new row container replaces the old one before the columns are converted. Columns use
		// the same class-name derivation as rows, based on the first column's class.
		oldDataCube.setRowsInfo(rowsInfo);
		List<ColumnAnnotationOld> columnsOld = oldDataCube.getColumnsInfo().getEntities();
		DataContainer columnsInfo = new IdentityDataContainer();
		String columnAnnotationClassOldName = columnsOld.get(0).getClass().getName();
		String columnAnnotationClassName = columnAnnotationClassOldName.substring(0, columnAnnotationClassOldName.length() - 3).replace(".old", ""); //drop out Old from class name

		for (ColumnAnnotationOld columnAnnotationOld : columnsOld) {
			try {
				ColumnAnnotation columnAnnotation = (ColumnAnnotation) Class.forName(columnAnnotationClassName).newInstance();
				columnAnnotation.setAllFields(columnAnnotationOld);
				columnsInfo.addEntity(columnAnnotation);
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
		oldDataCube.setColumnsInfo(columnsInfo);

		// old data cubes store the RLF flag as "codesetRlfLoaded" with "1" for true
		((DataCube) oldDataCube).setAttribute(DataCubeAttribute.CODESET_CROSS_RLF.toString(), Boolean.toString(((DataCube) oldDataCube).getAttributes().get("codesetRlfLoaded").equals("1")));
		String multiplexed = Boolean.toString(((DataCube) oldDataCube).getAttributes().get(DataCubeAttribute.CODESET_MULTIPLEXED.toString()).equals("1"));
		((DataCube) oldDataCube).setAttribute(DataCubeAttribute.CODESET_MULTIPLEXED.toString(), multiplexed);

		return oldDataCube;
	}

	private static DataCube readDataCube(File target, List<Codeset> codesets, DatabasePersistenceConfiguration dbConfig, boolean old) {
		DataCubePersister persister = new DBLocalDataCubePersister(target, dbConfig);
		DataCube result;
		try {
			// Any RuntimeException from readAll is printed and turned into null. The public reader
			// takes that null as its signal to retry with the old classes.
			result = persister.readAll();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
		if (old) {
			result = transformOldDataCubeToNew(result);
			// Old normalized columns need their codeset sample pattern ID restored. The lane
			// samples named in the laneSampleId column are loaded, and each one's codeset sample
			// ID is set on the column at the index where its ID appears.
			if (dbConfig.getColumnAnnotationClass().equals(NormalizeColumnOld.class)) {
				Session session = ServiceFactory.getInstance().openSession();

				DataColumn laneSampleId = result.getColumnsInfo().getColumn("laneSampleId");
				ArrayLongList ids = (ArrayLongList) laneSampleId.getData();
				Query query = session.getNamedQuery("findLaneSamplesByIds");
				query.setParameterList("ids", ids);
				List<LaneSample> laneSamples = query.list();
				for (LaneSample laneSample : laneSamples) {
					long id = laneSample.getId();
					// indexOf finds the first column holding this lane sample ID, so only that
					// column is updated.
					int index = ids.indexOf(id);
					NormalizeColumn normalizeColumn = (NormalizeColumn) result.getColumnsInfo().getEntity(index);
					normalizeColumn.setCodesetSamplePatternId(laneSample.getCodesetSample().getId());
				}
				session.close();
			}
		}
		// These DataCubeTransformer steps run in this order for both formats. QC and normalized
		// flags are generated only for cubes read with the current classes.
		DataCubeTransformer.cutClassNameNumber(result);
		DataCubeTransformer.generateGenomicCoordinates(result);

		if (!old) {
			DataCubeTransformer.generateQCAndNormalizedFlags(result);
		}

		DataCubeTransformer.cutCNVProbeName(result);
		DataCubeTransformer.setGeneNamesForProbes(result, codesets);
		DataCubeTransformer.setSampleNames(result);

		// Records whether the cube was read in the old format, as a Boolean attribute keyed by the
		// enum's name().
		result.setAttribute(DataCubeAttribute.DATA_CUBE_OLD.name(), old);

		return result;
	}

	public static DataCube readDataCube(File target, Experiment experiment, ExperimentDataKind experimentDataKind) {
		// Merged experiments supply their merged codesets, others their own codeset. The row and
		// column annotation classes, both current and old, come from the experiment flags and the
		// data kind.
		return readDataCube(target, experiment.isMerged() ? experiment.getMergedCodesets() : experiment.getCodeset(), getRowAnnotationClass(experiment), getColumnAnnotationClass(experimentDataKind), getRowAnnotationOldClass(experiment), getColumnAnnotationOldClass(experimentDataKind));
	}

	private static Class getRowAnnotationClass(Experiment experiment) {
		// Cross-RLF or multiplexed experiments have ProbeRow rows and all others RecordRow rows.
		// getRowAnnotationOldClass applies the same rule to the old classes.
		return experiment.isCrossRLF() || experiment.isMultiplexed() ? ProbeRow.class : RecordRow.class;
	}

	private static Class getColumnAnnotationClass(ExperimentDataKind experimentDataKind) {
		switch (experimentDataKind) {
			case RAW:
				return LaneSampleColumn.class;
			case NORMALIZED:
				return NormalizeColumn.class;
			case COMBINED:
				return CombineColumn.class;
			case RATIO:
				return RatioColumn.class;
			// Kinds other than the four listed map to null, which is then passed as the column
			// class to DatabasePersistenceConfiguration; the same holds in
			// getColumnAnnotationOldClass.
			default:
				return null;
		}
	}

	private static Class getRowAnnotationOldClass(Experiment experiment) {
		return experiment.isCrossRLF() || experiment.isMultiplexed() ? ProbeRowOld.class : RecordRowOld.class;
	}

	private static Class getColumnAnnotationOldClass(ExperimentDataKind experimentDataKind) {
		switch (experimentDataKind) {
			case RAW:
				return LaneSampleColumnOld.class;
			case NORMALIZED:
				return NormalizeColumnOld.class;
			case COMBINED:
				return CombineColumnOld.class;
			case RATIO:
				return RatioColumnOld.class;
			default:
				return null;
		}
	}

	public static float[][] getFloatMatrix(DataCube dataCube, String matrixName) {
		Matrix<Float> matrix = dataCube.getSheet(matrixName);
		// clone copies only the outer array, so each returned row is the same float array
		// getPrimitiveMatrix returned. A ClassCastException follows if the sheet is not a
		// MatrixFloat.
		return (float[][]) ((MatrixFloat) matrix).getPrimitiveMatrix().clone();
	}

	public static String[][] getStringMatrix(DataCube dataCube, String matrixName) {
		Matrix<String> matrix = dataCube.getSheet(matrixName);
		// Makes the same outer-array copy as getFloatMatrix, for a sheet that must be a
		// MatrixString.
		return (String[][]) ((MatrixString) matrix).getPrimitiveMatrix().clone();
	}

	public static void copyAttributes(DataCube referenceDataCube, DataCube actualDataCube) {
		SortedMap<String, Serializable> attributes = referenceDataCube.getAttributes();
		for (String label : attributes.keySet()) {
			Serializable attValue = attributes.get(label);
			// Every value is stored as its toString form, e.g. Boolean true becomes "true", and a
			// null value throws here. Labels the target has but the reference lacks are left in
			// place.
			actualDataCube.setAttribute(label, attValue.toString());
		}
	}

	public static String getPathToDataCube(Experiment experiment, ExperimentDataKind experimentDataKind) {
		// Returns the file path of the first matching algorithm run, or null if none matches. The
		// finally block closes the session in every case.
		Session session = ServiceFactory.getInstance().openSession();
		String pathToDataCube = null;
		try {
			Query query = session.getNamedQuery("findPipelineRuns");
			// The lookup uses the first entry of experiment.getExperiments(), so that list must
			// not be empty.
			experiment = experiment.getExperiments().get(0);
			query.setParameter("experiment", experiment);
			List<PipelineRun> pipelineRuns = query.list();

			// Drops repeated runs as judged by equals, keeping each first occurrence in query
			// order.
			List<PipelineRun> pipelineRunList = new ArrayList<>();
			for (PipelineRun pipelineRun : pipelineRuns) {
				if (!pipelineRunList.contains(pipelineRun)) {
					pipelineRunList.add(pipelineRun);
				}
			}
			for (PipelineRun pipelineRun : pipelineRunList) {
				if (pipelineRun.getPipeline().getCode().equals("PROBE_ANALYSIS")) {
					for (PipelineAlgorithmRun algorithmRun : pipelineRun.getAlgorithms()) {
						if (experimentDataKind == ExperimentDataKind.RAW && algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode().equals("changeDataCubeFromLanesToLaneSamples")
								|| experimentDataKind == ExperimentDataKind.NORMALIZED && algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode().equals("subcodeNormalize")
								|| experimentDataKind == ExperimentDataKind.COMBINED && algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode().equals("probeCombine")
								|| experimentDataKind == ExperimentDataKind.RATIO && algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode().equals("probeRatio")) {
							// This break leaves only the algorithm loop. The null check after the
							// gene branch then stops the run loop, so the earliest run that
							// matches wins.
							pathToDataCube = algorithmRun.getFilePath();
							break;
						}
					}
				}
				// Gene pipelines have no RAW algorithm, so a RAW request can only be met by a
				// PROBE_ANALYSIS run.
				if (pipelineRun.getPipeline().getCode().equals("GENE_ANALYSIS") || pipelineRun.getPipeline().getCode().equals("GENE_RATIO_ANALYSIS")) {
					for (PipelineAlgorithmRun algorithmRun : pipelineRun.getAlgorithms()) {
						if (experimentDataKind == ExperimentDataKind.NORMALIZED && algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode().equals("geneSqueeze")
								|| experimentDataKind == ExperimentDataKind.COMBINED && algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode().equals("geneCombine")
								|| experimentDataKind == ExperimentDataKind.RATIO && algorithmRun.getPipelineAlgorithm().getAlgorithm().getCode().equals("geneRatio")) {
							pathToDataCube = algorithmRun.getFilePath();
							break;
						}
					}
				}
				if (pathToDataCube != null) {
					break;
				}
			}
		} finally {
			session.close();
		}
		return pathToDataCube;
	}

	public static Matrix<Float> getActualMatrix(DataCube dataCube, ExperimentDataKind experimentDataKind) {
		// RAW data lives in the raw-data sheet; every other kind reads the default sheet.
		return experimentDataKind == ExperimentDataKind.RAW ?
				dataCube.getSheet(MatrixName.RAW_DATA_SHEET.getName()) :
				dataCube.getSheet(MatrixName.DEFAULT_SHEET.getName());
	}

	public static DataCube rebuildDataCubeByGenes(DataCube dataCube, ExperimentDataKind experimentDataKind) {
		DataContainer<RowAnnotation> rowAnnotations = dataCube.getRowsInfo();
		String matrixName = experimentDataKind == ExperimentDataKind.RAW ?
				MatrixName.RAW_DATA_SHEET.getName() :
				MatrixName.DEFAULT_SHEET.getName();
		Matrix<Float> matrix = DataCubeService.getActualMatrix(dataCube, experimentDataKind);
		// Works on an outer-array copy of the source values, which this method only reads.
		float[][] initialMatrix = (float[][]) ((MatrixFloat) matrix).getPrimitiveMatrix().clone();
		ArrayLongList geneIDs = new ArrayLongList();
		List<RowAnnotation> rowAnnotationList = new ArrayList<RowAnnotation>();
		for (RowAnnotation rowAnnotation : rowAnnotations.getEntities()) {
			// Keeps the first row seen for each gene ID among rows whose class name starts with
			// Endogenous, Housekeeping or Invariant, compared case-sensitively. That row's
			// annotation becomes the gene row, and gene order follows first appearance.
			if (!geneIDs.contains(rowAnnotation.getGeneId()) && (rowAnnotation.getClassName().startsWith(CLASS_ENDOGENOUS)
					|| rowAnnotation.getClassName().startsWith(CLASS_HOUSEKEEPING) || rowAnnotation.getClassName().startsWith(CLASS_INVARIANT))) {
				geneIDs.add(rowAnnotation.getGeneId());
				rowAnnotationList.add(rowAnnotation);
			}
		}
		// Each cell is the mean over every source row with that gene ID, whatever its class.
		// Example: gene 7 on two rows holding 10 and 20 in a column gives 15. This takes genes ×
		// rows × columns steps.
		float[][] geneMatrix = new float[geneIDs.size()][dataCube.getColumnCount()];
		for (int colNum = 0; colNum < dataCube.getColumnCount(); colNum++) {
			for (int rowNum = 0; rowNum < geneIDs.size(); rowNum++) {
				long geneID = geneIDs.getLong(rowNum);
				float summ = 0f;
				int k = 0;
				for (int rowNum1 = 0; rowNum1 < dataCube.getRowCount(); rowNum1++) {
					RowAnnotation rowAnnotation = rowAnnotations.getEntity(rowNum1);
					if (rowAnnotation.getGeneId() == geneID) {
						summ += initialMatrix[rowNum1][colNum];
						k++;
					}
					// The cell is rewritten after each source row, so its final value is the mean
					// after the last row. Earlier writes before the gene's first row are 0f/0,
					// which is NaN, and get overwritten.
					geneMatrix[rowNum][colNum] = summ / k;
				}
			}
		}
		DataContainer geneRowsInfo = new IdentityDataContainer();
		for (RowAnnotation rowAnnotation : rowAnnotationList) {
			geneRowsInfo.addEntity(rowAnnotation);
		}
		// The gene cube holds a single sheet, named raw-data or default by kind, together with the
		// original column info. Other sheets of the source are not carried over.
		DataCube geneDataCube = new DataCube(Matrix.factory(geneMatrix), matrixName, geneRowsInfo, dataCube.getColumnsInfo());
		DataCubeService.copyAttributes(dataCube, geneDataCube);

		geneDataCube.setRowsDataType(LineDataType.Features);
		geneDataCube.setColumnsDataType(LineDataType.Samples);

		return geneDataCube;
	}

	public static void addAnnotations(DataCube dataCube, List<DataColumn> rowAnnotations, List<DataColumn> columnsAnnotations) {
		DataContainer rowsInfo = dataCube.getRowsInfo();
		DataContainer columnsInfo = dataCube.getColumnsInfo();

		for (DataColumn rowAnnotation : rowAnnotations) {
			String rowAnnotationName = rowAnnotation.getName();
			// A passed column is added only when its name is absent. An existing column with the
			// same name is kept and the passed one ignored; columns follow the same rule below.
			if (rowsInfo.getColumn(rowAnnotationName) == null) {
				rowsInfo.addColumn(rowAnnotation);
			}
		}
		for (DataColumn columnAnnotation : columnsAnnotations) {
			String columnAnnotationName = columnAnnotation.getName();
			if (columnsInfo.getColumn(columnAnnotationName) == null) {
				columnsInfo.addColumn(columnAnnotation);
			}
		}
	}

	public static void renameSheets(DataCube dataCube, Map<String, String> oldToNewNames) {

		//we must use linked hash set for saving order of elements
		Set<String> existedSheets = new LinkedHashSet<>(dataCube.getSheetNames());

		// Captures every matrix before any sheet is added, so the loops below see only the
		// original sheets.
		Map<String, Matrix<Float>> sheets = Maps.newLinkedHashMap();
		for (String existedSheet : existedSheets) {
			sheets.put(existedSheet, dataCube.getSheet(existedSheet));
		}
		for (Map.Entry<String, Matrix<Float>> entry : sheets.entrySet()) {
			// Every existing sheet is looked up in the map. Example: with {A: X}, the matrix of
			// sheet A is added as X, then A is removed because A is not among the new names.
			String newSheetName = oldToNewNames.get(entry.getKey());
			dataCube.addSheet(newSheetName, entry.getValue());
		}

		// Old sheets are removed only after all new ones are added; a name that is also a new
		// sheet name is kept.
		for (String sheetName : existedSheets) {
			if (!oldToNewNames.containsValue(sheetName)) {
				dataCube.removeSheet(sheetName);
			}
		}
	}

	/**
	 * Excludes rows by rowAnnotation className field
	 *
	 * @param dataCube  A {@code DataCube} where we exclude rows
	 * @param classname Values of rowAnnotation className field, that we need to exclude
	 */
	public static DataCube excludeRowsByClassName(DataCube dataCube, String... classname) {
		// Needs a row column named className. Names are matched exactly and case-sensitively.
		DataColumn rowsDataColumn = dataCube.getRowsInfo().getColumn("className");
		List<String> allowedClassnames = Arrays.asList(classname);

		PrimitiveList classnames = rowsDataColumn.getData();
		List<Integer> indexes = new ArrayList<>();
		for (int i = 0; i < classnames.size(); i++) {
			String className = classnames.get(i).toString();
			if (!allowedClassnames.contains(className)) {
				// Collects the indexes of rows whose class name is not among the given names and
				// passes them to trimByIndexes with null for columns. Example: classes
				// [Endogenous, Extended, Housekeeping] with "Extended" given produce indexes [0,
				// 2].
				indexes.add(i);
			}
		}
		return dataCube.trimByIndexes(indexes, null);
	}

	/**
	 * Excludes rows of Extended or/and reserved type
	 *
	 * @param dataCube A {@code DataCube} where we exclude Extended or Reserved rows
	 */
	public static DataCube excludeExtendedAndReservedRows(DataCube dataCube) {
		// Only the exact names "Extended" and "Reserved" are excluded; a class such as "Extended1"
		// is kept.
		return excludeRowsByClassName(dataCube, "Extended", "Reserved");
	}


	/**
	 * Gets normalized samples, which have merged lanes, and merge them <br />
	 *
	 * @param experiment          Experiment whose samples we need to merging
	 * @param experimentDataKind, what data cubes we need to find (raw of normalized)
	 * @return {@code MergedData} that contains intermediate and merged {@code DataCubes}
	 */
	public static MergedData mergeDataCubes(Experiment experiment, ExperimentDataKind experimentDataKind) {
		List<DataCube<AnnotationEntity, AnnotationEntity>> dataCubes = new ArrayList<>();
		List<NormalizedData> normalizedDataList = experiment.getNormalizedDataList();
		List<LaneSample> laneSamples = new ArrayList<>();
		// Lane samples come from the experiment's normalized data and receive treatment groups
		// before merging. They are used at the end to rebuild RAW column annotations.
		for (NormalizedData normalizedData : normalizedDataList) {
			laneSamples.add(normalizedData.getLane());
		}

		LaneUtil.populateLanesWithTreatmentGroups(experiment.getConditions(), laneSamples);

		MergedData mergedData = new MergedData();

		// Reads one cube per merged experiment, in list order. Each cube is located through its
		// pipeline runs and read with the old-format fallback.
		for (Experiment exp : experiment.getMergedExperiments()) {
			String pathToDataCube = getPathToDataCube(exp, experimentDataKind);
			File file = FileUtil.getActualFile(pathToDataCube);
			DataCube initialDataCube = DataCubeService.readDataCube(file, exp, experimentDataKind);
			dataCubes.add(initialDataCube);
		}

		CodesetSamplePattern emptyCodesetSamplePattern = CodesetSamplePatternUtil.createFakeSample();

		Mergeable<AnnotationEntity, MergingParameters> rowEntityMerger = new RowEntityMerger();
		Mergeable<AnnotationEntity, MergingParameters> columnEntityMerger;
		// RAW cubes have lane-sample columns and every other kind normalize columns, so the column
		// merger is chosen to match.
		if (experimentDataKind == ExperimentDataKind.RAW) {
			columnEntityMerger = new LaneSampleColumnEntityMerger(normalizedDataList, emptyCodesetSamplePattern);
		} else {
			columnEntityMerger = new NormalizeColumnEntityMerger(normalizedDataList, emptyCodesetSamplePattern);
		}

		Matchable<AnnotationEntity> rowMathcer = new RowEntityMatcher();
		Matchable<AnnotationEntity> columnMatcher = new ColumnEntityMatcher();

		if (dataCubes.size() == 0) {
			throw new IllegalArgumentException("There are not DataCubes to merge");
		}

		// A single cube is returned as read, without the sample names, medians or column rewrites
		// applied below.
		if (dataCubes.size() == 1) {
			mergedData.setMergedDataCube(dataCubes.get(0));
			return mergedData;
		}

		// The same parameters object goes to every merge. The values it gathers per position are
		// read only after the last merge.
		DataCubeMerger dataCubeMerger = new DataCubeMerger(rowMathcer, columnMatcher, rowEntityMerger, columnEntityMerger);
		MergingParameters parameters = new MergingParametersImpl();
		parameters.setDoScalingEnabled(experiment.isDoScalingEnabled());

		DataCube<AnnotationEntity, AnnotationEntity> tmpDataCube = null;
		// the index advances inside the body, once per merged pair
		for (int i = 0; i < dataCubes.size(); ) {
			// Only the first pass starts from an input cube; afterwards tmpDataCube is the
			// previous merge result. Cubes 0 and 1 give m1, then m1 and cube 2 give m2, and so on,
			// with one IntermediateData recorded per step.
			if (tmpDataCube == null) {
				tmpDataCube = dataCubes.get(i);
			}
			// False only on the first pass, when tmpDataCube is still an unmerged input read from
			// disk.
			boolean useFirstVersion = i >= 1 ? true : false;

			DataCubeService.setSampleNames(tmpDataCube, normalizedDataList, useFirstVersion, experimentDataKind);
			// Columns left without a sample name are dropped from both sides before each merge.
			tmpDataCube = DataCubeService.removeColumnsWithoutSampleName(tmpDataCube);

			i++;
			// i is at most size - 1 here, because the pair ending at the last cube returns below.
			DataCube<AnnotationEntity, AnnotationEntity> dataCube2 = dataCubes.get(i);

			DataCubeService.setSampleNames(dataCube2, normalizedDataList, false, experimentDataKind);
			dataCube2 = DataCubeService.removeColumnsWithoutSampleName(dataCube2);

			DataCube<AnnotationEntity, AnnotationEntity> mergedDataCube = dataCubeMerger.merge(tmpDataCube, dataCube2, parameters);

			IntermediateData intermediateData = new IntermediateData(tmpDataCube, dataCube2, mergedDataCube,
					parameters.getDefaultMergedColumnIdToScaleFactorMap(),
					parameters.getCommonRowPrimaryIDMap(),
					parameters.getCommonColumnPrimaryIDMap(),
					parameters.getDefaultCommonValuesMap());
			mergedData.addIntermediateResults(intermediateData);

			tmpDataCube = mergedDataCube;
			// After the final pair, each cell that has gathered values is replaced by their
			// median. Example: values 2, 9 and 4 give 4, while a position with no values keeps the
			// merged value.
			if (i == dataCubes.size() - 1) {
				Set<String> sheetNames = tmpDataCube.getSheetNames();
				ArrayLongList rowIDs = (ArrayLongList) tmpDataCube.getRowsInfo().getIdColumn();
				ArrayLongList columnIDs = (ArrayLongList) tmpDataCube.getColumnsInfo().getIdColumn();

				for (String sheetName : sheetNames) {
					Matrix<Float> matrix = tmpDataCube.getSheet(sheetName);

					for (int j = 0; j < rowIDs.size(); j++) {
						long rowPrimaryId = rowIDs.get(j);
						for (int k = 0; k < columnIDs.size(); k++) {
							long columnPrimaryId = columnIDs.get(k);
							Position position = new Position(rowPrimaryId, columnPrimaryId);
							List<Float> values = parameters.getValuesInPosition(position, sheetName);
							if (!values.isEmpty()) {
								float medianValue = (float) new Median().evaluate(ArrayUtil.unboxToPrimitive(values, double[].class));
								matrix.setItem(j, k, medianValue);
							}
						}
					}
				}

				// Each column whose ID equals a merged lane sample's ID is replaced by a
				// LaneSampleColumn for the parent lane sample. The new column carries the fake
				// pattern's ID and the parent's treatment group.
				if (experimentDataKind == ExperimentDataKind.RAW) {
					for (LaneSample laneSample : laneSamples) {
						for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples()) {
							int index = columnIDs.indexOf(mergedLaneSample.getId());
							if (index != -1) {
								LaneSampleColumn laneSampleColumn = new LaneSampleColumn(laneSample.getId(), laneSample.getLane().getId(), emptyCodesetSamplePattern.getId(), laneSample.getTreatmentGroup().getId());
								tmpDataCube.getColumnsInfo().setEntityAt(laneSampleColumn, index);
							}
						}
					}
				}

				if (experimentDataKind == ExperimentDataKind.NORMALIZED) {
					for (NormalizedData normalizedDataItem : normalizedDataList) {
						for (NormalizedData mergedNormalizedDataItem : normalizedDataItem.getMergedNormalizedData()) {
							int index = columnIDs.indexOf(mergedNormalizedDataItem.getId());
							if (index != -1) {
								NormalizeColumn normalizeColumn = new NormalizeColumn(normalizedDataItem.getId(), normalizedDataItem.getLane().getLane().getId(), normalizedDataItem.getLane().getId(),
										normalizedDataItem.getLane().getTreatmentGroup().getId(), emptyCodesetSamplePattern.getId());
								int expCount = experiment.getMergedExperiments().size();
								// The merged flag is true only when the parent has one merged item
								// per merged experiment. Example: 3 of 3 gives true, 2 of 3 gives
								// false.
								normalizeColumn.setMergedFlag(normalizedDataItem.getMergedNormalizedData().size() == expCount);
								tmpDataCube.getColumnsInfo().setEntityAt(normalizeColumn, index);
							}
						}
					}
				}

				// Labels the result as a codeset-record cube with lane-sample or normalize
				// columns, non-multiplexed, carrying the experiment's codeset type.
				tmpDataCube.setAttribute(DataCubeAttribute.COLUMN_TYPE.toString(),
						experimentDataKind == ExperimentDataKind.RAW ? ColumnType.LANE_SAMPLE : ColumnType.NORMALIZE);
				tmpDataCube.setAttribute(DataCubeAttribute.ROW_TYPE.toString(), RowType.CODESET_RECORD);
				tmpDataCube.setAttribute(DataCubeAttribute.CODESET_TYPE.toString(), experiment.getCodesetType().toString());
				tmpDataCube.setAttribute(DataCubeAttribute.CODESET_MULTIPLEXED.toString(), "false");

				// Names are set again with merged true, so they match the parent IDs just written
				// into the column annotations.
				setSampleNames(tmpDataCube, normalizedDataList, true, experimentDataKind);
				mergedData.setMergedDataCube(tmpDataCube);
				return mergedData;
			}
		}
		// With two or more cubes the loop returns at its last pair before this point.
		return mergedData;
	}

	/**
	 * Remove columns which don't have a sample name. It's used by the merging functions
	 */
	public static DataCube<AnnotationEntity, AnnotationEntity> removeColumnsWithoutSampleName(DataCube<AnnotationEntity, AnnotationEntity> dataCube) {
		List<Long> colIds = new ArrayList<>();
		for (int i = 0; i < dataCube.getColumnCount(); i++) {
			ColumnAnnotation column = (ColumnAnnotation) dataCube.getColumnsInfo().getEntity(i);
			// Keeps each column whose sample name StringUtil.isNotEmpty accepts. trimByColIds
			// receives their primary IDs in column order.
			if (StringUtil.isNotEmpty(column.getSampleName())) {
				colIds.add(column.getPrimaryId());
			}
		}
		return dataCube.trimByColIds(colIds);
	}

	/**
	 * Sets a sample name to a data cube columns descriptions
	 */
	public static void setSampleNames(DataCube dataCube, List<NormalizedData> normalizedDataList, boolean merged, ExperimentDataKind experimentDataKind) {
		DataContainer columnsInfo = dataCube.getColumnsInfo();
		ArrayLongList ids = (ArrayLongList) columnsInfo.getIdColumn();
		// Each NormalizedData is looked up by ID in the column ID list. Columns without a match
		// keep whatever name they had.
		for (NormalizedData normalizedData : normalizedDataList) {
			// With merged true, the match uses the NormalizedData's own ID, or its lane's ID for
			// RAW. With merged false, it uses the IDs of each of its merged items, which then all
			// receive the parent's sample name.
			if (merged) {
				if (experimentDataKind == ExperimentDataKind.RAW) {
					int index = ids.indexOf(normalizedData.getLane().getId());
					if (index != -1) {
						ColumnAnnotation column = (ColumnAnnotation) columnsInfo.getEntity(index);
						column.setSampleName(normalizedData.getSampleName());
					}
				} else {
					int index = ids.indexOf(normalizedData.getId());
					if (index != -1) {
						ColumnAnnotation column = (ColumnAnnotation) columnsInfo.getEntity(index);
						column.setSampleName(normalizedData.getSampleName());
					}
				}
			} else {
				for (NormalizedData mergedNormalizedData : normalizedData.getMergedNormalizedData()) {
					if (experimentDataKind == ExperimentDataKind.RAW) {
						int index = ids.indexOf(mergedNormalizedData.getLane().getId());
						if (index != -1) {
							ColumnAnnotation column = (ColumnAnnotation) columnsInfo.getEntity(index);
							column.setSampleName(normalizedData.getSampleName());
						}
					} else {
						int index = ids.indexOf(mergedNormalizedData.getId());
						if (index != -1) {
							ColumnAnnotation column = (ColumnAnnotation) columnsInfo.getEntity(index);
							column.setSampleName(normalizedData.getSampleName());
						}
					}
				}
			}
		}
	}
}
