/*
 * Provides read-only table columns whose cells show one value of the lane sample a
 * LaneSampleProvider currently points at. Each subclass supplies getLaneProperty, getValue asks
 * the provider for the lane sample and passes it on, and getDescription turns the value into text.
 * createProperties gives the fixed column order for a single experiment, while
 * createPropertiesForMergedExperiment makes one copy of each merged column per experiment,
 * suffixes its name with the experiment name and orders the list by the caller's column names. The
 * areas set is what isInArea checks.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample;

import com.jidesoft.grid.Property;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.DateConstants;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.tableModel.LanesViewArea;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedBatchIdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedBindingDensityProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedCartridgeIdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedCommentsProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedDescriptionProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedFOVCountProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedFOVCountedProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedFileNameProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedFileVersionProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedGenderProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedGeneRLFProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedImportDateProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedLaneNumberProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedLaneSampleNameProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedOwnerProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedSampleNameProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedScannedDateProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedScannerIDProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedStagePositionProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedSubcodeSetProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedTreatmentGroupProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.AnalyteTypesProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.BatchIdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.CartridgeIdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.CommentsProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.DescriptionProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.FileNameProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.FileVersionProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.GenderProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.GeneRLFProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.ImportDateProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.LaneNumberProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.OwnerProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.QCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.SNVSpecificQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.SampleIDProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.SampleNameProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.ScannedDateProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.ScannerIDProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.StagePositionProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.SubcodeSetProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.TextProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Base table column property that shows a value of a lane sample.
 */
public abstract class LaneSampleProperty extends Property
        implements UIConstants, Texts {

    /**
     * Every LanesViewArea value, so isInArea is true for any area.
     */
    protected static final EnumSet<LanesViewArea> AREA_ALL = EnumSet.allOf(LanesViewArea.class);
    /**
     * Empty set, so isInArea is false for every area.
     */
    protected static final EnumSet<LanesViewArea> AREA_NONE = EnumSet.noneOf(LanesViewArea.class);
    protected static final EnumSet<LanesViewArea> AREA_RAW_ANNOTATIONS = EnumSet.of(
            LanesViewArea.RAW, LanesViewArea.ANNOTATIONS);
    protected static final EnumSet<LanesViewArea> AREA_RAW_EXPERIMENT = EnumSet.of(
            LanesViewArea.RAW, LanesViewArea.EXPERIMENT);

    /**
     * Supplies the current lane sample and the application; when null, getValue returns null and
     * setValue throws.
     */
    private LaneSampleProvider provider;
    /**
     * Fixed at construction; isInArea only tests membership in it.
     */
    private EnumSet<LanesViewArea> areas;

    /**
     * The name is passed as both the name and the description argument of Property, and category
     * groups the column in the table.
     */
    protected LaneSampleProperty(String name, Class<?> propClass, String category, LaneSampleProvider provider, EnumSet<LanesViewArea> areas) {
        super(name, name, propClass, category);
        this.provider = provider;
        this.areas = areas;
        // Columns start read-only; a subclass has to call setEditable(true) for setValue to be
        // reached from the table.
        setEditable(false);
    }


    /**
     * Adds a column to the list only when columnNames allows it, renaming per-experiment columns
     * so that each experiment's copy has a distinct name.
     */
    private static void checkBeforeAddColumn(List<LaneSampleProperty> laneSampleProperties,
                                             LaneSampleProperty laneSampleProperty, Experiment experiment,
                                             String... columnNames) {
        // With no column names nothing is added, so createPropertiesForMergedExperiment returns an
        // empty list.
        if (columnNames.length == 0) {
            return;
        }
        String name = laneSampleProperty.getName();

        // A column with no experiment is added under its plain name without checking columnNames.
        if (experiment == null) {
            laneSampleProperties.add(laneSampleProperty);
        } else if (ArrayUtils.contains(columnNames, name)) {
            // The match is made on the plain label before renaming; e.g. "File Name" with
            // experiment "Exp1" becomes "File Name (Exp1)".
            laneSampleProperty.setName(name + " (" + experiment.getName() + ")");
            laneSampleProperties.add(laneSampleProperty);
        }

    }

    /**
     * Returns only the requested merged columns, one copy per experiment, in columnNames order; an
     * empty experiments list leaves at most the sample ID column.
     */
    public static List<LaneSampleProperty> createPropertiesForMergedExperiment(LaneSampleProvider provider, List<Experiment> experiments, String... columnNames) {

        List<LaneSampleProperty> result = new ArrayList<LaneSampleProperty>();
        // The sample ID column has no experiment, so it is kept whenever columnNames is not empty,
        // but still only appears below if its name is one of the given column names.
        checkBeforeAddColumn(result, new SampleIDProperty(provider), null, columnNames);
        // New instances are created in each iteration because checkBeforeAddColumn renames the
        // object with setName, so one shared instance would end up with only the last experiment's
        // suffix.
        for (Experiment experiment : experiments) {
            checkBeforeAddColumn(result, new MergedFileNameProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedTreatmentGroupProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedSampleNameProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedLaneSampleNameProperty(provider, false), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedSubcodeSetProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedDescriptionProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedBatchIdProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedGenderProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedCartridgeIdProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedLaneNumberProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedImportDateProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedGeneRLFProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedQCFlagProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedFileVersionProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedScannerIDProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedStagePositionProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedBindingDensityProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedFOVCountProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedFOVCountedProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedOwnerProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedCommentsProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedScannedDateProperty(provider), experiment, columnNames);
        }

        // Reorders by the caller's column order: for each requested name, every property named
        // exactly so or followed by its experiment suffix, in experiment order.
        List<LaneSampleProperty> sortedProperties = new ArrayList<LaneSampleProperty>();

        // E.g. names {"Sample Name", "File Name"} and experiments E1, E2 give Sample Name (E1),
        // Sample Name (E2), File Name (E1), File Name (E2); a name listed twice adds its columns
        // twice.
        for (String columnName : columnNames) {
            for (LaneSampleProperty laneSampleProperty : result) {
                String propertyName = laneSampleProperty.getName();
                // The " (" after the name keeps "File Name" from matching a different column whose
                // label merely begins with "File Name".
                if (propertyName.equals(columnName) || propertyName.startsWith(columnName + " (")) {
                    sortedProperties.add(laneSampleProperty);
                }
            }
        }

        return sortedProperties;
    }

    /**
     * Recovers the experiment name that checkBeforeAddColumn appended, or null for a column with
     * no suffix.
     */
    protected static String getExperimentName(LaneSampleProperty property) {
        final String columnName = property.getName();
        // Takes the text between the first "(" and the last ")", e.g. "Gender (Run (2))" gives
        // "Run (2)"; a base label with its own parenthesis would be included in the result.
        int start = columnName.indexOf("(");
        int end = columnName.lastIndexOf(")");
        if (start == -1 || end == -1) {
            return null;
        }
        return columnName.substring(start + 1, end);
    }

    /**
     * Builds the single-experiment column list in a fixed display order; nPlex32 is passed only to
     * the file name and lane sample name columns.
     */
    public static List<LaneSampleProperty> createProperties(LaneSampleProvider provider, boolean detailed,
                                                   boolean nPlex32, boolean containsSNV) {
        List<LaneSampleProperty> result = new ArrayList<LaneSampleProperty>();
        // List order is column order, so inserting a column here moves every column after it.
        result.add(new FileNameProperty(provider, nPlex32));
        result.add(new SampleNameProperty(provider));
        result.add(new MergedLaneSampleNameProperty(provider, nPlex32));
        result.add(new SubcodeSetProperty(provider));
        result.add(new DescriptionProperty(provider));
        result.add(new BatchIdProperty(provider));
        result.add(new GenderProperty(provider));
        result.add(new CartridgeIdProperty(provider));
        result.add(new LaneNumberProperty(provider));
        result.add(new ImportDateProperty(provider));
        result.add(new AnalyteTypesProperty(provider));
        result.add(new GeneRLFProperty(provider));
        result.add(new QCFlagProperty(provider));
        // The SNV-specific QC flag sits directly after the general QC flag, and only when the data
        // contains SNV.
        if (containsSNV) {
            result.add(new SNVSpecificQCFlagProperty(provider));
        }

        // The columns that LaneSamplePropertyUtil returns for this detail level go between the QC
        // flags and the file version column.
        result.addAll(LaneSamplePropertyUtil.getLaneSampleProperties(provider, detailed));

        result.add(new FileVersionProperty(provider));
        result.add(new ScannerIDProperty(provider));
        result.add(new StagePositionProperty(provider));
        result.add(new OwnerProperty(provider));
        result.add(new CommentsProperty(provider));
        result.add(new ScannedDateProperty(provider));
        // The messages column is appended last, and only in the detailed list.
        if (detailed) {
            result.add(new TextProperty(provider));
        }

        return result;
    }

    /**
     * Shortcut for a list without nPlex32 handling and without the SNV QC flag.
     */
    public static List<LaneSampleProperty> createProperties(LaneSampleProvider provider,
                                                               boolean detailed) {
        return createProperties(provider, detailed, false, false);
    }

    /**
     * Accepts every codeset unless a subclass overrides this.
     */
    public boolean acceptCodeset(Codeset cs) {
        return true;
    }

    /**
     * True only when the area was in the set given to the constructor.
     */
    public boolean isInArea(LanesViewArea area) {
        return areas.contains(area);
    }

    /**
     * Text form of the current cell value, built from getValue and so from the provider's current
     * lane sample.
     */
    @Override
    public String getDescription() {
        Object value = getValue();
        // Dates are shown with date and time in the default format instead of Date.toString.
        if (value instanceof Date) {
            value = DateConstants.DEFAULT_DATE_WITH_TIME_FORMAT.format((Date) value);
        }
        // A null value, including one caused by a missing lane sample, becomes an empty string.
        return value == null ? "" : value.toString();
    }

    /**
     * Returns specific property for given laneSample.
     *
     * @param laneSample lane of which specific property is to be returned.
     * @return property for the given laneSample.
     */
    public abstract Object getLaneProperty(LaneSample laneSample);

    /**
     * Saves the lane of the given lane sample.
     *
     * @param application application whose data model runs the update.
     * @param laneSample  lane sample whose lane is saved.
     * @param value       new value of the property.
     */
    public void setLaneProperty(Application application, final LaneSample laneSample, final Object value) {
        // Saves the lane behind the lane sample through RawDataService inside the data model's
        // update, titled "Update Lane Properties" and tied to the application frame.
        application.getDataModel().executeUpdate(application.getFrame(), "Update Lane Properties", () -> {
            final RawDataService rawDataService = ServiceFactory.getInstance().createRawDataService();
            rawDataService.updateLane(laneSample.getLane());
        });
    }

    /**
     * Returns lane of this lane property.
     *
     * @return lane of this lane property.
     */
    public LaneSample getLaneSample() {
        // Without a provider there is no lane sample, and this null is what getValue and setValue
        // test for.
        return provider != null ? provider.getLaneSample() : null;
    }

    @Override
    public Object getValue() {
        LaneSample laneSample = getLaneSample();
        // getLaneProperty is only called with a non-null lane sample, so subclasses need no null
        // check for it.
        return laneSample != null ? getLaneProperty(laneSample) : null;
    }

    @Override
    public void setValue(Object value) {
        LaneSample laneSample = getLaneSample();
        // Writing needs a lane sample; a non-null one also means the provider used on the next
        // line is non-null.
        if (laneSample == null) {
            throw new IllegalStateException("Lane must not be null.");
        }
        setLaneProperty(provider.getApplication(), laneSample, value);
    }
}
