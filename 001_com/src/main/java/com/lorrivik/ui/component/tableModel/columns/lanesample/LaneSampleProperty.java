/*
 * Defines table columns that each read one value from a lane sample, plus factories that build the
 * column lists for a single-experiment lanes table and for a merged multi-experiment one. Each
 * column asks its LaneProvider for the current LaneSample on every read, so getValue,
 * getDescription and the subclass's getLaneProperty see whichever lane the provider returns at
 * that moment, and yield null or an empty string when there is none. Writes go from setValue to
 * setLaneProperty, which needs a lane and runs a lane update through the application's data model.
 * The areas set given at construction decides, through isInArea, which view areas show the column.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample;

import com.jidesoft.grid.Property;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.DateConstants;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.tableModel.LanesViewArea;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedAssayTypeProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedBindingDensityProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedBindingDensityQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedBindingDensityQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedCartridgeIdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedCommentsProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedDescriptionProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedFMDetectionQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedFMDetectionQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedFOVCountProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedFOVCountedProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedFileNameProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedFileVersionProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedFragmentationQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedFragmentationQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedGenderProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedGeneRLFProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedImagineQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedImagineQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedImportDateProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedInvariantQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedInvariantQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedLaneNumberProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedLaneSampleNameProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedOwnerProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedPositiveControlQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedPositiveControlQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedSampleNameProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedScannedDateProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedScannerIDProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedStagePositionProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedSubcodeSetProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.merged.MergedTreatmentGroupProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.AssayTypeProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.BindingDensityProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.BindingDensityQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.BindingDensityQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.BindingDensityQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.CartridgeIdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.CommentsProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.DescriptionProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.FMDetectionQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.FMDetectionQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.FMDetectionQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.FOVCountProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.FOVCountedProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.FileNameProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.FileVersionProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.FragmentationQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.FragmentationQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.FragmentationQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.GenderProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.GeneRLFProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.ImagineQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.ImagineQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.ImagineQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.ImportDateProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.InvariantQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.InvariantQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.InvariantQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.LaneNumberProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.OwnerProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.PositiveControlQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.PositiveControlQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.PositiveControlQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.QCFlagProperty;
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

import org.apache.commons.lang.ArrayUtils;

public abstract class LaneSampleProperty extends Property implements UIConstants, Texts{

    /**
     * Shared area sets that subclasses hand to the constructor; AREA_ALL holds every LanesViewArea
     * constant and AREA_NONE holds none, so a column built with AREA_NONE answers false to every
     * isInArea call.
     */
    protected final static EnumSet<LanesViewArea> AREA_ALL;
    protected final static EnumSet<LanesViewArea> AREA_NONE;
    protected final static EnumSet<LanesViewArea> AREA_RAW_ANNOTATIONS;
    protected final static EnumSet<LanesViewArea> AREA_RAW_EXPERIMENT;
    
    static{
        AREA_ALL = EnumSet.allOf(LanesViewArea.class);
        AREA_NONE = EnumSet.noneOf(LanesViewArea.class);
        AREA_RAW_ANNOTATIONS = EnumSet.of(LanesViewArea.RAW, LanesViewArea.ANNOTATIONS);
        AREA_RAW_EXPERIMENT = EnumSet.of(LanesViewArea.RAW, LanesViewArea.EXPERIMENT);
    }
    
    
    /**
     * Source of the current lane and of the application; may be null, in which case getLane and
     * getValue return null.
     */
    private final LaneProvider provider;
    /**
     * View areas this column belongs to, queried by isInArea; the constructor stores the set it is
     * given as is.
     */
    private final EnumSet<LanesViewArea> areas;
    
    /**
     * Adds one candidate column to the list under the merged-view rules. With an empty columnNames
     * nothing is added at all, not even an experiment-independent column. A null experiment adds
     * the column unchanged; otherwise the column is added only if its base name is listed, and it
     * is renamed first, so "Owner" for experiment "Run A" becomes "Owner (Run A)".
     */
    private static void checkBeforeAddColumn(List<LaneSampleProperty> laneSampleProperties, LaneSampleProperty laneSampleProperty, 
            Experiment experiment, String... columnNames){
        
        if(columnNames.length == 0){ //no columns specified
            return;
        }
        
        String name = laneSampleProperty.getName();
        if(experiment == null){ //no experiment - add column
            laneSampleProperties.add(laneSampleProperty);
        } else {
            // The membership test runs on the name before the suffix is appended, so columnNames
            // must hold base names, not suffixed ones.
            if(ArrayUtils.contains(columnNames, name)){ //experiment and specified
                laneSampleProperty.setName(name + " (" + experiment.getName() + ")");
                laneSampleProperties.add(laneSampleProperty);
            }
        }
    }
    
    /**
     * Builds the merged-view columns: one copy of each merged column per experiment, each suffixed
     * with its experiment name, keeping only those whose base names appear in columnNames, then
     * regrouped in columnNames order. The sample ID column carries no suffix and stands for all
     * experiments; it survives the reordering only if its own name is listed. An empty columnNames
     * yields an empty list, and an empty experiments list yields at most the sample ID column.
     */
    public static List<LaneSampleProperty> createPropertiesForMergedExperiment(LaneProvider provider, List<Experiment> experiments, String... columnNames){
        List<LaneSampleProperty> result = new ArrayList<LaneSampleProperty>();

        //adding columns which are the same for every experiment
        checkBeforeAddColumn(result, new SampleIDProperty(provider), null, columnNames);
        
        // New instances are created for each experiment because checkBeforeAddColumn renames the
        // instance it adds; reusing one instance across experiments would overwrite the earlier
        // suffix. Unlisted instances are simply dropped, and the order of the calls below does not
        // decide the final column order.
        for(Experiment experiment : experiments){
            checkBeforeAddColumn(result, new MergedFileNameProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedTreatmentGroupProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedSampleNameProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedLaneSampleNameProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedSubcodeSetProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedDescriptionProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedGenderProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedCartridgeIdProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedLaneNumberProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedImportDateProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedAssayTypeProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedGeneRLFProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedQCFlagProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedImagineQCFlagProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedBindingDensityQCFlagProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedPositiveControlQCFlagProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedFMDetectionQCFlagProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedFragmentationQCFlagProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedInvariantQCFlagProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedFileVersionProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedScannerIDProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedStagePositionProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedBindingDensityProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedFOVCountProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedFOVCountedProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedOwnerProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedCommentsProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedScannedDateProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedImagineQCProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedBindingDensityQCProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedPositiveControlQCProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedFMDetectionQCProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedFragmentationQCProperty(provider), experiment, columnNames);
            checkBeforeAddColumn(result, new MergedInvariantQCProperty(provider), experiment, columnNames);
        }
        
        List<LaneSampleProperty> sortedProperties = new ArrayList<LaneSampleProperty>();
        
        // Reorders the columns by requested name. For example, with columnNames {"Owner", "File
        // Name"} and experiments A and B, the order becomes "Owner (A)", "Owner (B)", "File Name
        // (A)", "File Name (B)".
        for(String columnName : columnNames){
            for(LaneSampleProperty laneSampleProperty : result){
                // A column matches a listed name exactly or followed by its experiment suffix.
                // Duplicate names put the same instance into the list more than once.
                String propertyName = laneSampleProperty.getName();
                // Requiring " (" after the listed name keeps a column whose base name merely
                // starts with the same letters, such as "File Name Extra (A)" against "File Name",
                // from being pulled in.
                if(propertyName.equals(columnName) || propertyName.startsWith(columnName + " (")){
                    sortedProperties.add(laneSampleProperty);
                }
            }
        }
        
        return sortedProperties;
    }
    
    /**
     * Extracts the experiment name from a column name of the form "Column Name (experimentName)"
     * 
     * @param property
     * @return experiment name, or null if the column name contains none
     */
    protected static String getExperimentName(LaneSampleProperty property){
        String columnName = property.getName();
        // The last parentheses are used, so a base name that itself contains parentheses still
        // yields the suffix: "QC (Flag) (Run A)" gives "Run A".
        int start = columnName.lastIndexOf("(");
        int end = columnName.lastIndexOf(")");
        // Both marks must be present; a name with neither gives null.
        if(start != -1 && end != -1){
            return columnName.substring(start + 1, end);
        }
        
        return null;
    }
    
    /**
     * Builds the fixed column list for the non-merged lanes table, in display order. Every column
     * gets the same provider, so all of them show the same lane. With detailsView false the list
     * has 33 columns; true adds six threshold columns, each placed right after its QC column, plus
     * a TextProperty at the end, giving 40.
     */
    public static List<LaneSampleProperty> createProperties(LaneProvider provider, boolean detailsView){        
        List<LaneSampleProperty> result = new ArrayList<LaneSampleProperty>();
                
        result.add(new FileNameProperty(provider));
        result.add(new SampleNameProperty(provider));
        
        // The merged lane-sample-name column is used in this list too; here it is never renamed
        // with an experiment suffix.
        result.add(new MergedLaneSampleNameProperty(provider));
        
        result.add(new SubcodeSetProperty(provider));
        result.add(new DescriptionProperty(provider));
        result.add(new GenderProperty(provider));
        result.add(new CartridgeIdProperty(provider));
        result.add(new LaneNumberProperty(provider));
        result.add(new ImportDateProperty(provider));
        result.add(new AssayTypeProperty(provider));
        result.add(new GeneRLFProperty(provider));
        
        result.add(new QCFlagProperty(provider));
        result.add(new ImagineQCFlagProperty(provider));
        result.add(new BindingDensityQCFlagProperty(provider));
        result.add(new PositiveControlQCFlagProperty(provider));
        result.add(new FMDetectionQCFlagProperty(provider));
        result.add(new FragmentationQCFlagProperty(provider));
        result.add(new InvariantQCFlagProperty(provider));
        
        result.add(new FileVersionProperty(provider));
        result.add(new ScannerIDProperty(provider));
        result.add(new StagePositionProperty(provider));
        result.add(new BindingDensityProperty(provider));
        result.add(new FOVCountProperty(provider));
        result.add(new FOVCountedProperty(provider));
        result.add(new OwnerProperty(provider));
        result.add(new CommentsProperty(provider));
        result.add(new ScannedDateProperty(provider));
        
        result.add(new ImagineQCProperty(provider));
        if(detailsView){
            result.add(new ImagineQCThresholdProperty(provider));
        }
        result.add(new BindingDensityQCProperty(provider));
        if(detailsView){
            result.add(new BindingDensityQCThresholdProperty(provider));
        }
        result.add(new PositiveControlQCProperty(provider));
        if(detailsView){
            result.add(new PositiveControlQCThresholdProperty(provider));
        }
        result.add(new FMDetectionQCProperty(provider));
        if(detailsView){
            result.add(new FMDetectionQCThresholdProperty(provider));
        }
        result.add(new FragmentationQCProperty(provider));
        if(detailsView){
            result.add(new FragmentationQCThresholdProperty(provider));
        }
        result.add(new InvariantQCProperty(provider));
        if(detailsView){
            result.add(new InvariantQCThresholdProperty(provider));
        }
        
        if(detailsView){
            result.add(new TextProperty(provider));
        }
        
        return result;
    }
    
    /**
     * The name is passed to the base Property both as name and as display name. Every column
     * starts read-only; a subclass that should accept edits has to turn editing back on after this
     * constructor.
     */
    protected LaneSampleProperty(String name, Class<?> propClass, String category, LaneProvider provider, EnumSet<LanesViewArea> areas){
        super(name, name, propClass, category);
        this.provider = provider;
        this.areas = areas;
        setEditable(false);
    }
    
    /**
     * Default accepts every codeset; a subclass can override this to restrict which codesets the
     * column applies to.
     */
    public boolean acceptCodeset(Codeset codeset){
        return true;
    }
    
    public boolean isInArea(LanesViewArea area){
        return areas.contains(area);
    }

    /**
     * Text form of the value: dates go through the shared export date format, null (which includes
     * having no current lane) becomes an empty string, and anything else uses toString.
     */
    @Override
    public String getDescription() {
        Object value = getValue();
        if(value instanceof Date){
            value = DateConstants.DEFAULT_EXPORT_DATE_FORMAT.format((Date) value);
        }
        return value == null ? "" : value.toString();
    }

    /**
     * Reads this column's value from the given lane; getValue calls it only once it holds a
     * non-null lane.
     */
    public abstract Object getLaneProperty(LaneSample lane);
    
    /**
     * Base write path: inside the data model's executeUpdate, labelled "Update Lane Properties"
     * and tied to the application frame, it obtains a RawDataService and saves the lane's
     * underlying lane object.
     */
    public void setLaneProperty(final Application application, final LaneSample lane, Object value){
        application.getDataModel().executeUpdate(application.getFrame(), "Update Lane Properties", new Runnable(){
            @Override
            public void run(){
                // The service is created inside the runnable, so it is obtained only when the
                // update actually runs, not when setLaneProperty is called.
                final RawDataService rawDataService = application.getServiceFactory().createRawDataService();
                rawDataService.updateLane(lane.getLane());
            }
        });
    }
    
    public LaneSample getLane(){
        return provider != null ? provider.getLane() : null;
    }

    /**
     * Resolves the lane afresh on each call, so the cell follows the provider's current lane; with
     * no lane it returns null rather than calling getLaneProperty.
     */
    @Override
    public Object getValue(){
        LaneSample lane = getLane();
        return lane != null ? getLaneProperty(lane) : null;
    }
    
    @Override
    public void setValue(Object value){
        LaneSample lane = getLane();
        // A lane is required because the write needs a lane to save; the exception signals that
        // the provider currently has none.
        if(lane == null){
            throw new IllegalStateException("Lane must not be null.");
        }
        // Reaching here means getLane returned a lane, and getLane returns null whenever provider
        // is null, so provider is non-null at this call.
        setLaneProperty(provider.getApplication(), lane, value);        
    }
    
    /**
     * Supplies the lane a column reads and the application used for updates. getLane is consulted
     * on every read and write, so one provider can serve many columns and switch lanes between
     * calls.
     */
    public static interface LaneProvider{
        LaneSample getLane();
        Application getApplication();
    }
}
