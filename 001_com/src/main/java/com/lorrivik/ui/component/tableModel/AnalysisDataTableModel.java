/*
 * Adapts a list of Analysis entities to a sortable table. Each column is a DataColumn object that
 * knows its header, value class and editability, and how to read its value from an Analysis and,
 * for editable columns, how to write it. Cell reads and writes find the Analysis by row index in
 * items and hand it to the column at the same index, so the order of the columns list is the
 * table's column order. Name and description edits are saved through the analysis service inside
 * the application's data model update. setData replaces every row and fires a full data-changed
 * event.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.services.analysis.AnalysisDataService;
import com.lorrivik.services.analysis.AnalysisService;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.renderer.BoldHeaderRenderer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class AnalysisDataTableModel extends DataChangeSupportTableModelImpl {

    /**
     * Rows in display order; replaced wholesale by setData and indexed directly by row number.
     */
    private final List<Analysis> items = new ArrayList<>();
    /**
     * Column definitions, where index i must match column i of the table; customizeTable,
     * getValueAt and setValueAt all rely on this.
     */
    private final List<DataColumn> columns = new ArrayList<>();

    public AnalysisDataTableModel(final Application application) {
        columns.add(new DataColumn("Analysis Name", String.class, true) {
            @Override
            protected Object getValue(final Analysis data) {
                return data.getName();
            }

            @Override
            public void setValue(Analysis data, Object aValue) {
                AnalysisDataService analysisDataService = application.getServiceFactory().createAnalysisDataService();
                Analysis analysis = analysisDataService.findAnalysesByName(aValue.toString(), data.getExperiment());

                if (analysis != null) {
                    if(analysis.getName().equals(data.getName()))
                        return;
                    DialogUtil.showWarning(application.getFrame(), "Duplicate Analysis Name", "Please specify unique analysis name.");
                    return;
                }
                data.setName(aValue.toString());
                updateAnalysis(data, application);
            }
        });
        columns.add(new DataColumn("Description", String.class, true) {
            @Override
            protected Object getValue(final Analysis data) {
                return data.getDescription();
            }

            @Override
            public void setValue(Analysis data, Object aValue) {
                // Description edits are not checked; the entity is changed in memory and then
                // saved.
                data.setDescription(aValue.toString());
                updateAnalysis(data, application);
            }
        });
        columns.add(new DataColumn("Created Date", Date.class) {
            @Override
            protected Object getValue(final Analysis data) {
                return data.getCreateDate();
            }
        });
        columns.add(new DataColumn("Analysis Type", String.class) {
            @Override
            protected Object getValue(final Analysis data) {
                final AnalysisType analysisType = data.getAnalysisType();
                // Advanced analyses show the type text followed by ". Plugin name: '" plus the
                // plugin name and a closing quote; other types return the AnalysisType value
                // itself.
                if (analysisType == AnalysisType.ADVANCED_ANALYSIS) {
                    return analysisType.toString() + ". Plugin name: '" + data.getPluginName() + "'";
                } else {
                    return analysisType;
                }
            }
        });
        columns.add(new DataColumn("Data Type", String.class) {
            @Override
            protected Object getValue(final Analysis data) {
                return data.getExperimentType();
            }
        });

        columns.add(new DataColumn("Experiment Name", String.class) {
            @Override
            protected Object getValue(final Analysis data) {
                // Reads through the analysis's experiment, so every Analysis shown needs a
                // non-null experiment.
                return data.getExperiment().getName();
            }

        });
    }

    /**
     * Hands the save to the data model's executeUpdate as a Runnable, with a title and the
     * application frame; the Analysis has already been changed in memory when this is called.
     */
    private void updateAnalysis(final Analysis data,final Application application) {

        application.getDataModel().executeUpdate(application.getFrame(), "Update Analysis Properties", new Runnable() {
            @Override
            public void run() {
                AnalysisService rawDataService = application.getServiceFactory().createAnalysisService();
                rawDataService.save(data);
            }
        });
    }

    /**
     * Copies the given list's elements, so later changes to the caller's list do not alter the
     * rows; the full change event makes listeners reread everything.
     */
    public void setData(final List<Analysis> dataList) {
        items.clear();
        items.addAll(dataList);
        fireTableDataChanged();
    }

    @Override
    public void customizeTable(final SortableTable table) {
        // Wraps the header's default renderer in a bold one and sets it only on editable columns,
        // matching table columns to definitions by position.
        final TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        final TableCellRenderer boldHeaderRenderer = new BoldHeaderRenderer(headerRenderer);

        final TableColumnModel columnModel = table.getColumnModel();

        for (int i = 0; i < columns.size(); i++) {
            final DataColumn column = columns.get(i);
            if (column.editable) {
                columnModel.getColumn(i).setHeaderRenderer(boldHeaderRenderer);
            }
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columns.get(columnIndex).editable;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columns.get(columnIndex).clazz;
    }

    @Override
    public int getDataRowCount() {
        return items.size();
    }

    @Override
    public int getRowCount() {
        return getDataRowCount();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(final int columnIndex) {
        return columns.get(columnIndex).name;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final Analysis data = items.get(rowIndex);

        return columns.get(columnIndex).getValue(data);
    }

    @Override
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
        final Analysis data = items.get(rowIndex);

        columns.get(columnIndex).setValue(data, aValue);
    }

    /**
     * The given rows are indices into items, so callers working from a sorted view must convert
     * them to model indices first; an index out of range throws.
     */
    public List<Analysis> getData(final int[] rows) {
        final List<Analysis> result = new ArrayList<Analysis>(rows.length);

        for (final int row : rows) {
            result.add(items.get(row));
        }

        return result;
    }

    /**
     * Column definition holding the header name, the value class reported to the table and whether
     * cells may be edited; the two-argument constructor makes a read-only column.
     */
    private abstract static class DataColumn {
        private final String name;
        private final Class<?> clazz;
        private final boolean editable;

        protected DataColumn(final String name, final Class<?> clazz) {
            this.name = name;
            this.clazz = clazz;
            this.editable = false;
        }

        protected DataColumn(final String name, final Class<?> clazz, final boolean editable) {
            this.name = name;
            this.clazz = clazz;
            this.editable = editable;
        }

        protected abstract Object getValue(final Analysis data);

        /**
         * The default write does nothing, so setValueAt has no effect on read-only columns;
         * editable columns override this.
         */
        public void setValue(Analysis data, Object aValue) {
        }

    }
}
