/*
 * Base for lane-table columns built on the JIDE grid Property: each instance reads and writes one
 * attribute of whatever lane its LaneProvider currently supplies. getValue fetches the lane and
 * hands it to the subclass's getLaneProperty. setValue routes a new value through setLaneProperty,
 * whose default saves the lane through the raw data service inside a data-model update.
 * createProperties builds the ordered column list for a view, adding experiment-dependent and
 * annotation columns only when they apply. The areas set records which lanes views include each
 * column.
 */
package com.lorrivik.ui.component.tableModel.columns.lane;

import com.jidesoft.grid.Property;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.DateConstants;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.tableModel.LanesViewArea;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.AnalyteTypesProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.BatchIdProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.BlankLaneFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.CartridgeIdProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.CommentsProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.DescriptionProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.FOVCountProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.FOVCountedProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.FileNameProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.FileVersionProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.GenderProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.GeneRLFProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.ImportDateProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.LaneNumberProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.LaneSetAnnotationProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.OwnerProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.PercentProbesAboveThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.QCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.SampleNameProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.ScannedDateProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.ScannerIDProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.StagePositionProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

public abstract class LaneProperty extends Property implements UIConstants, Texts {

    /**
     * Preset sets for the constructor's areas argument; AREA_ALL covers every LanesViewArea value
     * and AREA_NONE covers none.
     */
    public static final EnumSet<LanesViewArea> AREA_ALL = EnumSet.allOf(LanesViewArea.class);
    public static final EnumSet<LanesViewArea> AREA_NONE = EnumSet.noneOf(LanesViewArea.class);
    public static final EnumSet<LanesViewArea> AREA_RAW_EXPERIMENT_DESIGN = EnumSet.of(LanesViewArea.RAW, LanesViewArea.EXPERIMENT, LanesViewArea.DESIGN);
    public static final EnumSet<LanesViewArea> AREA_RAW_EXPERIMENT_RATIO_DESIGN = EnumSet.of(LanesViewArea.RAW, LanesViewArea.EXPERIMENT, LanesViewArea.RATIO, LanesViewArea.DESIGN);

    /**
     * May be null, in which case every read yields null and every write throws.
     */
    private final LaneProvider provider;
    /**
     * Stored as given, not copied, so later changes the caller makes to the set show up in
     * isInArea.
     */
    private final EnumSet<LanesViewArea> areas;
    private final Application application;

    public LaneProperty(final String name, final Class<?> propClass,String category, Application application, LaneProvider provider, EnumSet<LanesViewArea> areas) {
        super(name, name, propClass, category);

        this.application = application;
        this.provider = provider;
        this.areas = areas;
        // Every column starts read-only; a subclass that needs editing has to switch it back on.
        setEditable(false);
    }

    public static List<LaneProperty> createProperties(Application application, LaneProvider provider, boolean detailsView) {
        // Passing an annotation count of 0 means no lane-set annotation columns are created.
        return createProperties(application, provider, detailsView, 0);
    }
    
    public static List<LaneProperty> createProperties(Application application, LaneProvider provider, boolean detailed, int annotationCount) {
        // A fresh list and fresh property instances are built on each call, all bound to the given
        // provider.
        List<LaneProperty> result = new ArrayList<>();

        result.add(new FileNameProperty(application, provider));
        result.add(new DescriptionProperty(application, provider));
        result.add(new BatchIdProperty(application, provider));
        Optional<Experiment> selectedExperiment = application.getSelection().getExperiment();
        // The threshold-percentage and blank-lane-flag columns exist only while an experiment is
        // selected; the blank flag is built with that experiment object.
        if (selectedExperiment.isPresent()) {
            result.add(new PercentProbesAboveThresholdProperty(application, provider));
            result.add(new BlankLaneFlagProperty(application, provider, selectedExperiment.get()));
        }
        // A single annotation produces no column. With a count of 0 or 1 the loop is skipped,
        // while a count of 3 adds columns for indexes 0, 1 and 2, each also given the total.
        if (annotationCount > 1) {
            for (int i = 0; i < annotationCount; i++) {
                result.add(new LaneSetAnnotationProperty(annotationCount, i, application, provider));                
            }
        }
        result.add(new GenderProperty(application, provider));
        result.add(new SampleNameProperty(application, provider));
        result.add(new CartridgeIdProperty(application, provider));
        result.add(new LaneNumberProperty(application, provider));
        result.add(new ImportDateProperty(application, provider));
        result.add(new AnalyteTypesProperty(application, provider));
        result.add(new GeneRLFProperty(application, provider));
        result.add(new QCFlagProperty(application, provider));
        // The detailed flag is used only here, to choose the extra columns from LanePropertyUtil
        // that go between QC flag and file version.
        result.addAll(LanePropertyUtil.getLaneProperties(application, provider, detailed));
        result.add(new FileVersionProperty(application, provider));
        result.add(new ScannerIDProperty(application, provider));
        result.add(new StagePositionProperty(application, provider));
        result.add(new FOVCountProperty(application, provider));
        result.add(new FOVCountedProperty(application, provider));
        result.add(new OwnerProperty(application, provider));
        result.add(new CommentsProperty(application, provider));
        result.add(new ScannedDateProperty(application, provider));

        return result;
    }

    /**
     * Default accepts any codeset, including null; subclasses narrow this.
     */
    public boolean acceptCodeset(Codeset codeset) {
        return true;
    }

    /**
     * A plain lookup in the set given at construction.
     */
    public boolean isInArea(LanesViewArea area) {
        return areas.contains(area);
    }

    public String getDescription() {
        Object value = getValue();
        // Dates use the default date-and-time format, null becomes an empty string, and any other
        // value uses its toString.
        if (value instanceof Date) value = DateConstants.DEFAULT_DATE_WITH_TIME_FORMAT.format((Date) value);
        return value == null ? "" : value.toString();
    }

    public abstract Object getLaneProperty(Lane lane);

    public void setLaneProperty(Application application, Lane lane, Object value) {
        // The default body never reads value and only saves the lane in its current state. The
        // save runs through the data model without a refresh, labelled "Update Lane Properties",
        // with the application frame as parent and a new raw data service per call.
        application.getDataModel().executeUpdateWithoutRefresh(application.getFrame(), "Update Lane Properties", () -> {
            RawDataService rawDataService = ServiceFactory.getInstance().createRawDataService();
            rawDataService.updateLane(lane);
        });
    }

    public Lane getLane() {
        // Null when there is no provider or the provider supplies no lane.
        return provider != null ? provider.getLane() : null;
    }

    @Override
    public Object getValue() {
        Lane lane = getLane();
        // With no lane, null is returned without calling the subclass, so getLaneProperty always
        // receives a non-null lane.
        return lane != null ? getLaneProperty(lane) : null;
    }

    @Override
    public void setValue(Object value) {
        Lane lane = getLane();
        // A missing lane fails here with IllegalStateException instead of reaching setLaneProperty
        // with null.
        if (lane == null) throw new IllegalStateException("Lane must not be null.");
        // Uses the application captured at construction, not one looked up at call time.
        setLaneProperty(application, lane, value);
    }
}
