/*
 * Describes the column layout for lane rows: property columns come first, then one column per
 * factor, which matches the indexing in LaneRow.getValueAt.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration;

import com.jidesoft.grid.TableModelAdapter;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import java.util.List;

public class LanesTableModelAdapter implements TableModelAdapter {
    public final List<Factor> factors;
    private final List<LaneSampleProperty> properties;

    public LanesTableModelAdapter(List<Factor> factors, List<LaneSampleProperty> properties) {
        this.factors = factors;
        this.properties = properties;
    }

    @Override
    public int getColumnCount() {
        // Total columns cover both lists; either list may be empty, but neither may be null.
        return factors.size() + properties.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex < properties.size()) {
            return properties.get(columnIndex).getName();
        } else {
            // Factor columns are headed by the factor's toString.
            return factors.get(columnIndex - properties.size()).toString();
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex < properties.size()) {
            return properties.get(columnIndex).getType();
        } else {
            // The column class comes from the factor's type.
            return factors.get(columnIndex - properties.size()).getFactorType().getType();
        }
    }
}
