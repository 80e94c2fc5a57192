/*
 * Builds and caches, for each group type, the groups of plot points returned by GroupService, each
 * with its own colored and shaped chart model. It hands these out as ScatterPlotDrawModel lists.
 * It also keeps a PointProperties entry per dictionary item; entries survive rebuilds and override
 * the generated styles. initProcessingData runs first from the constructor and must run again
 * whenever the data, label type or group type change, before any get*Models call.
 */
package com.lorrivik.ui.component.chart.statisticPlot.scatterplot;

import com.lanteno.common.utils.datacube.DataCube;
import com.jidesoft.chart.PointShape;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.comparator.AlphanumComparator;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.scatterplot.DictionaryItem;
import com.lorrivik.model.scatterplot.GroupDescription;
import com.lorrivik.model.scatterplot.GroupDictionaryItem;
import com.lorrivik.model.scatterplot.GroupType;
import com.lorrivik.model.scatterplot.LineLabelType;
import com.lorrivik.model.scatterplot.PlotPoint;
import com.lorrivik.model.scatterplot.ScatterPlotData;
import com.lorrivik.services.analysis.scatterplot.GroupService;
import com.lorrivik.ui.component.chart.statisticPlot.PointProperties;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScatterPlotProcessingData {

    /**
     * Static and shared by all instances. It is reset to 0 on each initProcessingData call and
     * decremented once per non-default group, so the first gets -1 and the next -2, in the same
     * order on every rebuild.
     */
    private static long GROUP_ID = 0;

    /**
     * Keyed by GroupType in enum order; the inner maps are keyed by group name.
     */
    private Map<GroupType, Map<String, Group>> groupsMap;
    /**
     * Never cleared by initProcessingData. Entries persist across rebuilds, and new items are only
     * added.
     */
    private Map<DictionaryItem, PointProperties> pointPropertiesMap = new LinkedHashMap<>();
    private DataCube dataCube;
    private Experiment experiment;
    private ScatterPlotData scatterPlotData;
    private GroupType selectedGroupType;


    /**
     * Group i gets shape i mod 11 and color i mod 21, so the color and shape pair repeats only
     * after 231 groups.
     */
    public static final PointShape[] pointShapes = {
            PointShape.DISC, PointShape.BOX, PointShape.DIAMOND, PointShape.UP_TRIANGLE, PointShape.DOWN_TRIANGLE,
            PointShape.CIRCLE, PointShape.SQUARE, PointShape.HORIZONTAL_LINE, PointShape.VERTICAL_LINE, PointShape.UPRIGHT_CROSS,
            PointShape.DIAGONAL_CROSS
    };

    public static final Color[] pointColors = {
            new Color(128, 0, 0), new Color(128, 128, 0), new Color(0, 0, 255), new Color(255, 102, 0), new Color(0, 128, 0),
            new Color(102, 102, 153), new Color(255, 0, 0), new Color(153, 204, 0), new Color(51, 204, 204), new Color(128, 0, 128),
            new Color(0, 128, 128), new Color(255, 153, 0), new Color(51, 153, 102), new Color(51, 102, 255), new Color(255, 0, 255),
            new Color(255, 255, 0), new Color(0, 255, 255), new Color(153, 51, 102), new Color(255, 204, 0), new Color(0, 255, 0),
            new Color(0, 204, 255)
    };

    /**
     * experiment must be assigned before initProcessingData, which passes the field to
     * GroupService. dataCube is stored only here, so getDataCube always returns the constructor's
     * cube.
     */
    public ScatterPlotProcessingData(final DataCube dataCube, final Experiment experiment, final ScatterPlotData scatterPlotData){
        this.dataCube = dataCube;
        this.experiment = experiment;
        initProcessingData(dataCube, scatterPlotData, LineLabelType.RCC_FILE_NAME, GroupType.NONE);
    }

    public Map<String, Group> getGroups(final GroupType groupType){
        return groupsMap.get(groupType);
    }

    /**
     * Replaces groupsMap. Each group type from GroupService gets its own name-keyed map, and NONE
     * is treated as one default group per selected line.
     */
    public void initProcessingData(final DataCube dataCube, final ScatterPlotData scatterPlotData, final LineLabelType lineLabelType,
                                   final GroupType selectedGroupType){
        this.scatterPlotData = scatterPlotData;
        groupsMap = new TreeMap<GroupType, Map<String, Group>>();
        this.selectedGroupType = selectedGroupType;

        List<DictionaryItem> linesToShow = scatterPlotData.getLinesToShow();

        GroupService groupService = new GroupService();
        Map<GroupType, List<GroupDescription>> groupDescriptionMap = groupService.getGroupDescriptionMap(dataCube, experiment, lineLabelType, linesToShow);
        GROUP_ID = 0L;

        for(GroupType groupType : groupDescriptionMap.keySet()){
            boolean defaultGroups = groupType == GroupType.NONE;
            List<GroupDescription> groupDescriptions = groupDescriptionMap.get(groupType);
            Map<String, Group> groups = getGroups(groupDescriptions, scatterPlotData, linesToShow, lineLabelType, groupType, defaultGroups);
            groupsMap.put(groupType, groups);
        }
    }

    private Map<String, Group> getGroups(final List<GroupDescription> groupDescriptions, final ScatterPlotData scatterPlotData,
                                         final List<DictionaryItem> selectedLines, final LineLabelType lineLabelType,
                                         final GroupType groupType, final boolean defaultGroups){
        // AlphanumComparator orders names such as "line2" before "line10". A duplicate name
        // replaces the earlier group.
        Map<String, Group> groups = new TreeMap<String, Group>(new AlphanumComparator());
        int colorIndex = 0;
        int shapeIndex = 0;
        for(int i = 0; i < groupDescriptions.size(); i ++){
            GroupDescription groupDescription = groupDescriptions.get(i);
            // The index is reset to 0 once it reaches the array length, so the palette and the
            // shapes cycle.
            if(colorIndex == pointColors.length){
                colorIndex = 0;
            }
            Color pointColor = pointColors[colorIndex ++];
            if(shapeIndex == pointShapes.length){
                shapeIndex = 0;
            }
            PointShape pointShape = pointShapes[shapeIndex ++];
            ChartStyle pointStyle = new ChartStyle(pointColor, pointShape).withPoints();
            DefaultChartModel pointModel = new DefaultChartModel(groupDescription.getName());
            DictionaryItem dictionaryItem;
            Group group;
            if(defaultGroups){
                // Assumes description i belongs to selected line i and that there are no more
                // descriptions than lines.
                dictionaryItem = selectedLines.get(i);
                group = new DefaultGroup(groupDescription, dictionaryItem, scatterPlotData.getPointsMap(), selectedLines, pointModel, pointStyle);
            } else {
                dictionaryItem = new GroupDictionaryItem(GROUP_ID -= 1L);
                dictionaryItem.setLineLabelType(lineLabelType);
                dictionaryItem.setSameNameForAllLabelTypes(groupDescription.getName());
                ((GroupDictionaryItem)dictionaryItem).setGroupType(groupType);
                group = new Group(groupDescription, scatterPlotData.getPointsMap(), selectedLines, pointModel, pointStyle);
            }
            // A stored entry overrides the generated color, shape and size. Its name applies only
            // if it was saved under the same label type.
            PointProperties pointProperties = pointPropertiesMap.get(dictionaryItem);
            if(pointProperties != null){
                updatePointStyle(pointStyle, pointProperties);

                if(lineLabelType == pointProperties.getLineLabelType()) {
                    updatePointModel(pointModel, pointProperties);
                }
            } else {
                // With no stored entry, one is recorded from the generated style, so the next
                // rebuild reproduces the same look.
                pointPropertiesMap.put(dictionaryItem, createPointProperty(pointStyle, dictionaryItem));
            }
            group.selectLines();
            groups.put(group.getGroupDescription().getName(), group);
        }
        return groups;
    }

    private void updatePointStyle(final ChartStyle pointStyle,final PointProperties pointProperties){
        pointStyle.setPointColor(pointProperties.getColor());
        pointStyle.setPointShape(pointProperties.getShape());
        pointStyle.setPointSize(pointProperties.getSize());
    }

    private void updatePointModel(final DefaultChartModel pointModel, final PointProperties pointProperties){
        pointModel.setName(pointProperties.getName());
    }

    private PointProperties createPointProperty(final ChartStyle pointStyle, final DictionaryItem dictionaryItem){
        PointProperties newProperties = new PointProperties();
        newProperties.setName(dictionaryItem.getName());
        newProperties.setColor(pointStyle.getPointColor());
        newProperties.setSize(pointStyle.getPointSize());
        newProperties.setShape(pointStyle.getPointShape());
        newProperties.setLineLabelType(dictionaryItem.getLineLabelType());
        return newProperties;
    }

    /**
     * Returns one draw model per default group whose item is in linesToShow, in alphanumeric
     * group-name order. For a non-NONE group type, each line's own model is cleared and refilled
     * with that line's points from each shown group, in groupsToShow order.
     */
    public List<ScatterPlotDrawModel> getPointModels(final List<DictionaryItem> linesToShow, final List<String> groupsToShow,
                                                     final GroupType groupType){
        List<ScatterPlotDrawModel> pointModels = new ArrayList<ScatterPlotDrawModel>();

        final Map<String, Group> defaultGroups = groupsMap.get(GroupType.NONE);
        final Map<String, Group> actualGroups = groupsMap.get(groupType);

        for(Group group : defaultGroups.values()){
            DefaultGroup defaultGroup = (DefaultGroup)group;
            final DictionaryItem lineToShow = defaultGroup.getDictionaryItem();
            if(linesToShow.contains(lineToShow)){
                if(groupType != GroupType.NONE){
                    DefaultChartModel lineModel = defaultGroup.getPointModel();
                    // The shared model is cleared so that points from an earlier call are not
                    // duplicated.
                    lineModel.clearPoints();
                    for(String groupName : groupsToShow){
                        Group actualGroup = actualGroups.get(groupName);
                        for(PlotPoint plotPoint : (List<PlotPoint>) (List) actualGroup.getGroupPointsMap().get(lineToShow)){
                            lineModel.addPoint(plotPoint);
                        }
                    }
                    pointModels.add(new ScatterPlotDrawModel(lineModel, defaultGroup.getPointStyle()));
                } else {
                    pointModels.add(new ScatterPlotDrawModel(defaultGroup.getPointModel(), defaultGroup.getPointStyle()));
                }
            }
        }
        return pointModels;
    }

    /**
     * Iterates and filters exactly as getPointModels does, so position i in both lists refers to
     * the same line.
     */
    public List<ScatterPlotDrawModel> getTrendLineModels(final List<DictionaryItem> linesToShow, final ShowRegressionType type, int digitsAfterComa ){
        List<ScatterPlotDrawModel> trendLineModels = new ArrayList<>();
        final Map<String, Group> defaultGroups = groupsMap.get(GroupType.NONE);
        for(Group group : defaultGroups.values()){
            DefaultGroup defaultGroup = (DefaultGroup)group;
            final DictionaryItem lineToShow = defaultGroup.getDictionaryItem();
            if(linesToShow.contains(lineToShow)) {
                trendLineModels.add(new ScatterPlotDrawModel(defaultGroup.getLineModelName(type, digitsAfterComa), defaultGroup.getTrendLineModel(), defaultGroup.getTrendLineStyle()));
            }
        }
        return trendLineModels;
    }

    /**
     * Returns one point-less model per name in groupsToShow, in that order, each named after its
     * group and carrying the group's style.
     */
    public List<ScatterPlotDrawModel> getGroupModels(final GroupType groupType, final List<String> groupsToShow){
        List<ScatterPlotDrawModel> groupModels = new ArrayList<>();
        final Map<String, Group> actualGroups = groupsMap.get(groupType);
        for(String groupName : groupsToShow){
            Group group = actualGroups.get(groupName);
            groupModels.add(new ScatterPlotDrawModel(new DefaultChartModel(group.getGroupDescription().getName()), group.getPointStyle()));
        }
        return groupModels;
    }

    public Map<DictionaryItem, PointProperties> getPointPropertiesMap() {
        return pointPropertiesMap;
    }

    /**
     * Merges rather than replaces. Only keys already in this map are updated, null values are
     * skipped, and keys found only in the argument are ignored.
     */
    public void setPointPropertiesMap(final Map<DictionaryItem, PointProperties> pointPropertiesMap){
        for(DictionaryItem dictionaryItem : this.pointPropertiesMap.keySet()){
            PointProperties pointProperties = pointPropertiesMap.get(dictionaryItem);
            if(pointProperties != null){
                this.pointPropertiesMap.put(dictionaryItem, pointProperties);
            }
        }
    }

    public DataCube getDataCube() {
        return dataCube;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public ScatterPlotData getScatterPlotData() {
        return scatterPlotData;
    }

    public GroupType getSelectedGroupType() {
        return selectedGroupType;
    }
}
