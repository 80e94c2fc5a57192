/*
 * Read-only table of experiments whose seven columns are fixed descriptors shared by all instances
 * through a static list. Each descriptor pairs a header, a value class and an optional renderer
 * with a function that reads one field of an Experiment. Column queries index into that list, and
 * value queries also index the model's own experiment list by row. reload replaces the rows from a
 * provider, fires the change event and repaints the attached table, so setTable must come first.
 */
package com.lorrivik.ui.component.tableModel;

import com.google.common.collect.Lists;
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

import org.apache.commons.lang3.ArrayUtils;

public class ExperimentsTableModel extends DataChangeSupportTableModelImpl implements UIConstants {

    /**
     * Filled once by the static block. List order is the column order, and all instances share it.
     */
    private static final List<Column> columns = new ArrayList<>();
    private static final String EXPERIMENT_NAME = "Experiment Name";
    private static final String STUDY_NAME = "Study Name";
    private static final String OWNER = "Owner";
    private static final String PROTOCOL = "Protocol";
    private static final String CREATION_DATE = "Creation Date";
    private static final String BUILD = "Build";
    private static final String DESCRIPTION = "Description";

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
        // The only column with its own renderer, so customizeTable installs just this one.
        columns.add(new Column(CREATION_DATE, Date.class, RENDERER_DATE) {
            @Override
            Object getValue(Experiment experiment) {
                return experiment.getCreateDate();
            }
        });
        columns.add(new Column(BUILD, Boolean.class) {
            @Override
            Object getValue(Experiment experiment) {
                // Returned as Boolean to match the declared class, which a JTable shows with its
                // default check-box renderer.
                return experiment.isBuild();
            }
        });
        columns.add(new Column(DESCRIPTION, String.class) {
            @Override
            Object getValue(Experiment experiment) {
                final String description = experiment.getDescription();
                // Long descriptions are cut to 50 characters plus an ellipsis; for example, 60
                // characters become 53. Descriptions of 50 characters or fewer, and null, pass
                // through unchanged.
                if (description != null && description.length() > 50) {
                    return description.substring(0, 50) + "...";
                }
                return description;
            }
        });
    }

    private final List<Experiment> experiments = new ArrayList<>();

    /**
     * Column i of the column model is taken to be descriptor i, which holds while the view columns
     * are still in model order at attach time.
     */
    @Override
    public void customizeTable(SortableTable table) {
        TableColumnModel columnModel = table.getColumnModel();
        for (int i = 0; i < columns.size(); i++) {
            final TableCellRenderer renderer = columns.get(i).getRenderer();
            if(renderer != null){
                columnModel.getColumn(i).setCellRenderer(renderer);
            }
        }
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public int getDataRowCount() {
        return experiments.size();
    }

    /**
     * Replaces the base preview behaviour so all experiments show without calling showAll.
     */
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
        Experiment experiment = experiments.get(rowIndex);
        return columns.get(columnIndex).getValue(experiment);
    }

    /**
     * Edits are discarded; isCellEditable never lets a cell reach here from the table's editor.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

    }

    /**
     * A null provider leaves the table empty. The repaint goes through getTable(), so a table must
     * be attached.
     */
    public void reload(ExperimentsProvider experimentsProvider) {
        experiments.clear();
        if (experimentsProvider != null) {
            experiments.addAll(experimentsProvider.getExperiments());
        }
        fireTableDataChanged();
        getTable().repaint();
    }

    /**
     * Index is a model row; a view index from a sorted table must be converted first.
     */
    public Experiment getExperiment(int index) {
        return experiments.get(index);
    }

    /**
     * Private column descriptor used only by this model, with a raw value class and an optional
     * renderer.
     */
    private static abstract class Column {

        private final String name;
        private final Class clazz;
        private final TableCellRenderer renderer;

        private Column(String name, Class clazz) {
            this(name, clazz, null);
        }

        protected Column(String name, Class clazz, TableCellRenderer renderer) {
            this.name = name;
            this.clazz = clazz;
            this.renderer = renderer;
        }

        abstract Object getValue(Experiment experiment);

        TableCellRenderer getRenderer() {
            return renderer;
        }
    }

    /**
     * Only the Build column is hidden by name when no stored layout exists.
     */
    @Override
    public List<String> getHiddenColumnsByDefault() {
        return Lists.newArrayList(BUILD);
    }

    /**
     * Returns the Build column's position plus one. With Build at position 5 this gives {6}.
     */
    @Override
    public int[] getHiddenColumnIndexesByDefault() {
        final List<Integer> result = new ArrayList<>();
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).name.equals(BUILD)) {
                result.add(i + 1);
                break;
            }
        }
        return ArrayUtils.toPrimitive(result.toArray(new Integer[result.size()]));
    }
}
