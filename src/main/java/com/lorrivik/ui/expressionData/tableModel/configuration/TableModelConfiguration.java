/*
 * Builds the data behind an expression-data table. The constructor loads a data cube for one
 * experiment and data kind, and narrows it to the requested sample ids when the container has no
 * ready-made probe cube. It then lets a subclass sort the cube, appends codeset annotation columns
 * to its row info, and turns it into a DataContainer through a DataCubeTransformConfiguration that
 * subclasses fill through abstract hooks. Ratio cubes that carry all six confidence-interval
 * sheets get a second transform whose columns replace matching ones, and variant cubes with a
 * detection-call sheet have their grouped columns flattened. Static maps and sets, shared by every
 * instance, choose cell renderers by scale type or sheet name and list the columns to hide.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.GroupedDataColumn;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.datacube.impl.DataCubeToDataContainerTransformerImpl;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lanteno.datacube.internal.impl.transform.TransformCalculationFunction;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.CodesetSamplePatternUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.MathUtil;
import com.lorrivik.ui.component.renderer.Number2DigitsRenderer;
import com.lorrivik.ui.component.renderer.Number4DigitsRenderer;
import com.lorrivik.ui.component.renderer.VariantDetectionFlagImageTableCellRenderer;
import com.lorrivik.ui.component.tableModel.TableModelUtil;
import com.lorrivik.ui.expressionData.ScaleDataType;
import com.lorrivik.ui.expressionData.renderer.Log10Renderer;
import com.lorrivik.ui.expressionData.renderer.Log2Renderer;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.BasicDataColumnNameCustomizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.primitives.list.impl.ArrayLongList;
import org.joda.primitives.list.impl.ArrayObjectList;

/**
 * Subclasses supply the sorting, column filter, column-name customizer, data-cube path and
 * columns. All these hooks run from this class's constructor, so when they are called a subclass's
 * own field initializers and constructor body have not yet run, and the hooks must not rely on
 * subclass fields.
 */
public abstract class TableModelConfiguration implements Texts {

	public static final String QC_FLAG = "QC_FLAG";
	public static final String CONDITION_NAME = "CONDITION_NAME";
	public static final String DESCRIPTION = "ANNOTATION";
	public static final String FILE_NAME = "FILE_NAME";
	public static final String SAMPLE_NAME = "SAMPLE_NAME";
	public static final String SAMPLE_ID = "SAMPLE_ID";
	public static final String GROUP_NAME = "GROUP_NAME";
	public static final String LANE_ID = "LANE_ID";
	public static final String MANUALLY_CRATED = "ManuallyCrated";
	/**
	 * Taken from the container in the constructor; its multiplexed flag and analyte types are read
	 * once there and cached in the fields below.
	 */
	private Experiment experiment;

	/** The data kind. */
	private final String dataKind;

	/**
	 * The finished table data; stays null when the filtered cube lacks row or column info, because
	 * the constructor returns before any transform.
	 */
	private DataContainer dataContainer;
	private boolean multiplexed;
	/**
	 * Replaced stage by stage in the constructor (loaded, filtered, then sorted), so getDataCube
	 * returns the last stage reached; annotation columns are added to this cube's row info in
	 * place.
	 */
	private DataCube dataCube;
	private List<AnalyteType> analyteTypes;

	/**
	 * Filled by addAnnotations with one entry per annotation column it adds, before addColumns
	 * runs, so a subclass can read these entries when it adds its own columns.
	 */
	protected final List<ColumnConfiguration> annotationColumnConfigurations = new ArrayList<ColumnConfiguration>();

	/**
	 * Renderer per scale type for ordinary values; this map and the other scale-type maps are
	 * LinkedHashMaps, so they iterate in insertion order, here LINEAR, LOG2, LOG10.
	 */
	protected static final LinkedHashMap<ScaleDataType, TableCellRenderer> defaultMap = new LinkedHashMap<ScaleDataType, TableCellRenderer>();
	/**
	 * Same scales as defaultMap, but LINEAR values use a four-digit renderer.
	 */
	protected static final LinkedHashMap<ScaleDataType, TableCellRenderer> snvVariantMap;
	/**
	 * Ratio scales for copy-number data: COPY_NUMBER takes the place that FOLD_CHANGE has in
	 * ratioMap.
	 */
	protected static final LinkedHashMap<ScaleDataType, TableCellRenderer> ratioCNVMap;
	protected static final LinkedHashMap<ScaleDataType, TableCellRenderer> ratioMap;
	/**
	 * Keyed by sheet name rather than scale type: statistical sheets get four-digit renderers and
	 * the DE call sheet the plain Swing renderer.
	 */
	protected static final Map<String, TableCellRenderer> ratioCommonMap;
	/**
	 * Keyed by sheet name; holds only the SNV detection call sheet, drawn with the flag-image
	 * renderer.
	 */
	protected static final Map<String, TableCellRenderer> snvVariantCommonMap;
	/** Describe hidden columns in Expression table for Ratio data. */
	protected static final Set<String> ratioHiddenDescriptions;
	/**
	 * Sheet names hidden for combined data: only the standard-deviation sheet.
	 */
	protected static final Set<String> combinedHiddenDescriptions;
	/**
	 * Never filled, so a configuration using it hides no sheet.
	 */
	protected static final Set<String> emptyHiddenDescriptions;
	/**
	 * Sheet names hidden for gene data: the standard-deviation, copy-number call, p-value and
	 * t-statistic sheets plus the six confidence-interval sheets.
	 */
	protected static final Set<String> geneHiddenDescriptions;
	/**
	 * Annotation column names hidden by default; probeHiddenNames and variantHiddenNames start as
	 * copies of it, while geneHiddenNames does not include it.
	 */
	protected static final Set<String> hiddenNames;
	protected static final Set<String> probeHiddenNames;
	protected static final Set<String> geneHiddenNames;
	/**
	 * hiddenNames plus strand, chromosome and start and end positions.
	 */
	protected static final Set<String> variantHiddenNames;
	protected List<Long> laneIdsToHighlightColumnsBy = new ArrayLongList();

	// static initializers
	static {
		// The two-digit renderer is shared by defaultMap, ratioMap and ratioCNVMap, and the log2
		// renderer by those three and snvVariantMap, so those entries point at the same objects.
		// Every static collection here is a plain mutable collection created once per class load,
		// so a change made through one instance is seen by all.
		final Number2DigitsRenderer number2DigitsRenderer = new Number2DigitsRenderer();
		Log2Renderer log2Renderer = new Log2Renderer();
		defaultMap.put(ScaleDataType.LINEAR,
				number2DigitsRenderer);
		defaultMap.put(ScaleDataType.LOG2, log2Renderer);
		defaultMap.put(ScaleDataType.LOG10,
				new Log10Renderer());
		snvVariantMap = new LinkedHashMap<ScaleDataType, TableCellRenderer>();
		snvVariantMap.put(ScaleDataType.LINEAR, new Number4DigitsRenderer());
		snvVariantMap.put(ScaleDataType.LOG2,
				log2Renderer);
		snvVariantMap.put(ScaleDataType.LOG10,
				new Log10Renderer());
		snvVariantCommonMap = new HashMap<String, TableCellRenderer>();
		snvVariantCommonMap.put(MatrixName.SNV_DETECTION_CALL_SHEET.getName(),
				new VariantDetectionFlagImageTableCellRenderer());
		ratioMap = new LinkedHashMap<ScaleDataType, TableCellRenderer>();
		ratioMap.put(ScaleDataType.RATIO, number2DigitsRenderer);
		ratioMap.put(ScaleDataType.FOLD_CHANGE,
				number2DigitsRenderer);
		ratioMap.put(ScaleDataType.LOG2_RATIO,
				log2Renderer);
		ratioCNVMap = new LinkedHashMap<ScaleDataType, TableCellRenderer>();
		ratioCNVMap.put(ScaleDataType.RATIO, number2DigitsRenderer);
		ratioCNVMap.put(ScaleDataType.COPY_NUMBER,
				number2DigitsRenderer);
		ratioCNVMap.put(ScaleDataType.LOG2_RATIO,
				log2Renderer);

		ratioCommonMap = new HashMap<String, TableCellRenderer>();
		ratioCommonMap.put(
				MatrixName.P_VALUES_LOG2_SHEET.getName(),
				new Number4DigitsRenderer());
		ratioCommonMap.put(
				MatrixName.T_STATISTIC_LOG2_SHEET.getName(),
				new Number4DigitsRenderer());
		ratioCommonMap
				.put(MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET.getName(),
						new Number4DigitsRenderer());
		ratioCommonMap
				.put(MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET
						.getName(), new Number4DigitsRenderer());
		ratioCommonMap.put(
				MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET
						.getName(), new Number4DigitsRenderer());
		ratioCommonMap.put(
				MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET.getName(),
				new Number4DigitsRenderer());
		ratioCommonMap
				.put(MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET
						.getName(), new Number4DigitsRenderer());
		ratioCommonMap.put(
				MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET
						.getName(), new Number4DigitsRenderer());
		// The DE call sheet uses Swing's DefaultTableCellRenderer, which shows the value's text
		// without number formatting.
		ratioCommonMap.put(
				MatrixName.ERROR_MODEL_DE_CALL_SHEET.getName(),
				new DefaultTableCellRenderer());

		// Fourteen sheet names: the numerator and denominator averages and standard deviations,
		// plus the p-value, t-statistic, six confidence-interval, FDR and DE call sheets.
		ratioHiddenDescriptions = new HashSet<String>();
		ratioHiddenDescriptions
				.addAll(Arrays.asList(MatrixName.NUMERATOR_AVG_VALUES_SHEET
						.getName(),
						MatrixName.NUMERATOR_STD_DEV_VALUES_SHEET
								.getName(),
						MatrixName.DENOMINATOR_AVG_VALUES_SHEET
								.getName(),
						MatrixName.DENOMINATOR_STD_DEV_VALUES_SHEET
								.getName(),
						MatrixName.P_VALUES_LOG2_SHEET.getName(),
						MatrixName.T_STATISTIC_LOG2_SHEET.getName(),
						MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET
								.getName(),
						MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET
								.getName(),
						MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET
								.getName(),
						MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET
								.getName(),
						MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET
								.getName(),
						MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET
								.getName(),
						MatrixName.FDR_LOG2_SHEET.getName(),
						MatrixName.ERROR_MODEL_DE_CALL_SHEET.getName()));

		combinedHiddenDescriptions = new HashSet<String>();
		combinedHiddenDescriptions.add(MatrixName.STD_DEV_SHEET.getName());

		emptyHiddenDescriptions = new HashSet<String>();

		geneHiddenDescriptions = new HashSet<String>();
		geneHiddenDescriptions.add(MatrixName.STD_DEV_SHEET.getName());
		geneHiddenDescriptions.add(MatrixName.COPY_NUMBER_CALL_SHEET.getName());
		geneHiddenDescriptions.add(MatrixName.P_VALUES_LOG2_SHEET.getName());
		geneHiddenDescriptions
				.add(MatrixName.T_STATISTIC_LOG2_SHEET.getName());
		geneHiddenDescriptions
				.add(MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET
						.getName());
		geneHiddenDescriptions
				.add(MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET
						.getName());
		geneHiddenDescriptions
				.add(MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET
						.getName());
		geneHiddenDescriptions
				.add(MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET
						.getName());
		geneHiddenDescriptions
				.add(MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET
						.getName());
		geneHiddenDescriptions
				.add(MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET
						.getName());

		hiddenNames = new HashSet<String>();
		hiddenNames.add(ColumnNames.SPECIES_NAME.getColumnName());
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

		// A separate HashSet filled by addAll, so later changes to probeHiddenNames do not touch
		// hiddenNames.
		probeHiddenNames = new HashSet<String>();
		probeHiddenNames.addAll(hiddenNames);

		geneHiddenNames = new HashSet<String>();
		geneHiddenNames.add(ColumnNames.CHROMOSOME.getColumnName());
		geneHiddenNames.add(ColumnNames.NUMBER_OF_PROBES.getColumnName());
		geneHiddenNames.add(ColumnNames.GENOMIC_COORDINATES.getColumnName());

		variantHiddenNames = new HashSet<String>();
		variantHiddenNames.addAll(hiddenNames);
		variantHiddenNames.add(ColumnNames.GENOME_STRAND.getColumnName());
		variantHiddenNames.add(ColumnNames.CHROMOSOME.getColumnName());
		variantHiddenNames.add(ColumnNames.START_POSITION.getColumnName());
		variantHiddenNames.add(ColumnNames.END_POSITION.getColumnName());
	}

	/**
	 * Instantiates a new table model configuration.
	 *
	 * @param container
	 *            the table model data container
	 */
	public TableModelConfiguration(final TableModelDataContainer container) {
		// dataKind must be non-null and exactly the name of an ExpressionDataKind constant, or the
		// valueOf call below throws IllegalArgumentException.
		dataKind = container.getDataKind();
		experiment = container.getExperiment();
		multiplexed = experiment.isMultiplexed();
		// Loads the cube and orders its columns by container.getIds(); annotation columns are
		// added later by addAnnotations.
		dataCube = getDataCubeWithAnnotations(
				container.getContainer(), container.getIds());

		analyteTypes = ExperimentUtil.getAnalyteTypes(experiment);

		// Kinds are detected by substring of dataKind, so more than one flag can be true for one
		// kind; the flags choose which columns are built below.
		final boolean ratioData = isRatioData();
		final boolean geneDataCube = dataKind.contains("GENE");
		final boolean variantDataCube = dataKind.contains("VARIANT");
		// Filtering runs before the null check below, so a filter result without row or column
		// info ends construction.
		dataCube = TableModelUtil.filterDataCube(dataCube,
				experiment, ExpressionDataKind.valueOf(dataKind));

		// Early exit: the cube stays filtered but unsorted, no annotations are added and
		// dataContainer stays null.
		if (dataCube.getRowsInfo() == null || dataCube.getColumnsInfo() == null) {
			return;
		}

		// Runs before addAnnotations, which reads the row-info ids as they stand after sorting, so
		// each annotation list follows the sorted row order.
		dataCube = sortDataCube(dataCube);
		addAnnotations(dataCube, container.getContainer().getCodesets());

		// Wraps a fresh customizer from the subclass; the column filter, columns and matrix union
		// are then set in this order.
		DataCubeTransformConfiguration transformConfiguration = new DataCubeTransformConfiguration(
				getTransformConfiguration());

		transformConfiguration.setDataColumnFilter(getDataColumnFilter());
		addColumns(transformConfiguration);
		addMatrixUnion(transformConfiguration);
		// averageCount, minCount, maxCount and cv are added only here, so ratio, variant and gene
		// tables never get them.
		if (!ratioData && !variantDataCube && !geneDataCube) {
			addCalculatedFields(transformConfiguration);
		}

		// A ratio cube that lacks any of the six confidence-interval sheets falls through to the
		// single-pass transform in the else branch.
		if (ratioData && dataCubeContainsAllNeededSheets()) {

			// The main transform leaves out the fold-change and log2 interval sheets but keeps the
			// plain upper and lower interval sheets, so the base columns replaced below exist.
			dataContainer = new DataCubeToDataContainerTransformerImpl().transform(
					getDataCubeExceptSheets(dataCube,  
						MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName(), 
						MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName(),
						MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName(),
						MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName() 
			), transformConfiguration);



			// Copied into a new list so entries can be replaced by index and then set back as a
			// whole.
			final List<DataColumn> dataColumns = new ArrayList<DataColumn>(
					dataContainer.getDataColumns());
			// A second container built from the six interval sheets only, with a bare
			// configuration: no column filter, added columns or calculated fields from the main
			// pass.
			final List<DataColumn> additionalDataColumns = getDataContainer(
					dataCube,
					MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET.getName(),
					MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName(), 
					MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName(),
					MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET.getName(),
					MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET
									.getName(),
					MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET
									.getName()).getDataColumns();

			for (final DataColumn dataColumn : additionalDataColumns) {
				// setAttribute applies to the selected inner column, so the index is stepped
				// through every position to flag each one, then reset to 0 so the group is left on
				// its first column.
				if (dataColumn instanceof GroupedDataColumn) {
					final GroupedDataColumn groupedDataColumn = (GroupedDataColumn) dataColumn;
					for (int i = 0; i < groupedDataColumn.getColumnsCount(); i++) {
						groupedDataColumn.setCurrentColumnIndex(i);
						groupedDataColumn
								.setAttribute(MANUALLY_CRATED, true);
					}
					groupedDataColumn.setCurrentColumnIndex(0);
				}
				// Example: base columns A and AB both have description D, and a replacement named
				// ABC has description D; A matches first, then AB wins as the longer name, so AB's
				// slot is replaced.
				int matchIndex = -1;
				for (int i = 0; i < dataColumns.size(); i++) {
					DataColumn column = dataColumns.get(i);
					// A replacement matches when its name contains the base column's name and the
					// descriptions are equal; only the match with the longest base name is
					// replaced, and a column with no match is dropped rather than appended.
					if (dataColumn.getName().contains(column.getName())
							&& (dataColumn.getDescription()
									.equals(column.getDescription()))
							&& (matchIndex < 0 || column.getName().length() > dataColumns.get(matchIndex).getName().length())) {
						matchIndex = i;
					}
				}
				if (matchIndex >= 0) {
					dataColumns.set(matchIndex, dataColumn);
				}
			}

			// Same count and order as the main transform; only the matched entries are swapped.
			dataContainer.setDataColumns(dataColumns);
		} else {
			// Non-ratio cubes, and ratio cubes missing an interval sheet, are transformed in one
			// pass with the full configuration.
			dataContainer = new DataCubeToDataContainerTransformerImpl().transform(
					dataCube, transformConfiguration);
			// Only for variant cubes that hold a detection-call sheet: each grouped column is
			// replaced in place by its inner columns, other columns are kept, and the order is
			// preserved.
			if (variantDataCube
					&& dataCube.getSheet(MatrixName.SNV_DETECTION_CALL_SHEET
							.getName()) != null) {
				final List<DataColumn> dataColumns = new ArrayList<DataColumn>();
				final List<DataColumn> containerDataColumns = dataContainer
						.getDataColumns();

				for (final DataColumn dataColumn : containerDataColumns) {

					if (dataColumn instanceof GroupedDataColumn) {
						final GroupedDataColumn groupedDataColumn = (GroupedDataColumn) dataColumn;
						dataColumns.addAll(groupedDataColumn.getDataColumns());
					} else {
						dataColumns.add(dataColumn);
					}

				}

				dataContainer.setDataColumns(dataColumns);
			}
		}
	}

	/**
	 * Reads the field rather than a parameter, so the answer reflects the cube as the constructor
	 * has set it when called; true only when all six sheets exist.
	 */
	private boolean dataCubeContainsAllNeededSheets() {
		return dataCube.getSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET
				.getName()) != null
				&& dataCube
						.getSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET
								.getName()) != null
				&& dataCube
						.getSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET
								.getName()) != null
				&& dataCube
						.getSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET
								.getName()) != null
				&& dataCube
						.getSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET
								.getName()) != null
				&& dataCube
						.getSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET
								.getName()) != null;
	}

	/**
	 * Transforms only the named sheets of the given cube, using a fresh configuration from
	 * getTransformConfiguration with nothing else set on it.
	 */
	private DataContainer getDataContainer(DataCube dataCube,
			String... sheetNames) {

		DataCubeTransformConfiguration transformConfiguration = new DataCubeTransformConfiguration(
				getTransformConfiguration());

		// Names absent from the source are dropped here, so the loop below finds only existing
		// sheets.
		dataCube = getDataCubeWithSheets(dataCube, sheetNames);

		// list with sheetNames which exist in dataCube
		List<String> sheetNamesWithoutNulls = new ArrayList<String>();
		for (String sheetName : sheetNames) {
			if (dataCube.getSheet(sheetName) != null) {
				sheetNamesWithoutNulls.add(sheetName);
			}
		}
		// A matrix union is set only for two or more sheets; a single sheet is transformed on its
		// own, and with none the cube has row and column info but no sheets.
		if (sheetNamesWithoutNulls.size() > 1) {
			transformConfiguration.setMatrixUnion(sheetNamesWithoutNulls);
		}

		return new DataCubeToDataContainerTransformerImpl().transform(dataCube,
				transformConfiguration);
	}

	/**
	 * Builds a cube with the source's row and column info and the source's Matrix objects for the
	 * named sheets that exist, added in the order the names are given.
	 */
	private DataCube getDataCubeWithSheets(DataCube dataCube,
			String... sheetNames) {
		final DataCube newDataCube = new DataCube();
		newDataCube.setRowsInfo(dataCube.getRowsInfo());
		newDataCube.setColumnsInfo(dataCube.getColumnsInfo());

		for (String sheetName : sheetNames) {
			Matrix sheet = dataCube.getSheet(sheetName);
			if (sheet != null) {
				newDataCube.addSheet(sheetName, sheet);
			}
		}

		return newDataCube;
	}
	
	// returns a copy of the cube without the given sheets
	private DataCube getDataCubeExceptSheets(DataCube dataCube,
			String... sheetNames) {
		// Sheet order follows the source's getSheetNames iteration; excluded names that the source
		// lacks have no effect.
		final DataCube newDataCube = new DataCube();
		newDataCube.setRowsInfo(dataCube.getRowsInfo());
		newDataCube.setColumnsInfo(dataCube.getColumnsInfo());

		Set<String> matrixNames = dataCube.getSheetNames();

		for (String matrixName : matrixNames) {

			if (!ArrayUtils.contains(sheetNames, matrixName)) {
				newDataCube.addSheet(matrixName, dataCube.getSheet(matrixName));
			}

		}

		return newDataCube;
	}

	/**
	 * Adds the annotations.
	 *
	 * @param dataCube
	 *            the data cube
	 * @param codesets
	 *            the codesets
	 */
	private void addAnnotations(DataCube dataCube, List<Codeset> codesets) {

		// A null list adds nothing. An empty list also adds nothing because neither branch below
		// matches, and a single codeset that is not multiplexed gets no annotation column.
		if (codesets == null) {
			return;
		}

		CodesetUtil.removeFromCaches(codesets);

		final DataContainer rowsInfo = dataCube.getRowsInfo();

		// With several codesets, one column is added per codeset, named after it; for example,
		// codeset X yields the column "Annotation of X".
		if (codesets.size() > 1) {
			for (final Codeset codeset : codesets) {
				ArrayObjectList<String> list = new ArrayObjectList<String>();
				Map<Long, String> map = new HashMap<Long, String>();
				// Maps probe id to annotation; when two records share a probe id, the later
				// record's annotation wins.
				for (CodesetRecord record : CodesetUtil
						.getCodesetRecords(codeset)) {
					map.put(record.getProbe().getId(), record.getAnnotation());
				}

				// Rows are matched by the probeId column when the row info has one, otherwise by
				// the row id column.
				DataColumn probeIds = rowsInfo.getColumn("probeId");
				List<Long> ids = probeIds != null ? probeIds.getData()
						: rowsInfo.getIdColumn();
				for (long id : ids)

				{
					// Rows whose id has no record get an empty string, so the list has one entry
					// per row.
					list.add(map.get(id) == null ? "" : map.get(id));
				}
				String codesetName = codeset.getCodesetName();
				String annotationName = "Annotation of " + codesetName;
				annotationColumnConfigurations
						.add(new ColumnConfiguration(annotationName,
								annotationName,
								ColumnDescription.ANNOTATION.getValue()));
				rowsInfo.addColumn(annotationName, list);
			}
		}

		// For a single multiplexed codeset, annotations come from its first sample pattern only,
		// and getSets must return at least one pattern or get(0) throws. Here rows are always
		// matched by the row id column, never by probeId.
		if (codesets.size() == 1 && codesets.get(0).isMultiplexedFlag()) {

			final CodesetSamplePattern codesetSamplePattern = CodesetUtil
					.getSets(codesets.get(0)).get(0);
			ArrayObjectList<String> list = new ArrayObjectList<String>();
			Map<Long, String> map = new HashMap<Long, String>();
			for (CodesetRecord record : CodesetSamplePatternUtil
					.getCodesetRecords(codesetSamplePattern)) {
				map.put(record.getProbe().getId(), record.getAnnotation());
			}

			final List<Long> ids = rowsInfo.getIdColumn();
			for (long id : ids)

			{
				list.add(map.get(id) == null ? "" : map.get(id));
			}
			// A fixed column name, unlike the per-codeset names above.
			final String annotationName = "Annotation";
			annotationColumnConfigurations.add(new ColumnConfiguration(
					annotationName, annotationName,
					ColumnDescription.ANNOTATION.getValue()));
			rowsInfo.addColumn(annotationName, list);
		}
	}

	/**
	 * Sort data cube.
	 *
	 * @param dataCube
	 *            the data cube
	 * @return the data cube
	 */
	protected abstract DataCube sortDataCube(DataCube dataCube);

	/**
	 * Gets the data cube with annotations.
	 *
	 * @param container
	 *            the container
	 * @param ids
	 *            the ids
	 * @return the data cube with annotations
	 */
	private DataCube getDataCubeWithAnnotations(
			final ExperimentDataContainer container, final List<Long> ids) {
		// A ready-made probe cube from the container is returned unchanged, with no sample
		// filtering or column reordering.
		DataCube dataCube = container.getProbeDataCube();
		if (dataCube == null) {
			// The subclass hook is tried first; the default returns null, which falls back to
			// reading the cube file.
			final DataCube actualDataCube = getActualDataCube(container);
			if (actualDataCube != null) {
				dataCube = actualDataCube;
			} else {
				// For ANALYSIS data the container's cube type is passed to the reader; otherwise
				// the experiment data kind is passed.
				dataCube = DataCubeService.readDataCube(FileUtil
						.getActualFile(getDataCubePath(container)), container
						.getExperiment(), container
						.getExperimentDataKind() == ExperimentDataKind.ANALYSIS ? container
						.getDataCubeType() : container.getExperimentDataKind());
			}

			// A copy of ids is handed to the filter, and the column positions below are looked up
			// in this copy as it stands after the call.
			final List<Long> temp = new ArrayLongList();
			temp.addAll(ids);
			dataCube = DataCubeService.getDataCubeFilteredBySamples(dataCube,
					temp);

			// sort by id-s order
			final int[] indexes = new int[ids.size()];
			// Example: ids [7, 3] and temp [3, 7] after filtering give indexes [1, 0], which are
			// passed to sortColumns.
			for (int i = 0; i < ids.size(); i++) {
				final Long id = ids.get(i);
				indexes[i] = temp.indexOf(id);
			}
			dataCube = dataCube.sortColumns(indexes);
		}
		return dataCube;
	}

	/**
	 * Prefers the default sheet and falls back to the raw-data sheet; it returns null when neither
	 * exists, so the calculated fields below need one of the two.
	 */
	protected Matrix<Float> getActualMatrix(
			final Map<String, Matrix> sheets) {
		if (sheets.get(MatrixName.DEFAULT_SHEET.getName()) != null) {
			return sheets.get(MatrixName.DEFAULT_SHEET.getName());
		} else {
			return sheets.get(MatrixName.RAW_DATA_SHEET.getName());
		}
	}

	/**
	 * Adds the calculated fields.
	 *
	 * @param transformConfiguration
	 *            the transform configuration
	 */
	protected void addCalculatedFields(
			final DataCubeTransformConfiguration transformConfiguration) {
		// Each function is called per row with the cube's sheets and works on the whole row slice
		// of the actual matrix; ArrayUtils.toPrimitive throws NullPointerException if the slice
		// holds a null.
		transformConfiguration.addCalculationFunction("averageCount",
				new TransformCalculationFunction<Float>() {
					@Override
					public Float calculate(final int rowIndex,
							final Map<String, Matrix> sheets) {
						final Matrix<Float> matrix = getActualMatrix(sheets);
						return MathUtil.getAverage(ArrayUtils
								.toPrimitive(matrix.getRowSlice(rowIndex)));
					}
				});
		transformConfiguration.addCalculationFunction("minCount",
				new TransformCalculationFunction<Float>() {
					@Override
					public Float calculate(final int rowIndex,
							final Map<String, Matrix> sheets) {
						final Matrix<Float> matrix = getActualMatrix(sheets);
						final float min = MathUtil.getMin(ArrayUtils
								.toPrimitive(matrix.getRowSlice(rowIndex)));
						// A minimum of exactly Float.MAX_VALUE is reported as NaN.
						return (min == Float.MAX_VALUE ? Float.NaN : min);
					}
				});
		transformConfiguration.addCalculationFunction("maxCount",
				new TransformCalculationFunction<Float>() {
					@Override
					public Float calculate(final int rowIndex,
							final Map<String, Matrix> sheets) {
						final Matrix<Float> matrix = getActualMatrix(sheets);
						final float max = MathUtil.getMax(ArrayUtils
								.toPrimitive(matrix.getRowSlice(rowIndex)));
						// Likewise, a maximum equal to Float.MIN_VALUE, the smallest positive
						// float, is reported as NaN.
						return (max == Float.MIN_VALUE ? Float.NaN : max);
					}
				});
		transformConfiguration.addCalculationFunction("cv",
				new TransformCalculationFunction<Float>() {
					@Override
					public Float calculate(final int rowIndex,
							final Map<String, Matrix> sheets) {
						final Matrix<Float> matrix = getActualMatrix(sheets);
						final Float[] rowSlice = matrix.getRowSlice(rowIndex);
						final float avg = MathUtil.getAverage(ArrayUtils
								.toPrimitive(rowSlice));
						final float std = MathUtil.getStandardDeviation(
								rowSlice, avg);
						// Coefficient of variation as a percentage rounded to two decimals: std
						// 1.234 and avg 10 give 0.1234 * 10000 = 1234, which rounds to 1234 and
						// divided by 100 gives 12.34.
						return Math.round(std / avg * 10000.0F) / 100.0F;
					}
				});
	}

	/**
	 * Gets the table configuration.
	 *
	 * @return the table configuration
	 */
	public abstract TableConfiguration getTableConfiguration();

	/**
	 * Gets the data column filter.
	 *
	 * @return the data column filter
	 */
	protected abstract DataColumnFilter getDataColumnFilter();

	/**
	 * Gets the transform configuration.
	 *
	 * @return the transform configuration
	 */
	protected abstract BasicDataColumnNameCustomizer getTransformConfiguration();

	/**
	 * Gets the data cube path.
	 *
	 * @param container
	 *            the container
	 * @return the data cube path
	 */
	protected abstract String getDataCubePath(ExperimentDataContainer container);

	/**
	 * Hook for subclasses that can supply a cube without reading a file; returning null makes
	 * getDataCubeWithAnnotations read it from getDataCubePath.
	 */
	protected DataCube getActualDataCube(ExperimentDataContainer container) {
		return null;
	}

	/**
	 * Adds the columns.
	 *
	 * @param transformConfiguration
	 *            the transform configuration
	 */
	protected abstract void addColumns(
			DataCubeTransformConfiguration transformConfiguration);

	/**
	 * Adds the matrix union.
	 *
	 * @param transformConfiguration
	 *            the transform configuration
	 */
	protected void addMatrixUnion(
			DataCubeTransformConfiguration transformConfiguration) {
		// by default do not do anything
	}

	/**
	 * Gets the data container.
	 *
	 * @return the data container
	 */
	public DataContainer getDataContainer() {
		// Null when construction returned early; otherwise holds the transformed columns,
		// including any replacement or flattening done in the constructor.
		return dataContainer;
	}

	/**
	 * Adds the ratio matrix union.
	 *
	 * @param transformConfiguration
	 *            the transform configuration
	 */
	protected static void addRatioMatrixUnion(
			DataCubeTransformConfiguration transformConfiguration) {
		// Helper for subclasses' addMatrixUnion: unions the default sheet with the
		// fold-change-or-copy-number sheet.
		transformConfiguration.setMatrixUnion(Arrays
				.asList(MatrixName.DEFAULT_SHEET.getName(),
						MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET
								.getName()));
	}

	/**
	 * Checks if is multiplexed.
	 *
	 * @return true, if is multiplexed
	 */
	public boolean isMultiplexed() {
		// Cached from the experiment during construction.
		return multiplexed;
	}

	/**
	 * Gets the data kind.
	 *
	 * @return the data kind
	 */
	public String getDataKind() {
		return dataKind;
	}

	/**
	 * Checks if is ratio data.
	 *
	 * @return true, if is ratio data
	 */
	public boolean isRatioData() {
		// A substring test, so any data kind containing RATIO counts; the same test also decides
		// the confidence-interval path in the constructor.
		return dataKind.contains("RATIO");
	}

	/**
	 * Checks if is raw data.
	 *
	 * @return true, if is raw data
	 */
	public boolean isRawData() {
		// Raw data is recognised by the RECORD_LANES substring.
		return dataKind.contains("RECORD_LANES");
	}

	/**
	 * A substring test on NORMALIZED.
	 */
	public boolean isNormalizedData() {
		return dataKind.contains("NORMALIZED");
	}

	/**
	 * Gets the data cube.
	 *
	 * @return the data cube
	 */
	public DataCube getDataCube() {
		// The cube after loading and filtering, and, unless construction exited early, after
		// sorting and annotation.
		return dataCube;
	}

	/**
	 * Gets the experiment.
	 *
	 * @return the experiment
	 */
	public Experiment getExperiment() {
		return experiment;
	}

	/**
	 * Gets the analyte types.
	 *
	 * @return the analyte types
	 */
	public List<AnalyteType> getAnalyteTypes() {
		// Set in the constructor before any early return, so it is available even when the data
		// container is null.
		return analyteTypes;
	}

}
