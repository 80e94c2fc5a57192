/*
 * Read-only Swing table model that lists experiments, one row per Experiment and one column per
 * entry in a static list of Column objects, each of which pulls its cell value from an Experiment
 * and may carry its own renderer. reload replaces the rows from a provider and fires a data
 * change. customizeTable installs the column renderers by list position, and
 * getHiddenColumnIndexesByDefault reports the Build column as hidden. The column list is static,
 * so all instances share it, and its order fixes every column index the model reports.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.ExperimentsProvider;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.ui.UIConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang.ArrayUtils;

public class ExperimentsTableModel extends DataChangeSupportTableModelImpl implements UIConstants {

    /**
     * Ordered column definitions whose position in this list is the model column index used by
     * getColumnName, getColumnClass, getValueAt and customizeTable.
     */
    private static final List<Column> columns = new ArrayList<Column>();
    private static final String EXPERIMENT_NAME = "Experiment Name";
    private static final String STUDY_NAME = "Study Name";
    private static final String OWNER = "Owner";
    private static final String PROTOCOL = "Protocol";
    private static final String CREATION_DATE = "Creation Date";
    private static final String BUILD = "Build";
    private static final String DESCRIPTION = "Description";
    
    /**
     * Rows in display order, replaced only by reload and read by model index in getValueAt and
     * getExperiment.
     */
    private final List<Experiment> experiments = new ArrayList<Experiment>();

    static {
        columns.add(new Column(EXPERIMENT_NAME, String.class) {
            @Override
            Object getValue(Experiment experiment) {
                return experiment.getName();
            }
        });

        columns.add(new Column(STUDY_NAME, String.class) {
            @Override
            Object getValue(Experiment experiment) {
                // Requires getStudy() to be non-null for every listed experiment, because the
                // study name is read directly from it.
                return experiment.getStudy().getStudyName();
            }
        });

        columns.add(new Column(OWNER, String.class) {
            @Override
            Object getValue(Experiment experiment) {
                return experiment.getOwner();
            }
        });

        columns.add(new Column(PROTOCOL, String.class) {
            @Override
            Object getValue(Experiment experiment) {
                return experiment.getProtocol();
            }
        });

        // This is the only column built with a renderer, so customizeTable installs RENDERER_DATE
        // here and leaves every other column on the table default.
        columns.add(new Column(CREATION_DATE, Date.class, RENDERER_DATE) {
            @Override
            Object getValue(Experiment experiment) {
                return experiment.getCreateDate();
            }
        });

        // hidden by default
        columns.add(new Column(BUILD, Boolean.class) {
            @Override
            Object getValue(Experiment experiment) {
                return experiment.isBuild();
            }
        });

        columns.add(new Column(DESCRIPTION, String.class) {
            @Override
            Object getValue(Experiment experiment) {
                String description = experiment.getDescription();
                // Long descriptions are cut to their first 50 characters plus "...", so an
                // 80-character text shows as 53 characters, while null or shorter text passes
                // through unchanged.
                if (description != null && description.length() > 50) {
                    return description.substring(0, 50) + "...";
                }
                return description;
            }
        });
    }

    @Override
    public void customizeTable(SortableTable table) {
        TableColumnModel columnModel = table.getColumnModel();
        // Columns are matched to the table's column model by list position, so this assumes the
        // view columns are still in model order when it is called.
        for (int i = 0; i < columns.size(); i++) {
            TableCellRenderer renderer = columns.get(i).getRenderer();
            if (renderer != null) {
                columnModel.getColumn(i).setCellRenderer(renderer);
            }
        }

        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // No cell is editable, which matches the empty setValueAt below.
        return false;
    }
    

    @Override
    public int getDataRowCount() {
        return this.experiments.size();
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
    public String getColumnName(int column) {
        return columns.get(column).name;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columns.get(columnIndex).clazz;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Experiment experiment = this.experiments.get(rowIndex);
        return columns.get(columnIndex).getValue(experiment);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    /**
     * The list is cleared first, so a null provider leaves an empty table. The table is then
     * notified and repainted through getTable().
     */
    public void reload(ExperimentsProvider experimentsProvider) {
        this.experiments.clear();
        if (experimentsProvider != null) {
            this.experiments.addAll(experimentsProvider.getExperiments());
        }
        fireTableDataChanged();
        getTable().repaint();
    }

    /**
     * Takes a model row index, so a view row from a sorted table must be converted to a model
     * index before calling.
     */
    public Experiment getExperiment(int index) {
        return this.experiments.get(index);
    }

    /**
     * A column's definition is its header text, the value class reported to the table, and an
     * optional renderer, where null means the table default; each anonymous subclass implements
     * getValue.
     */
    @SuppressWarnings({"unchecked"})
    private static abstract class Column {
        private final String name;
        private final Class clazz;
        private final TableCellRenderer renderer;

        private Column(String name, Class clazz) {
            this(name,clazz, null);
        }

        protected Column(String name, Class clazz, TableCellRenderer renderer) {
            this.name = name;
            this.clazz = clazz;
            this.renderer = renderer;
        }

        abstract Object getValue(Experiment experiment);
        TableCellRenderer getRenderer() { return renderer;}
    }


    @Override
    public int[] getHiddenColumnIndexesByDefault() {
        List<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).name.equals(BUILD)) {
                // Build is the sixth entry at list index 5, so this returns {6}. The loop stops at
                // the first match, and if no column is named Build the result is an empty array.
                result.add(i + 1); // hidden column indexes are offset by one
                break;
            }
        }
        return ArrayUtils.toPrimitive(result.toArray(new Integer[result.size()]));
    }
}
