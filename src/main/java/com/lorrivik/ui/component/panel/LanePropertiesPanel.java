/*
 * Shows the editable properties of whichever lane is selected in the raw-data tree, in a property
 * table with no header. A selection listener on the raw tree selection passes the new lane, or
 * null for any other selection, to setLane. setLane ends any open edit, stores the lane, hides the
 * properties that do not accept its codeset and refreshes the model. The panel hands itself to the
 * properties as their LaneProvider, so they read the current lane through getLane.
 */
package com.lorrivik.ui.component.panel;

import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;
import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;

@SuppressWarnings("serial")
public class LanePropertiesPanel extends JPanel implements UIConstants, LaneProvider {

    private Application application;
    private PropertyTableModel<LaneProperty> tableModel;
    private PropertyTable table;
    private List<LaneProperty> properties;
    private Lane lane;

    public LanePropertiesPanel(Application application) {
        super(new BorderLayout());
        this.application = application;
        // The properties get this panel as their provider, so every value they show or edit comes
        // from getLane, which returns null until a Lane is selected.
        properties = LaneProperty.createProperties(application, this, true);
        tableModel = new PropertyTableModel<>(properties);
        tableModel.setAutoExpand(true);
        table = new PropertyTable(tableModel);
        table.setTableHeader(null);
        table.setRowAutoResizes(true);
        table.expandAll();
        add(new JScrollPane(table), BorderLayout.CENTER);

        AppSingleSelectionModel<Entity> rawDataSelection = application.getSelection().getRawTreeSelection();
        rawDataSelection.addSelectionListener(newSelection -> {
            // A selection that is not a Lane, including no selection, clears the lane rather than
            // keeping the previous one.
            Lane lane = newSelection instanceof Lane ? (Lane) newSelection : null;
            setLane(lane);
        });
    }

    private void setLane(Lane lane) {
        // The open edit is ended before the lane field changes, so it finishes against the lane
        // that was being edited.
        if (table.isEditing()) {
            table.editingStopped(new ChangeEvent(this));
        }
        this.lane = lane;
        // A null lane gives a null codeset, and acceptCodeset alone decides which rows stay
        // visible then.
        Codeset codeset = lane != null ? lane.getCodeset() : null;
        for (LaneProperty property : properties) {
            property.setHidden(!property.acceptCodeset(codeset));
        }
        // After the hidden flags change, refresh rebuilds the rows, expandAll reopens collapsed
        // groups and the event repaints the table.
        tableModel.refresh();
        tableModel.expandAll();
        tableModel.fireTableDataChanged();
    }

    @Override
    public Lane getLane() {
        return lane;
    }
}
