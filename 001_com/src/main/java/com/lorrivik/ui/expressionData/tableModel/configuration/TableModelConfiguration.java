/*
 * Builds the data for one expression table. The constructor loads or reuses a data cube, drops
 * control rows for ratio data, reads the codeset type and multiplex flag from the cube's
 * attributes, lets the subclass sort it, and adds codeset annotation columns. It then transforms
 * the cube into a DataContainer, using a transform configuration assembled from subclass hooks.
 * For ratio data with all confidence-interval sheets, the interval columns are rebuilt separately
 * and swapped in. Nested classes supply per-sheet column naming, sheet filters, and table
 * configurations that choose scale types and cell renderers. All the work runs in the constructor;
 * the getters only read its results.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.GroupedDataColumn;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.datacube.impl.DataCubeToDataContainerTransformerImpl;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataColumnInfoCustomizer;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lanteno.datacube.internal.impl.transform.TransformCalculationFunction;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.Texts;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.model.annotation.LaneSampleColumn;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.annotation.RatioColumn;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.pipeline.algorithm.DataCubeAttribute;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.ui.component.renderer.Number2DigitsRenderer;
import com.lorrivik.ui.component.renderer.Number4DigitsRenderer;
import com.lorrivik.ui.expressionData.ScaleDataType;
import com.lorrivik.ui.expressionData.renderer.Log10Renderer;
import com.lorrivik.ui.expressionData.renderer.Log2Renderer;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang.ArrayUtils;
import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayLongList;
import org.joda.primitives.list.impl.ArrayObjectList;

/**
 * The abstract hooks below are all called from this constructor, before any subclass field
 * initializers run, so overrides must not depend on subclass instance fields.
 */
public abstract class TableModelConfiguration implements Texts {
	/**
	 * Keys under which the column customizers store per-column attributes. DESCRIPTION stores its
	 * value under the key ANNOTATION.
	 */
	public static final String QC_FLAG = "QC_FLAG";
	public static final String CONDITION_NAME = "CONDITION_NAME";
	public static final String DESCRIPTION = "ANNOTATION";
	public static final String FILE_NAME = "FILE_NAME";
	public static final String SAMPLE_NAME = "SAMPLE_NAME";
	public static final String SAMPLE_ID = "SAMPLE_ID";
	public static final String GROUP_NAME = "GROUP_NAME";
	public static final String LANE_ID = "LANE_ID";
	/**
	 * Attribute set to true on every sub-column of the confidence-interval columns that the
	 * constructor builds separately and swaps in.
	 */
	public static final String MANUALLY_CRATED = "ManuallyCrated";

	/**
	 * Taken from the container; getExperiment returns it and nothing here changes it.
	 */
	private Experiment experiment;
	/**
	 * Matched by substring: "RATIO" selects the ratio path and "GENE" selects gene rather than
	 * probe control removal.
	 */
	private final String dataKind;
	/**
	 * Result of the constructor's transform; null only if the constructor threw.
	 */
	private DataContainer dataContainer;
	/**
	 * Parsed from the CODESET_TYPE attribute of the cube before it is sorted.
	 */
	protected CodesetType codesetType;
	/**
	 * False unless the CODESET_MULTIPLEXED attribute reads "true".
	 */
	private boolean multiplexed;
	/**
	 * Starts as the loaded cube and is replaced by each later step: control removal, then sorting.
	 */
	private DataCube dataCube;
	/**
	 * One entry per annotation column that addAnnotations appends to the rows info, in the order
	 * they were added.
	 */
	protected final List<ColumnConfiguration> annotationColumnConfigurations = new ArrayList<>();
	/**
	 * LinkedHashMap so that getScaleTypes lists the scale types in insertion order: LINEAR, LOG2,
	 * LOG10.
	 */
	private static final LinkedHashMap<ScaleDataType, TableCellRenderer> defaultMap = new LinkedHashMap<>();
	private static final LinkedHashMap<ScaleDataType, TableCellRenderer> ratioCNVMap = new LinkedHashMap<>();
	private static final LinkedHashMap<ScaleDataType, TableCellRenderer> ratioMap = new LinkedHashMap<>();
	/**
	 * Renderers keyed by sheet name rather than by scale type; the ratio configurations return
	 * this map from getMapRenderer.
	 */
	private static final Map<String, TableCellRenderer> ratioCommonMap = new HashMap<>();

	static {
		// These two renderer instances are shared by several entries across the three static maps,
		// and so by every configuration that uses them.
		final Number2DigitsRenderer number2DigitsRenderer = new Number2DigitsRenderer();
		final Log2Renderer log2Renderer = new Log2Renderer();

		defaultMap.put(ScaleDataType.LINEAR, number2DigitsRenderer);
		defaultMap.put(ScaleDataType.LOG2, log2Renderer);
		defaultMap.put(ScaleDataType.LOG10, new Log10Renderer());

		ratioMap.put(ScaleDataType.RATIO, number2DigitsRenderer);
		ratioMap.put(ScaleDataType.FOLD_CHANGE, number2DigitsRenderer);
		ratioMap.put(ScaleDataType.LOG2_RATIO, log2Renderer);

		ratioCNVMap.put(ScaleDataType.RATIO, number2DigitsRenderer);
		ratioCNVMap.put(ScaleDataType.COPY_NUMBER, number2DigitsRenderer);
		ratioCNVMap.put(ScaleDataType.LOG2_RATIO, log2Renderer);

		// Each statistic sheet gets its own four-digit renderer. The DE call sheet gets a plain
		// DefaultTableCellRenderer, so its values are not formatted as numbers.
		ratioCommonMap.put(MatrixName.P_VALUES_LOG2_SHEET.getName(), new Number4DigitsRenderer());
		ratioCommonMap.put(MatrixName.T_STATISTIC_LOG2_SHEET.getName(), new Number4DigitsRenderer());
		ratioCommonMap.put(MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET.getName(), new Number4DigitsRenderer());
		ratioCommonMap.put(MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName(), new Number4DigitsRenderer());
		ratioCommonMap.put(MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName(), new Number4DigitsRenderer());
		ratioCommonMap.put(MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET.getName(), new Number4DigitsRenderer());
		ratioCommonMap.put(MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName(), new Number4DigitsRenderer());
		ratioCommonMap.put(MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName(), new Number4DigitsRenderer());
		ratioCommonMap.put(MatrixName.ERROR_MODEL_DE_CALL_SHEET.getName(), new DefaultTableCellRenderer());
	}

	/**
	 * Sheet names, in the form taken by the hiddenColumnDescription parameter of the table
	 * configurations, for ratio tables.
	 */
	protected static final Set<String> ratioHiddenDescriptions = new HashSet<>();

	static {
		ratioHiddenDescriptions.add(MatrixName.NUMERATOR_AVG_VALUES_SHEET.getName());
		ratioHiddenDescriptions.add(MatrixName.NUMERATOR_STD_DEV_VALUES_SHEET.getName());
		ratioHiddenDescriptions.add(MatrixName.DENOMINATOR_AVG_VALUES_SHEET.getName());
		ratioHiddenDescriptions.add(MatrixName.DENOMINATOR_STD_DEV_VALUES_SHEET.getName());
		ratioHiddenDescriptions.add(MatrixName.P_VALUES_LOG2_SHEET.getName());
		ratioHiddenDescriptions.add(MatrixName.T_STATISTIC_LOG2_SHEET.getName());
		ratioHiddenDescriptions.add(MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET.getName());
		ratioHiddenDescriptions.add(MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName());
		ratioHiddenDescriptions.add(MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName());
		ratioHiddenDescriptions.add(MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET.getName());
		ratioHiddenDescriptions.add(MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName());
		ratioHiddenDescriptions.add(MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName());
		ratioHiddenDescriptions.add(MatrixName.FDR_LOG2_SHEET.getName());
		ratioHiddenDescriptions.add(MatrixName.ERROR_MODEL_DE_CALL_SHEET.getName());
	}


	/**
	 * The combined variant hides only the standard deviation sheet.
	 */
	protected static final Set<String> combinedHiddenDescriptions = new HashSet<>();

	static {
		combinedHiddenDescriptions.add(MatrixName.STD_DEV_SHEET.getName());
	}

	/**
	 * Never filled here; it gives a non-null set for the case where no sheet is hidden.
	 */
	protected static final Set<String> emptyHiddenDescriptions = new HashSet<>();

	/**
	 * Gene variant: hides the standard deviation, copy number call, statistic and
	 * confidence-interval sheets.
	 */
	protected static final Set<String> geneHiddenDescriptions = new HashSet<>();

	static {
		geneHiddenDescriptions.add(MatrixName.STD_DEV_SHEET.getName());
		geneHiddenDescriptions.add(MatrixName.COPY_NUMBER_CALL_SHEET.getName());
		geneHiddenDescriptions.add(MatrixName.P_VALUES_LOG2_SHEET.getName());
		geneHiddenDescriptions.add(MatrixName.T_STATISTIC_LOG2_SHEET.getName());
		geneHiddenDescriptions.add(MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET.getName());
		geneHiddenDescriptions.add(MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName());
		geneHiddenDescriptions.add(MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName());
		geneHiddenDescriptions.add(MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET.getName());
		geneHiddenDescriptions.add(MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName());
		geneHiddenDescriptions.add(MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName());
	}

	/**
	 * Column names rather than sheet names. The average, min, max and CV names cover the values
	 * produced by the calculated fields.
	 */
	protected static final Set<String> hiddenNames = new HashSet<>();
	protected static final Set<String> probeHiddenNames = new HashSet<>();
	protected static final Set<String> geneHiddenNames = new HashSet<>();

	static {
		hiddenNames.add(ColumnNames.SPECIES_NAME.getColumnName());
		hiddenNames.add(ColumnNames.PROBE_NAME_CNV.getColumnName());
		hiddenNames.add(ColumnNames.SEQUENCE.getColumnName());
		hiddenNames.add(ColumnNames.COMMENTS.getColumnName());
		hiddenNames.add(ColumnNames.CLASS_SOURCE.getColumnName());
		hiddenNames.add(ColumnNames.POSITIVE_FLAG.getColumnName());
		hiddenNames.add(ColumnNames.CLASS_ACTIVE.getColumnName());
		hiddenNames.add(ColumnNames.CLASS_PREPARER.getColumnName());
		hiddenNames.add(ColumnNames.CLASS_DATE.getColumnName());

		hiddenNames.add(ColumnNames.AVERAGE_COUNT.getColumnName());
		hiddenNames.add(ColumnNames.MIN_COUNT.getColumnName());
		hiddenNames.add(ColumnNames.MAX_COUNT.getColumnName());
		hiddenNames.add(ColumnNames.CV.getColumnName());

		// Copies the entries present at this point, so probeHiddenNames starts equal to
		// hiddenNames. geneHiddenNames does not include them; it gets only the three entries
		// below.
		probeHiddenNames.addAll(hiddenNames);

		geneHiddenNames.add(ColumnNames.CHROMOSOME.getColumnName());
		geneHiddenNames.add(ColumnNames.NUMBER_OF_PROBES.getColumnName());
		geneHiddenNames.add(ColumnNames.GENOMIC_COORDINATES.getColumnName());
	}

	/**
	 * Starts empty; it is the kind of list the lane-highlight constructors of the raw and
	 * normalized configurations accept.
	 */
	protected List<Long> laneIdsToHighlightColumnsBy = new ArrayLongList();

	public TableModelConfiguration(TableModelDataContainer container) {
		// dataKind must be set before isRatioData is called a few lines below.
		dataKind = container.getDataKind();
		experiment = container.getExperiment();

		// The four annotation-class hooks are passed through so that reading a cube from file can
		// map its rows and columns, with both current and old annotation classes.
		dataCube = getDataCubeWithAnnotations(container.getContainer(), container.getIds(), getRowAnnotationClass(), getColumnAnnotationClass(),
				getRowAnnotationOldClass(), getColumnAnnotationOldClass());

		// Only ratio data loses control rows. A data kind containing "GENE" uses the gene variant;
		// any other kind uses the probe variant.
		if (isRatioData()) {
			if (dataKind.contains("GENE")) {
				dataCube = DataCubeService.getGeneDataCubeWithoutControls(dataCube);
			} else {
				dataCube = DataCubeService.getProbeDataCubeWithoutControls(dataCube);
			}
		}

		// The cube must carry CODESET_TYPE equal to a CodesetType constant name; otherwise valueOf
		// throws and the table is not built. A missing multiplex attribute parses as false.
		codesetType = CodesetType.valueOf((String) dataCube.getAttributes().get(DataCubeAttribute.CODESET_TYPE.toString()));
		multiplexed = Boolean.parseBoolean((String) dataCube.getAttributes().get(DataCubeAttribute.CODESET_MULTIPLEXED.toString()));

		// Sorting runs after control removal and after the attributes are read, so the subclass
		// sorts the final row set.
		dataCube = sortDataCube(dataCube);

		// Annotation columns are appended to the cube's rows info before the cube is transformed,
		// so they are already present when the transform reads the cube.
		addAnnotations(dataCube, container.getContainer().getCodesets());
		// The transform configuration is assembled in order: naming customizer, column filter,
		// subclass columns, sheet unions, then (for non-ratio data only) the four calculated
		// fields.
		DataCubeTransformConfiguration transformConfiguration = new DataCubeTransformConfiguration(getTransformConfiguration());
		transformConfiguration.setDataColumnFilter(getDataColumnFilter());
		addColumns(transformConfiguration);
		addMatrixUnion(transformConfiguration);
		if (!isRatioData()) {
			addCalculatedFields(transformConfiguration);
		}
		// Plain transform for non-ratio data, and for ratio data missing any of the six
		// confidence-interval sheets. Otherwise the interval columns are assembled separately
		// below.
		if (!isRatioData() || !dataCubeContainsAllNeededSheets()) {
			dataContainer = new DataCubeToDataContainerTransformerImpl().transform(dataCube, transformConfiguration);
		} else {
			// The main transform keeps only the plain upper and lower interval sheets. Their
			// columns are then replaced by columns built from each three-sheet set.
			dataContainer = new DataCubeToDataContainerTransformerImpl().transform(
					getDataCubeExceptSheets(dataCube, MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName(),
							MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName(), MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName(),
							MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName()), transformConfiguration);
			// Copied into a new list, because entries are replaced by index and the whole list is
			// set back at the end.
			List<DataColumn> dataColumns = new ArrayList<>(dataContainer.getDataColumns());
			// All three upper sheets name their columns "Upper 95% CI of: <name>", and
			// getDataContainer unites them, so each condition can yield one column spanning the
			// three scales.
			List<DataColumn> additionalDataColumns = getDataContainer(dataCube, MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET.getName(),
					MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName(), MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName())
					.getDataColumns();
			additionalDataColumns.addAll(
					getDataContainer(dataCube, MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET.getName(),
							MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName(),
							MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName())
							.getDataColumns());
			for (DataColumn dataColumn : additionalDataColumns) {
				if (dataColumn instanceof GroupedDataColumn) {
					GroupedDataColumn groupedDataColumn = (GroupedDataColumn) dataColumn;
					// setAttribute is called once per sub-column index, so every sub-column
					// carries the flag, not only the current one.
					for (int i = 0; i < groupedDataColumn.getColumnsCount(); i++) {
						groupedDataColumn.setCurrentColumnIndex(i);
						groupedDataColumn.setAttribute(MANUALLY_CRATED, true);
					}
					// Leaves the grouped column on its first sub-column after the loop.
					groupedDataColumn.setCurrentColumnIndex(0);
				}
				// A match needs the new name to contain the old name and the descriptions to be
				// equal. Only the match with the longest old name is replaced. A column with no
				// match is dropped, not appended.
				int matchIndex = -1;
				for (int i = 0; i < dataColumns.size(); i++) {
					DataColumn dataColumn1 = dataColumns.get(i);
					if (dataColumn.getName().contains(dataColumn1.getName()) && dataColumn.getDescription().equals(dataColumn1.getDescription())
							&& (matchIndex < 0 || dataColumn1.getName().length() > dataColumns.get(matchIndex).getName().length())) {
						matchIndex = i;
					}
				}
				if (matchIndex >= 0) {
					dataColumns.set(matchIndex, dataColumn);
				}
			}
			// The container keeps its row data; only its column list is swapped.
			dataContainer.setDataColumns(dataColumns);

		}

	}

	/**
	 * All six interval sheets must exist; if even one is missing the constructor takes the plain
	 * transform path.
	 */
	private boolean dataCubeContainsAllNeededSheets() {
		return dataCube.getSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET.getName()) != null
				&& dataCube.getSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName()) != null
				&& dataCube.getSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName()) != null
				&& dataCube.getSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET.getName()) != null
				&& dataCube.getSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName()) != null
				&& dataCube.getSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName()) != null;
	}

	/**
	 * Builds a container from only the named sheets that exist. A union is set only when two or
	 * more are present; with a single sheet its columns come out ungrouped.
	 */
	private DataContainer getDataContainer(DataCube dataCube, String... sheetNames) {
		DataCubeTransformConfiguration configuration = new DataCubeTransformConfiguration(getTransformConfiguration());
		DataCube trimmedDataCube = getDataCubeWithSheets(dataCube, sheetNames);
		List<String> filteredSheetNames = new ArrayList<>();
		for (String sheetName : sheetNames) {
			if (trimmedDataCube.getSheet(sheetName) != null) {
				filteredSheetNames.add(sheetName);
			}
		}
		if (filteredSheetNames.size() > 1) {
			configuration.setMatrixUnion(filteredSheetNames);
		}
		return new DataCubeToDataContainerTransformerImpl().transform(trimmedDataCube, configuration);
	}

	/**
	 * Keeps the source's rows and columns info and adds the named sheets that exist, in argument
	 * order; missing names are skipped without error.
	 */
	private DataCube getDataCubeWithSheets(DataCube dataCube, String... sheetNames) {
		DataCube trimmedDataCube = new DataCube<>();
		trimmedDataCube.setRowsInfo(dataCube.getRowsInfo());
		trimmedDataCube.setColumnsInfo(dataCube.getColumnsInfo());
		for (String sheetName : sheetNames) {
			Matrix sheet = dataCube.getSheet(sheetName);
			if (sheet != null) {
				trimmedDataCube.addSheet(sheetName, sheet);
			}
		}
		return trimmedDataCube;
	}

	/**
	 * Copies every sheet whose name is not among sheetNames, compared with equals; names not in
	 * the cube have no effect.
	 */
	private DataCube getDataCubeExceptSheets(DataCube dataCube, String... sheetNames) {
		DataCube trimmedDataCube = new DataCube<>();
		trimmedDataCube.setRowsInfo(dataCube.getRowsInfo());
		trimmedDataCube.setColumnsInfo(dataCube.getColumnsInfo());
		Set<String> allSheets = dataCube.getSheetNames();
		for (String sheetName : allSheets) {
			if (!ArrayUtils.contains(sheetNames, sheetName)) {
				trimmedDataCube.addSheet(sheetName, dataCube.getSheet(sheetName));
			}
		}
		return trimmedDataCube;
	}

	/**
	 * A null list adds nothing. Several codesets give one column per codeset, named "Annotation of
	 * <codeset name>". A single multiplexed codeset gives one "Annotation" column. A single
	 * non-multiplexed codeset, or an empty list, adds nothing.
	 */
	private void addAnnotations(DataCube dataCube, List<Codeset> codesets) {
		if (codesets == null) {
			return;
		}
		DataContainer rowsInfo = dataCube.getRowsInfo();
		// for several codesets
		if (codesets.size() > 1) {
			for (Codeset codeset : codesets) {
				ArrayObjectList<String> list = new ArrayObjectList<>();
				Map<Long, String> map = new HashMap<>();
				// If two records share a probe id, the later record's annotation overwrites the
				// earlier one in the map.
				for (CodesetRecord record : codeset.getRecords()) {
					map.put(record.getProbe().getId(), record.getAnnotation());
				}
				// Rows are matched by the "probeId" column when the rows info has one, otherwise
				// by the row id column. The column is looked up again for each codeset.
				DataColumn probeIdColumn = rowsInfo.getColumn("probeId");
				List<Long> ids = probeIdColumn != null ? probeIdColumn.getData() : rowsInfo.getIdColumn();
				for (long id : ids) {
					// A probe with no record, or with a null annotation, gets an empty string, so
					// each list has one entry per row.
					list.add(map.get(id) == null ? "" : map.get(id));
				}
				String codesetName = codeset.getCodesetName();
				String nameColumn = "Annotation" + " of " + codesetName;
				annotationColumnConfigurations.add(new ColumnConfiguration(nameColumn, nameColumn, ColumnDescription.ANNOTATION.getValue()));
				rowsInfo.addColumn(nameColumn, list);
			}
		}
		// for multiplex
		if (codesets.size() == 1 && codesets.get(0).isMultiplexedFlag()) {
			CodesetSamplePattern pattern = (CodesetSamplePattern) codesets.get(0).getSets().get(0);
			ArrayObjectList<String> list = new ArrayObjectList<>();
			Map<Long, String> map = new HashMap<>();
			for (CodesetRecord record : pattern.getCodesetRecords()) {
				map.put(record.getProbe().getId(), record.getAnnotation());
			}
			ArrayLongList ids = (ArrayLongList) rowsInfo.getIdColumn();
			for (long id : ids) {
				list.add(map.get(id) == null ? "" : map.get(id));
			}
			String nameColumn = "Annotation";
			annotationColumnConfigurations.add(new ColumnConfiguration(nameColumn, nameColumn, ColumnDescription.ANNOTATION.getValue()));
			rowsInfo.addColumn(nameColumn, list);
		}
	}

	/**
	 * Called once by the constructor, after control removal; the returned cube replaces the
	 * current one.
	 */
	protected abstract DataCube sortDataCube(DataCube dataCube);

	private DataCube getDataCubeWithAnnotations(ExperimentDataContainer container, List<Long> ids, Class rowAnnotation, Class columnAnnotation,
	                                            Class rowAnnotationOld, Class columnAnnotationOld) {
		// When the container already holds a probe cube, it is used as is: it is not read from
		// file and not filtered or reordered by ids.
		DataCube dataCube = container.getProbeDataCube();
		if (dataCube == null) {
			// The path comes from the subclass and is resolved to an actual file before reading.
			File target = FileUtil.getActualFile(getDataCubePath(container));
			dataCube = DataCubeService.readDataCube(target, container.getCodesets(), rowAnnotation, columnAnnotation,
					rowAnnotationOld, columnAnnotationOld);
			ArrayLongList temp = new ArrayLongList();
			// The ids are copied into a primitive list for the sample filter. temp is then
			// searched for each requested id.
			temp.addAll(ids);
			dataCube = DataCubeService.getDataCubeFilteredBySamples(dataCube, temp);
			int[] indexes = new int[ids.size()];
			for (int i = 0; i < ids.size(); i++) {
				Long id = ids.get(i);
				// indexes[i] is the position of ids[i] in temp, so the array follows the order of
				// ids. A duplicate id maps to its first position; an id absent from temp gives -1.
				indexes[i] = temp.indexOf(id);
			}
			dataCube = dataCube.sortColumns(indexes);
		}
		return dataCube;
	}

	/**
	 * Prefers the default sheet and falls back to the raw data sheet; returns null if neither
	 * exists.
	 */
	protected Matrix<Float> getActualMatrix(Map<String, Matrix> sheets) {
		if (sheets.get(MatrixName.DEFAULT_SHEET.getName()) != null) {
			return sheets.get(MatrixName.DEFAULT_SHEET.getName());
		} else {
			return sheets.get(MatrixName.RAW_DATA_SHEET.getName());
		}
	}

	/**
	 * Each function works on one row across every column of the actual matrix, and is registered
	 * under a name the transform uses for the calculated column.
	 */
	protected void addCalculatedFields(DataCubeTransformConfiguration transformConfiguration) {
		transformConfiguration.addCalculationFunction("averageCount", new TransformCalculationFunction<Float>() {
			@Override
			public Float calculate(int rowIndex, Map<String, Matrix> sheets) {
				Matrix<Float> matrix = getActualMatrix(sheets);
				return ExperimentUtil.getAverage(ArrayUtils.toPrimitive(matrix.getRowSlice(rowIndex)));
			}
		});
		transformConfiguration.addCalculationFunction("minCount", new TransformCalculationFunction<Float>() {
			@Override
			public Float calculate(int rowIndex, Map<String, Matrix> sheets) {
				Matrix<Float> matrix = getActualMatrix(sheets);
				float min = ExperimentUtil.getMin(ArrayUtils.toPrimitive(matrix.getRowSlice(rowIndex)));
				// A minimum equal to Float.MAX_VALUE is shown as NaN rather than as that number.
				return min == Float.MAX_VALUE ? Float.NaN : min;
			}
		});
		transformConfiguration.addCalculationFunction("maxCount", new TransformCalculationFunction<Float>() {
			@Override
			public Float calculate(int rowIndex, Map<String, Matrix> sheets) {
				Matrix<Float> matrix = getActualMatrix(sheets);
				float max = ExperimentUtil.getMax(ArrayUtils.toPrimitive(matrix.getRowSlice(rowIndex)));
				// Likewise, a maximum equal to Float.MIN_VALUE is shown as NaN.
				return max == Float.MIN_VALUE ? Float.NaN : max;
			}
		});
		transformConfiguration.addCalculationFunction("cv", new TransformCalculationFunction<Float>() {
			@Override
			public Float calculate(int rowIndex, Map<String, Matrix> sheets) {
				Matrix<Float> matrix = getActualMatrix(sheets);
				Float[] rowSlice = matrix.getRowSlice(rowIndex);
				float avg = ExperimentUtil.getAverage(ArrayUtils.toPrimitive(rowSlice));
				float standardDeviation = ExperimentUtil.getStandardDeviation(rowSlice, avg);
				// CV as a percent with two decimals. Example: deviation 2.5 and average 10 give
				// 0.25, times 10000 is 2500, rounded and divided by 100 gives 25.0.
				return (float) Math.round(standardDeviation / avg * 10000) / 100;
			}
		});
	}

	/**
	 * Built by the subclass, usually from one of the nested configuration classes below.
	 */
	public abstract TableConfiguration getTableConfiguration();

	/**
	 * Column and row annotation classes are passed to the cube reader together with their old
	 * counterparts.
	 */
	protected abstract Class<? extends AnnotationEntity> getColumnAnnotationClass();

	protected abstract Class<? extends AnnotationEntity> getRowAnnotationClass();

	protected abstract Class<? extends AnnotationEntity> getColumnAnnotationOldClass();

	protected abstract Class<? extends AnnotationEntity> getRowAnnotationOldClass();

	/**
	 * Set on the transform configuration to decide which sheets' columns reach the table.
	 */
	protected abstract DataColumnFilter getDataColumnFilter();

	/**
	 * Wrapped by a new DataCubeTransformConfiguration for the main transform and again for each
	 * interval container.
	 */
	protected abstract BasicDataColumnNameCustomizer getTransformConfiguration();

	/**
	 * Used only when the container holds no cube, to find the file to read.
	 */
	protected abstract String getDataCubePath(ExperimentDataContainer container);

	/**
	 * Called after the filter is set and before the matrix unions.
	 */
	protected abstract void addColumns(DataCubeTransformConfiguration transformConfiguration);

	/**
	 * No union by default; ratio subclasses can call addRatioMatrixUnion here.
	 */
	protected void addMatrixUnion(DataCubeTransformConfiguration transformConfiguration) {
	}

	public DataContainer getDataContainer() {
		return dataContainer;
	}

	/**
	 * Combined columns: default and average sheets use the bare name, the standard deviation sheet
	 * uses "StDev of: <name>", and any other sheet prefixes the sheet name.
	 */
	public static final class CombinedColumnNameCustomizer extends BasicDataColumnNameCustomizer<CombineColumn> {
		@Override
		protected DataColumnInfoCustomizer.DataColumnInfo generateBasicColumnName(CombineColumn annotationEntity, String matrixName) {

			MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
			String name = annotationEntity.getName();
			DataColumnInfoCustomizer.DataColumnInfo columnInfo;
			switch (matrixNameEnum) {
				case DEFAULT_SHEET:
				case AVG_SHEET:
					columnInfo = new DataColumnInfoCustomizer.DataColumnInfo(name, matrixName);
					break;
				case STD_DEV_SHEET:
					columnInfo = new DataColumnInfoCustomizer.DataColumnInfo("StDev of: " + name, matrixName);
					break;
				default:
					// No separator is inserted: sheet "X" and name "S1" give "XS1".
					columnInfo = new DataColumnInfoCustomizer.DataColumnInfo(matrixName + name, matrixName);
					break;
			}
			return columnInfo;
		}
	}

	/**
	 * Lane columns: only the raw data sheet of a multiplexed entity gets a lane-sample label.
	 * Every sheet gets the same attributes.
	 */
	public static final class LaneColumnNameCustomizer extends BasicDataColumnNameCustomizer<LaneSampleColumn> {
		@Override
		protected DataColumnInfoCustomizer.DataColumnInfo generateBasicColumnName(LaneSampleColumn annotationEntity, String matrixName) {

			String name = annotationEntity.getName();
			MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
			DataColumnInfoCustomizer.DataColumnInfo dataColumnInfo = null;
			switch (matrixNameEnum) {
				case RAW_DATA_SHEET:
					// Example: group index 1, lane sample "L2", name "F" give "Lane Sample 2 (L2)
					// F". A null lane sample name gives "Lane Sample 2 () F".
					if (annotationEntity.getMultiplexingFlag()) {
						dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo("Lane Sample " + (annotationEntity.getGroupIndex() + 1)
								+ " (" + ((annotationEntity.getLaneSampleName() != null) ? annotationEntity.getLaneSampleName() : "") + ") " + name, matrixName);
					} else {
						dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo(name, matrixName);
					}
					break;
				default:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo(name, matrixName);
					break;
			}
			// FILE_NAME repeats the entity name. Null description and lane sample name become
			// empty strings so the attributes never hold null for them.
			dataColumnInfo.getAttributes().put(QC_FLAG, annotationEntity.getQcFlag());
			dataColumnInfo.getAttributes().put(GROUP_NAME, annotationEntity.getTreatmentGroup());
			dataColumnInfo.getAttributes().put(FILE_NAME, annotationEntity.getName());
			String description = annotationEntity.getDescription() != null ? annotationEntity.getDescription() : "";
			dataColumnInfo.getAttributes().put(DESCRIPTION, description);
			dataColumnInfo.getAttributes().put(LANE_ID, annotationEntity.getLaneId());
			String laneSampleName = annotationEntity.getLaneSampleName() != null ? annotationEntity.getLaneSampleName() : "";
			dataColumnInfo.getAttributes().put(SAMPLE_NAME, laneSampleName);
			// SAMPLE_NAME holds the lane sample name, while SAMPLE_ID holds the entity's sample
			// name.
			dataColumnInfo.getAttributes().put(SAMPLE_ID, annotationEntity.getSampleName() != null ? annotationEntity.getSampleName() : "");
			return dataColumnInfo;
		}
	}


	/**
	 * Normalized columns: the default sheet uses the bare name, other sheets prefix the sheet
	 * name. QC_FLAG takes the combined normalization-or-QC flag.
	 */
	public static final class NormalizedColumnNameCustomizer extends BasicDataColumnNameCustomizer<NormalizeColumn> {
		@Override
		protected DataColumnInfoCustomizer.DataColumnInfo generateBasicColumnName(NormalizeColumn annotationEntity, String matrixName) {

			MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
			String name = annotationEntity.getName();

			DataColumnInfoCustomizer.DataColumnInfo dataColumnInfo;
			switch (matrixNameEnum) {
				case DEFAULT_SHEET:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo(name, matrixName);
					break;
				default:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo(matrixName + name, matrixName);
					break;
			}
			dataColumnInfo.getAttributes().put(QC_FLAG, annotationEntity.getNormOrQcFlag());
			dataColumnInfo.getAttributes().put(GROUP_NAME, annotationEntity.getTreatmentGroup());
			dataColumnInfo.getAttributes().put(FILE_NAME, annotationEntity.getName());
			String description = annotationEntity.getDescription() != null ? annotationEntity.getDescription() : "";
			dataColumnInfo.getAttributes().put(DESCRIPTION, description);
			dataColumnInfo.getAttributes().put(LANE_ID, annotationEntity.getLaneId());
			String laneSampleName = annotationEntity.getLaneSampleName() != null ? annotationEntity.getLaneSampleName() : "";
			dataColumnInfo.getAttributes().put(SAMPLE_NAME, laneSampleName);
			dataColumnInfo.getAttributes().put(SAMPLE_ID, annotationEntity.getSampleName() != null ? annotationEntity.getSampleName() : "");
			return dataColumnInfo;
		}
	}

	/**
	 * Ratio columns: numerator and denominator sheets are named after the numerator or
	 * denominator, and the statistic sheets get labelled prefixes.
	 */
	public static final class RatioColumnDataColumnInfoCustomizer extends BasicDataColumnNameCustomizer<RatioColumn> {
		@Override
		protected boolean isUnion(String matrixName) {
			return matrixName.equals(MatrixName.DEFAULT_SHEET.getName());
		}

		@Override
		protected DataColumnInfoCustomizer.DataColumnInfo generateBasicColumnName(RatioColumn annotationEntity, String matrixName) {
			MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
			String name = annotationEntity.getName();
			DataColumnInfoCustomizer.DataColumnInfo dataColumnInfo;

			switch (matrixNameEnum) {
				case DEFAULT_SHEET:
				case FOLD_CHANGE_OR_COPY_NUMBER_SHEET:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo(name, matrixName);
					break;
				case NUMERATOR_AVG_VALUES_SHEET:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo(annotationEntity.getNumeratorName(), matrixName);
					break;
				case NUMERATOR_STD_DEV_VALUES_SHEET:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo("StDev of " + annotationEntity.getNumeratorName(), matrixName);
					break;
				case DENOMINATOR_AVG_VALUES_SHEET:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo(annotationEntity.getDenominatorName(), matrixName);
					break;
				case DENOMINATOR_STD_DEV_VALUES_SHEET:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo("StDev of " + annotationEntity.getDenominatorName(), matrixName);
					break;
				case P_VALUES_LOG2_SHEET:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo("P value of: " + name, matrixName);
					break;
				case T_STATISTIC_LOG2_SHEET:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo("t-statistic of: " + name, matrixName);
					break;
				case FDR_LOG2_SHEET:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo("FDR of: " + name, matrixName);
					break;
				case ERROR_MODEL_DE_CALL_SHEET:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo("DE Call of: " + name, matrixName);
					break;
				// The three upper sheets share one name, as do the three lower ones. The
				// constructor's replacement relies on this when it matches columns by name.
				case UPPER_CONFIDENCE_INTERVALS_SHEET:
				case UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET:
				case UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo("Upper 95% CI of: " + name, matrixName);
					break;
				case LOWER_CONFIDENCE_INTERVALS_SHEET:
				case LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET:
				case LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo("Lower 95% CI of: " + name, matrixName);
					break;
				default:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo(matrixName + name, matrixName);
					break;
			}
			dataColumnInfo.getAttributes().put(QC_FLAG, annotationEntity.getQcFlag());
			String description = annotationEntity.getDescription() != null ? annotationEntity.getDescription() : "";
			dataColumnInfo.getAttributes().put(DESCRIPTION, description);
			// A null name becomes an empty CONDITION_NAME, although the display name above still
			// uses the raw value.
			String conditionName = annotationEntity.getName() != null ? annotationEntity.getName() : "";
			dataColumnInfo.getAttributes().put(CONDITION_NAME, conditionName);
			return dataColumnInfo;
		}
	}


	/**
	 * Gene ratio columns: like the ratio customizer, but with labels for the standard deviation
	 * and copy number call sheets and without the numerator, denominator, FDR and DE call cases.
	 * The class is not final.
	 */
	public static class GeneRatioColumnDataColumnInfoCustomizer extends BasicDataColumnNameCustomizer<RatioColumn> {

		@Override
		protected DataColumnInfoCustomizer.DataColumnInfo generateBasicColumnName(RatioColumn annotationEntity, String matrixName) {
			MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
			String name = annotationEntity.getName();
			DataColumnInfoCustomizer.DataColumnInfo dataColumnInfo;

			switch (matrixNameEnum) {
				case DEFAULT_SHEET:
				case FOLD_CHANGE_OR_COPY_NUMBER_SHEET:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo(name, matrixName);
					break;
				case STD_DEV_SHEET:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo("Copy Number Standard Deviation" + " (" + name + ")", matrixName);
					break;
				case P_VALUES_LOG2_SHEET:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo("P value of: " + name, matrixName);
					break;
				case T_STATISTIC_LOG2_SHEET:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo("t-statistic of: " + name, matrixName);
					break;
				case UPPER_CONFIDENCE_INTERVALS_SHEET:
				case UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET:
				case UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo("Upper 95% CI of: " + name, matrixName);
					break;
				case LOWER_CONFIDENCE_INTERVALS_SHEET:
				case LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET:
				case LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo("Lower 95% CI of: " + name, matrixName);
					break;
				case COPY_NUMBER_CALL_SHEET:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo("Copy Number Call" + " (" + name + ")", matrixName);
					break;
				default:
					dataColumnInfo = new DataColumnInfoCustomizer.DataColumnInfo(matrixName + name, matrixName);
					break;
			}
			dataColumnInfo.getAttributes().put(QC_FLAG, annotationEntity.getQcFlag());
			String descrption = annotationEntity.getDescription() != null ? annotationEntity.getDescription() : "";
			dataColumnInfo.getAttributes().put(DESCRIPTION, descrption);
			String conditionName = annotationEntity.getName() != null ? annotationEntity.getName() : "";
			dataColumnInfo.getAttributes().put(CONDITION_NAME, conditionName);
			return dataColumnInfo;
		}

		@Override
		protected boolean isUnion(String matrixName) {
			return matrixName.equals(MatrixName.DEFAULT_SHEET.getName());
		}
	}


	/**
	 * Accepts a column by its sheet alone; the column data and entity are ignored. The copy number
	 * call sheet is not among the accepted sheets.
	 */
	public static final class GeneRatioColumnFilter implements DataColumnFilter {
		@Override
		public boolean accept(PrimitiveList columnData, String matrixName, AnnotationEntity entity) {
			MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
			return matrixNameEnum == MatrixName.DEFAULT_SHEET || matrixNameEnum == MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET
					|| matrixNameEnum == MatrixName.P_VALUES_LOG2_SHEET || matrixNameEnum == MatrixName.T_STATISTIC_LOG2_SHEET
					|| matrixNameEnum == MatrixName.STD_DEV_SHEET || matrixNameEnum == MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET
					|| matrixNameEnum == MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET
					|| matrixNameEnum == MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET
					|| matrixNameEnum == MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET
					|| matrixNameEnum == MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET
					|| matrixNameEnum == MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET;
		}
	}

	/**
	 * Probe ratio filter: accepts the default, numerator, denominator, statistic, interval, FDR,
	 * DE call and fold-change-or-copy-number sheets, by sheet alone.
	 */
	protected static final class RatioFilterColumn implements DataColumnFilter {
		@Override
		public boolean accept(PrimitiveList columnData, String matrixName, AnnotationEntity entity) {
			MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
			return matrixNameEnum == MatrixName.DEFAULT_SHEET || matrixNameEnum == MatrixName.NUMERATOR_AVG_VALUES_SHEET
					|| matrixNameEnum == MatrixName.NUMERATOR_STD_DEV_VALUES_SHEET || matrixNameEnum == MatrixName.DENOMINATOR_AVG_VALUES_SHEET
					|| matrixNameEnum == MatrixName.DENOMINATOR_STD_DEV_VALUES_SHEET || matrixNameEnum == MatrixName.P_VALUES_LOG2_SHEET
					|| matrixNameEnum == MatrixName.T_STATISTIC_LOG2_SHEET || matrixNameEnum == MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET
					|| matrixNameEnum == MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET
					|| matrixNameEnum == MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET
					|| matrixNameEnum == MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET
					|| matrixNameEnum == MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET
					|| matrixNameEnum == MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET
					|| matrixNameEnum == MatrixName.FDR_LOG2_SHEET || matrixNameEnum == MatrixName.ERROR_MODEL_DE_CALL_SHEET
					|| matrixNameEnum == MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET;
		}
	}

	/**
	 * Shared base for the table configurations: default scale types, no warning, no per-sheet
	 * common renderers.
	 */
	private static abstract class BasicTableConfiguration extends TableConfiguration {

		protected BasicTableConfiguration(ScaleDataType scaleType, Set<String> hiddenColumnName, Set<String> hiddenColumnDescription) {
			// The three-argument constructor supplies a fresh empty highlight list.
			super(scaleType, hiddenColumnName, hiddenColumnDescription, new ArrayLongList());
		}

		protected BasicTableConfiguration(ScaleDataType scaleType, Set<String> hiddenColumnName, Set<String> hiddenColumnDescription,
		                                  List<Long> laneIdsToHighlightColumnsBy) {
			super(scaleType, hiddenColumnName, hiddenColumnDescription, laneIdsToHighlightColumnsBy);
		}

		@Override
		public ScaleDataType[] getScaleTypes() {
			// The three default scale types in map order: LINEAR, LOG2, LOG10.
			return defaultMap.keySet().toArray(new ScaleDataType[defaultMap.size()]);
		}

		@Override
		public boolean isWarningUp() {
			return false;
		}

		@Override
		public String getWarningText() {
			return "";
		}

		@Override
		protected Map<String, TableCellRenderer> getMapRenderer() {
			// Null means no renderers keyed by sheet name; the ratio configurations override this.
			return null;
		}

	}

	/**
	 * Raw counts start on the linear scale, and the scale renderers are keyed by the raw data
	 * sheet.
	 */
	public static final class RawConfiguration extends BasicTableConfiguration {

		public RawConfiguration(Set<String> hiddenColumnName, Set<String> hiddenColumnDescription) {
			super(ScaleDataType.LINEAR, hiddenColumnName, hiddenColumnDescription);
		}

		public RawConfiguration(Set<String> hiddenColumnName, Set<String> hiddenColumnDescription, List<Long> laneIdsToHighlightColumnsBy) {
			super(ScaleDataType.LINEAR, hiddenColumnName, hiddenColumnDescription, laneIdsToHighlightColumnsBy);
		}


		@Override
		protected SortedMap<String, Map<ScaleDataType, TableCellRenderer>> getMapScaleTypeRenderer() {

			TreeMap<String, Map<ScaleDataType, TableCellRenderer>> mapRender = new TreeMap<>();
			mapRender.put(MatrixName.RAW_DATA_SHEET.getName(), defaultMap);
			return mapRender;
		}

		@Override
		public boolean isWarningUp() {
			return true;
		}

		/**
		 * The warning text is the same as the normalized configuration's.
		 */
		@Override
		public String getWarningText() {
			return "Column headers in red indicate a QC Flag or Normalization Flag is associated with the lane.";
		}
	}

	/**
	 * Normalized counts: renderers are keyed by the default sheet, and the two-argument
	 * constructor passes its own empty highlight list.
	 */
	protected static final class NormalizedConfiguration extends BasicTableConfiguration {

		public NormalizedConfiguration(Set<String> hiddenColumnName, Set<String> hiddenColumnDescription) {
			super(ScaleDataType.LINEAR, hiddenColumnName, hiddenColumnDescription, new ArrayLongList());
		}

		public NormalizedConfiguration(Set<String> hiddenColumnName, Set<String> hiddenColumnDescription, List<Long> laneIdsToHighlightColumnsBy) {
			super(ScaleDataType.LINEAR, hiddenColumnName, hiddenColumnDescription, laneIdsToHighlightColumnsBy);
		}

		@Override
		protected SortedMap<String, Map<ScaleDataType, TableCellRenderer>> getMapScaleTypeRenderer() {
			TreeMap<String, Map<ScaleDataType, TableCellRenderer>> mapRender = new TreeMap<>();
			mapRender.put(MatrixName.DEFAULT_SHEET.getName(), defaultMap);
			return mapRender;
		}

		@Override
		public boolean isWarningUp() {
			return true;
		}

		@Override
		public String getWarningText() {
			return "Column headers in red indicate a QC Flag or Normalization Flag is associated with the lane.";
		}

		/**
		 * Only this configuration returns true for hiding the columns highlighted by lanes.
		 */
		@Override
		public boolean hideColumnsHighlightedByLanes() {
			return true;
		}

	}

	/**
	 * Both the default and the standard deviation sheets use the default scale renderers. No
	 * constructor takes a highlight list.
	 */
	protected static final class CombinedConfiguration extends BasicTableConfiguration {

		public CombinedConfiguration(Set<String> hiddenColumnName, Set<String> hiddenColumnDescription) {
			super(ScaleDataType.LINEAR, hiddenColumnName, hiddenColumnDescription);
		}

		@Override
		protected SortedMap<String, Map<ScaleDataType, TableCellRenderer>> getMapScaleTypeRenderer() {
			TreeMap<String, Map<ScaleDataType, TableCellRenderer>> mapRender = new TreeMap<>();
			mapRender.put(MatrixName.DEFAULT_SHEET.getName(), defaultMap);
			mapRender.put(MatrixName.STD_DEV_SHEET.getName(), defaultMap);
			return mapRender;
		}
	}

	/**
	 * Starts on the fold-change scale and offers RATIO, FOLD_CHANGE and LOG2_RATIO in that order.
	 * Statistic sheets use the renderers in ratioCommonMap.
	 */
	protected static final class RatioConfiguration extends BasicTableConfiguration {

		public RatioConfiguration(Set<String> hiddenColumnName, Set<String> hiddenColumnDescription) {
			super(ScaleDataType.FOLD_CHANGE, hiddenColumnName, hiddenColumnDescription);
		}

		@Override
		protected SortedMap<String, Map<ScaleDataType, TableCellRenderer>> getMapScaleTypeRenderer() {
			TreeMap<String, Map<ScaleDataType, TableCellRenderer>> mapRender = new TreeMap<>();
			mapRender.put(MatrixName.DEFAULT_SHEET.getName(), ratioMap);
			return mapRender;
		}

		@Override
		public ScaleDataType[] getScaleTypes() {
			return ratioMap.keySet().toArray(new ScaleDataType[ratioMap.size()]);
		}

		@Override
		protected Map<String, TableCellRenderer> getMapRenderer() {
			return ratioCommonMap;
		}
	}

	/**
	 * Copy-number variant: starts on COPY_NUMBER and offers RATIO, COPY_NUMBER and LOG2_RATIO.
	 */
	protected static final class RatioCNVConfiguration extends BasicTableConfiguration {

		public RatioCNVConfiguration(Set<String> hiddenColumnName, Set<String> hiddenColumnDescription) {
			super(ScaleDataType.COPY_NUMBER, hiddenColumnName, hiddenColumnDescription);
		}

		@Override
		protected SortedMap<String, Map<ScaleDataType, TableCellRenderer>> getMapScaleTypeRenderer() {
			TreeMap<String, Map<ScaleDataType, TableCellRenderer>> mapRender = new TreeMap<>();
			mapRender.put(MatrixName.DEFAULT_SHEET.getName(), ratioCNVMap);
			return mapRender;
		}

		@Override
		public ScaleDataType[] getScaleTypes() {
			return ratioCNVMap.keySet().toArray(new ScaleDataType[ratioCNVMap.size()]);
		}

		@Override
		protected Map<String, TableCellRenderer> getMapRenderer() {
			return ratioCommonMap;
		}
	}

	/**
	 * Unites the default and fold-change-or-copy-number sheets; ratio subclasses can call this
	 * from addMatrixUnion.
	 */
	protected static void addRatioMatrixUnion(DataCubeTransformConfiguration transformConfiguration) {
		transformConfiguration.setMatrixUnion(Arrays.asList(MatrixName.DEFAULT_SHEET.getName(), MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName()));
	}

	public CodesetType getCodesetType() {
		return codesetType;
	}

	public boolean isMultiplexed() {
		return multiplexed;
	}

	public String getDataKind() {
		return dataKind;
	}

	/**
	 * Substring test, so any data kind containing "RATIO" counts, including gene ratio kinds.
	 */
	public boolean isRatioData() {
		return dataKind.contains("RATIO");
	}

	public DataCube getDataCube() {
		return dataCube;
	}

	public Experiment getExperiment() {
		return experiment;
	}
}
