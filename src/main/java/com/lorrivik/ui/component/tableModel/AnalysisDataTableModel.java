/*
 * Backs a JIDE SortableTable that lists Analysis rows. Each column is a DataColumn object that
 * reads a value from an Analysis and, for the two editable columns, writes an edit back.
 * getValueAt and setValueAt look up the row's Analysis in items and hand it to the column at that
 * index, so the order in which the constructor adds columns is the table's column order. A name or
 * description edit changes the entity in memory and then saves it through updateAnalysis, which
 * runs the save via the application's data model. setData replaces all rows and fires a full data
 * change, and getData maps row indices back to entities.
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
   * Rows in table order. setData replaces them all, and getValueAt, setValueAt and getData index
   * into them directly.
   */
  private final List<Analysis> items = new ArrayList<Analysis>();
  /**
   * Column definitions; the index in this list is the table column index used by every accessor
   * and by customizeTable.
   */
  private final List<DataColumn> columns = new ArrayList<DataColumn>();


  /**
   * Builds six columns, of which only the first two are editable. The others use the two-argument
   * DataColumn constructor, which sets editable to false. The editing columns capture the
   * application to create services, show dialogs and save.
   */
  public AnalysisDataTableModel(final Application application) {

    columns.add(
        new DataColumn(
            "Analysis Name",
            String.class,
            true
        ) {
            protected Object getValue(Analysis data) {
                return data.getName();
            }

            @Override
                public void setValue(Analysis data, Object aValue) {
                // Before renaming, looks up an analysis with the entered name in the same
                // experiment. If one is found and its name equals this row's current name, the
                // edit does nothing. Any other match counts as a duplicate, so a warning is shown
                // and nothing is saved.
                AnalysisDataService analysisDataService = application.getServiceFactory().createAnalysisDataService();
                Analysis analysis = analysisDataService.findAnalysesByName(aValue.toString(), data.getExperiment());
                if(analysis != null) {
                    // the name is unchanged, nothing to update
                    if(analysis.getName().equals(data.getName())){
                        return;
                    } else {
                        DialogUtil.showWarning(application.getFrame(), "Duplicate Analysis Name", "Please specify unique analysis name.");
                        return;
                    }
                }
                // Reached only when the lookup found nothing; the entity is renamed in memory
                // first and then saved.
                data.setName(aValue.toString());
                updateAnalysis(data, application);
            }
        }
    );
    columns.add(
        new DataColumn(
            "Description",
            String.class,
            true
        ) {
            protected Object getValue(Analysis data) {
                return data.getDescription();
            }

            @Override
                public void setValue(Analysis data, Object aValue) {
                // Description edits skip any uniqueness check and are saved right away.
                data.setDescription(aValue.toString());
                updateAnalysis(data, application);
            }
        }
    );
    columns.add(
        new DataColumn(
            "Created Date",
            Date.class
        ) {
            protected Object getValue(Analysis data) {
                return data.getCreateDate();
            }
        }
    );
    columns.add(
        new DataColumn(
            "Analysis Type",
            String.class
        ) {
            protected Object getValue(Analysis data) {
                AnalysisType analysisType = data.getAnalysisType();
                // Advanced analyses append the plugin name, e.g. "<type>. Plugin name: 'X'"; other
                // types return the enum value as a String.
                if (analysisType == AnalysisType.ADVANCED_ANALYSIS) {
                    return analysisType.toString() + ". Plugin name: '" + data.getPluginName() + "'";
                } else {
                    return analysisType == null ? null : analysisType.toString();
                }
            }
        }
    );
    columns.add(
        new DataColumn(
            "Data Type",
            String.class
        ) {
            protected Object getValue(Analysis data) {
                return data.getExperimentType();
            }
        }
    );
    columns.add(
        new DataColumn(
            "Experiment Name",
            String.class
        ) {
            protected Object getValue(Analysis data) {
                return data.getExperiment().getName();
            }
        }
    );
  }

    /**
     * Saves the edited entity through executeUpdate under a titled task. The AnalysisService is
     * created inside the Runnable, so both its creation and the save happen when executeUpdate
     * runs it.
     */
    private void updateAnalysis(final Analysis data, final Application application) {
        application.getDataModel().executeUpdate(application.getFrame(), "Update Analysis Properties", new Runnable() {
            public void run() {
                AnalysisService analysisService = application.getServiceFactory().createAnalysisService();
                analysisService.save(data);
            }
        });
    }


    /**
     * Copies the given entries into items instead of keeping the caller's list, so later changes
     * to that list don't reach the table until setData is called again.
     */
    public void setData(List<Analysis> dataList) {
    items.clear();
    items.addAll(dataList);

    fireTableDataChanged();
  }

  @Override
  public void customizeTable(SortableTable table) {
    // Wraps the table's default header renderer so that editable columns get a bold header. This
    // assumes the column model is still in the same order as columns.
    TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
    TableCellRenderer boldHeaderRenderer = new BoldHeaderRenderer(headerRenderer);
    TableColumnModel columnModel = table.getColumnModel();

    for (int i = 0; i < columns.size(); i++) {
      DataColumn column = columns.get(i);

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
  public String getColumnName(int columnIndex) {
    return columns.get(columnIndex).name;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    Analysis data = items.get(rowIndex);
    return columns.get(columnIndex).getValue(data);
  }

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    Analysis data = items.get(rowIndex);
    columns.get(columnIndex).setValue(data, aValue);
  }

    /**
     * Collects the entities at the given row indices into a new list, in the order the indices are
     * given; an index outside items throws IndexOutOfBoundsException.
     */
    public List<Analysis> getData(int[] rows) {
        List<Analysis> result = new ArrayList<Analysis>(rows.length);
        for (final int row : rows) {
            result.add(items.get(row));
        }
        return result;
    }

    /**
     * Pairs a header name and column class with a value getter. setValue does nothing by default,
     * so a read-only column ignores any value that reaches setValueAt.
     */
    private static abstract class DataColumn {
        private final String name;
        private final Class<?> clazz;
        private final boolean editable;

        protected DataColumn(String name, Class<?> clazz) {
            this.name = name;
            this.clazz = clazz;
            editable = false;
        }

        protected DataColumn(String name, Class<?> clazz, boolean editable) {
            this.name = name;
            this.clazz = clazz;
            this.editable = editable;
        }

        protected abstract Object getValue(Analysis data);
        public void setValue(Analysis data, Object aValue) { }
    }
}
