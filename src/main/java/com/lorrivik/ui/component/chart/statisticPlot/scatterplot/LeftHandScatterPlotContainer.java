/*
 * Builds the left panel of the scatter plot dialog: a Select all checkbox, a check list of
 * dictionary items, a group type combo box and a check list of group names, stacked vertically.
 * Each user change asks the dialog to redraw via updatePlot(true). getLinesToShow and
 * getGroupsToShow read the current checks and remember any non-empty result in selectedLines or
 * selectedGroups. The mouse listeners use those copies to re-check one entry when everything was
 * unchecked, and updateLinesToShowCheckBoxList uses selectedLines to restore checks after
 * relabelling. Group names come from GroupService for the chosen type.
 */
package com.lorrivik.ui.component.chart.statisticPlot.scatterplot;

import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.scatterplot.DictionaryItem;
import com.lorrivik.model.scatterplot.GroupDescription;
import com.lorrivik.model.scatterplot.GroupType;
import com.lorrivik.model.scatterplot.LineLabelType;
import com.lorrivik.services.analysis.scatterplot.GroupService;
import com.lorrivik.ui.analysis.dialog.ScatterPlotDialog;
import com.lorrivik.ui.component.chart.statisticPlot.PointProperties;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Left Part of GUI with 
    two CheckBoxList, a JCheckBox and a JComboBox Selector
 * 
 * when its updated just Models will be selected
 * 
 */
public class LeftHandScatterPlotContainer extends JPanel {

    private final CheckBoxList linesToShow;
    private final CheckBoxList groupsToShow;
    private final JComboBox<GroupType> groupTypeSelector;
    /**
     * Last non-empty line selection, written only by getLinesToShow; null until that method first
     * returns items.
     */
    private List<DictionaryItem> selectedLines;
    private List<String> selectedGroups;
    private JCheckBox selectAll;
    private final ScatterPlotDialog dialog;
    /**
     * The caller's list, relabelled in place by updateLinesToShowCheckBoxList.
     */
    private final List<DictionaryItem> items;

    public LeftHandScatterPlotContainer(ScatterPlotDialog dialog, List<DictionaryItem> items) {
        this.dialog = dialog;
        this.items = items;
        linesToShow = new CheckBoxList();
        linesToShow.setClickInCheckBoxOnly(true);
        groupsToShow = new CheckBoxList();
        groupsToShow.setClickInCheckBoxOnly(true);

        final DefaultListModel<DictionaryItem> linesToShowModel = new DefaultListModel<>();

        for (DictionaryItem item : items)
            linesToShowModel.addElement(item);

        linesToShow.setModel(linesToShowModel);
        // All items start checked, matching the Select all box, which also starts selected.
        linesToShow.setSelectedObjects(new Vector<>(items));
        linesToShow.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {

                // Calling getLinesToShow here also refreshes selectedLines as a side effect.
                if (getLinesToShow().size() != 0) {
                    // select box is selected all items
                    selectAll.setSelected(
                            linesToShow.getCheckBoxListSelectedIndices().length == linesToShowModel
                                    .size());
                    dialog.updatePlot(true);
                } else {
                    // at least one dictionary item is always selected
                    DictionaryItem selectedLine = selectedLines.get(0);
                    // Re-checks the first item of the last remembered non-empty selection.
                    linesToShow.setCheckBoxListSelectedValue(selectedLine, true);
                }
            }
        });
        // The combo box starts on the first GroupType constant.
        groupTypeSelector = new JComboBox<>(GroupType.values());
        groupTypeSelector.setPreferredSize(new Dimension(0, 30));
        groupTypeSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                GroupType groupType = (GroupType) groupTypeSelector.getSelectedItem();
                // ComboBox has changed, the first step is to reset the groupToShow list
                initGroupsToShow(items, groupType);
                dialog.updatePlot(true);
            }
        });

        // The group list is filled once here from that initial type; this reads dialog.getModel(),
        // so the dialog's model must be ready before this panel is built.
        GroupType groupType = (GroupType) groupTypeSelector.getSelectedItem();
        initGroupsToShow(items, groupType);

        groupsToShow.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (getGroupsToShow().size() != 0) {
                    dialog.updatePlot(true);
                } else {
                    // selectedGroups is still null if no non-empty group selection was ever read,
                    // for example while the type has been NONE throughout; then nothing is
                    // re-checked.
                    if (selectedGroups != null) {
                        // at least one group is always selected
                        String selectedGroup = selectedGroups.get(0);
                        groupsToShow.setCheckBoxListSelectedValue(selectedGroup, true);
                    }

                }
            }
        });
        selectAll = new JCheckBox("Select all", true);
        selectAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // checkbox "select all" listener
                if (selectAll.isSelected()) {
                    linesToShow.selectAll();
                } else {
                    // Unchecking leaves only the item whose index equals the index in the dialog's
                    // x-axis sample combo box, so both lists must share one order.
                    int selectedIndex = dialog.getComboBoxSampleXAxis().getSelectedIndex();
                    linesToShow.setCheckBoxListSelectedIndex(selectedIndex);
                }
                dialog.updatePlot(true);
            }
        });

        // FIX parts keep their preferred height and the two FLEXIBLE scroll panes share the
        // remaining space.
        setLayout(new JideBoxLayout(this, JideBoxLayout.Y_AXIS, 0));
        add(selectAll, JideBoxLayout.FIX);
        add(new JScrollPane(linesToShow), JideBoxLayout.FLEXIBLE);
        add(groupTypeSelector, JideBoxLayout.FIX);
        add(new JScrollPane(groupsToShow), JideBoxLayout.FLEXIBLE);
    }

    /**
     * initialize DictionaryItems group in left panel, and reset
     * 
     * @param items
     * @param groupType
     */
    public void initGroupsToShow(List<DictionaryItem> items, GroupType groupType) {
        if (groupType != GroupType.NONE) {
            final DefaultListModel<String> groupsToShowModel = new DefaultListModel<>();
            GroupService groupService = new GroupService();
            Vector<String> groupNames = new Vector<>();
            // Groups are always built with LineLabelType.RCC_FILE_NAME, whatever label type the
            // lines currently show.
            List<GroupDescription> geneGroups = groupService.getGeneGroups(
                    dialog.getModel().getDataCube(), dialog.getModel().getAnalysis().getExperiment(), 
                    items, LineLabelType.RCC_FILE_NAME, groupType);
            for (GroupDescription groupDescription : geneGroups) {
                String groupName = groupDescription.getName();
                groupsToShowModel.addElement(groupName);
                groupNames.add(groupName);
            }
            groupsToShow.setModel(groupsToShowModel);
            // all groups start selected
            groupsToShow.setSelectedObjects(groupNames);

        } else {

            // With NONE the list is empty, so getGroupsToShow returns nothing and selectedGroups
            // keeps its older value.
            groupsToShow.setModel(new DefaultListModel<>());
        }
    }

    /**
     * gets GroupType from ComboBox
     * 
     * @return GroupType
     */
    public GroupType getGroupType() {
        return (GroupType) groupTypeSelector.getSelectedItem();
    }

    public void setGroupType(GroupType groupType) {
        // Choosing a type other than the current one fires the combo's action listener, which
        // rebuilds the groups and redraws the plot.
        groupTypeSelector.setSelectedItem(groupType);
    }

    /**
     * gets selected DictionaryItems
     * 
     * @return list of DictionaryItems
     */
    public List<DictionaryItem> getLinesToShow() {
        final List<DictionaryItem> items = new ArrayList<>();

        for (Object o : linesToShow.getCheckBoxListSelectedValues())
            items.add((DictionaryItem) o);

        // An empty result leaves selectedLines alone, so it always holds the last non-empty
        // selection.
        if (items.size() != 0) {
            selectedLines = items;
        }

        return items;
    }

    /**
     * gets selected group names
     * 
     * @return list of group names
     */
    public List<String> getGroupsToShow() {
        final List<String> items = new ArrayList<>();

        for (Object o : groupsToShow.getCheckBoxListSelectedValues())
            items.add((String) o);

        if (items.size() != 0) {
            selectedGroups = items;
        }

        return items;
    }

    /**
     * Rebuilds the list of DictionaryItem with labels of the given type and
     * restores the selection
     * 
     * @param lineLabelType
     * @param pointPropertiesMap
     */
    public void updateLinesToShowCheckBoxList(LineLabelType lineLabelType,
            Map<DictionaryItem, PointProperties> pointPropertiesMap) {
        final DefaultListModel<DictionaryItem> linesToShowModel = new DefaultListModel<>();
        // update dictionary item in LeftHandScatterPlotContainer
        for (DictionaryItem lineToShow : items) {
            PointProperties pointProperties = pointPropertiesMap.get(lineToShow);
            // Every item gets the new label type; its name is replaced only when stored properties
            // exist for it with that same type.
            lineToShow.setLineLabelType(lineLabelType);
            if (pointProperties != null) {
                if (lineLabelType == pointProperties.getLineLabelType()) {
                    lineToShow.setName(pointProperties.getName());
                }
            }
            linesToShowModel.addElement(lineToShow);
        }
        // reset model and selection
        linesToShow.setModel(linesToShowModel);
        // Checks are restored from selectedLines, the last non-empty selection read by
        // getLinesToShow.
        linesToShow.setSelectedObjects(new Vector<>(selectedLines));
    }
}
