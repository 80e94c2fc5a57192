/*
 * Registers table columns on a DataCubeTransformConfiguration by forwarding a variable name,
 * header and description to addColumn. The values come either from a ColumnNames constant or from
 * three loose strings.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;

public class ConfigurationUtil {

    /**
     * Unpacks the constant's getNameVariable, getColumnName and getDescription in that order,
     * matching addColumn's parameter order.
     */
    public static void addConfigurationColumn(DataCubeTransformConfiguration transformConfiguration, ColumnNames columnNames) {
        transformConfiguration.addColumn(columnNames.getNameVariable(), columnNames.getColumnName(), columnNames.getDescription());
    }

    /**
     * For columns not in ColumnNames. Arguments pass through unchanged, so their order must stay
     * variable, header, description.
     */
    public static void addConfigurationColumn(DataCubeTransformConfiguration transformConfiguration, String variableName, String columnName, String description) {
        transformConfiguration.addColumn(variableName, columnName, description);
    }

}
