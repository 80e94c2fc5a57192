/*
 * Shows the properties of the Codeset picked in the raw data tree as an expanded property table
 * with no header. The properties read the panel's codeset field through a provider when they are
 * displayed. A new tree selection therefore only has to store the codeset and fire a data change,
 * and any node that is not a Codeset stores null.
 */
package com.lorrivik.ui.component.panel;

import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;
import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.CodesetProperty;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The panel to display rlf properties
 */
public class CodesetPropertiesPanel extends JPanel {
    private final PropertyTableModel tableModel;
    private Codeset codeset;

    public CodesetPropertiesPanel(final Application application) {
        super(new BorderLayout());
        
        // The anonymous provider reads the field on each call rather than capturing a value, so
        // the properties always see the codeset stored by the latest selection.
        CodesetProperty.CodesetProvider codesetProvider = new CodesetProperty.CodesetProvider() {
            @Override
            public Codeset getCodeset() {
                return codeset;
            }
        };
        List<CodesetProperty> properties = CodesetProperty.createProperties(codesetProvider);
        tableModel = new PropertyTableModel(properties);
        tableModel.setAutoExpand(true);
        PropertyTable table = new PropertyTable(tableModel);
        table.setTableHeader(null);
        table.setRowAutoResizes(true);
        table.expandAll();
        add(new JScrollPane(table), BorderLayout.CENTER);

        final AppSingleSelectionModel<Entity> rawDataSelection = application.getSelection().getRawTreeSelection();
        rawDataSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
            @Override
            public void selectionChanged(Entity newSelection) {
                final Codeset codeset = newSelection instanceof Codeset ? (Codeset) newSelection : null;
                setCodeset(codeset);
            }
        });
    }

    private void setCodeset(Codeset codeset) {
        this.codeset = codeset;
        // Without this event the table keeps showing the values it read for the previous codeset.
        tableModel.fireTableDataChanged();
    }
}
