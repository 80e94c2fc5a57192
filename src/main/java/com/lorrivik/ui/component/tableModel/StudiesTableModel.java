/*
 * A read-only table of studies whose columns are set up once in a static list shared by all
 * instances. Each Column supplies a header, a class, an optional renderer and a value extractor.
 * customizeTable installs the renderers by column index, and reload replaces the rows and fires a
 * full data change.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.StudiesProvider;
import com.lorrivik.model.entity.Study;
import com.lorrivik.ui.UIConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class StudiesTableModel
        extends DataChangeSupportTableModelImpl
        implements UIConstants {

    /**
     * A null renderer means the table's default renderer for the column class is kept.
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

        abstract Object getValue(Study study);

        TableCellRenderer getRenderer() {
            return renderer;
        }
    }

    /**
     * The order of insertion in the static block sets each column's index, which customizeTable
     * uses to place renderers.
     */
    private static final List<Column> columns = new ArrayList<Column>();

    static {
        columns.add(new Column("Study Name", String.class) {
            @Override
            Object getValue(Study study) {
                return study.getStudyName();
            }
        });
        columns.add(new Column("Group", String.class) {
            @Override
            Object getValue(Study study) {
                return study.getGroup();
            }
        });
        columns.add(new Column("Research Area", String.class) {
            @Override
            Object getValue(Study study) {
                return study.getResearchArea();
            }
        });
        // Only this column carries its own renderer, RENDERER_DATE.
        columns.add(new Column("Creation Date",
                Date.class, RENDERER_DATE) {
            @Override
            Object getValue(Study study) {
                return study.getCreateDate();
            }
        });
        columns.add(new Column("Description",
                String.class) {
            @Override
            Object getValue(Study study) {
                final String description = study.getDescription();
                // Only descriptions longer than 50 characters are cut: an 80-character one becomes
                // its first 50 characters plus "...", 53 in all. Text of exactly 50 characters and
                // null are returned unchanged.
                if (description != null && description.length() > 50) {
                    return description.substring(0, 50) + "...";
                }
                return description;
            }
        });
    }

    private final List<Study> studies = new ArrayList<Study>();

    @Override
    public void customizeTable(SortableTable table) {
        final TableColumnModel columnModel = table.getColumnModel();
        // The model index i is passed to the column model's getColumn, which takes view indexes,
        // so renderers land correctly only while view order matches model order.
        for (int i = 0; i < columns.size(); i++) {
            final TableCellRenderer renderer = columns.get(i).getRenderer();
            if (renderer != null) {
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
        return studies.size();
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
        final Study study = studies.get(rowIndex);
        return columns.get(columnIndex).getValue(study);
    }

    /**
     * Edits are ignored, and isCellEditable already refuses them.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    /**
     * A null provider leaves the table empty, and the event is fired in both cases.
     */
    public void reload(StudiesProvider studiesProvider) {
        studies.clear();
        if (studiesProvider != null) {
            studies.addAll(studiesProvider.getStudies());
        }
        fireTableDataChanged();
    }

    /**
     * The index is a model row, so a sorted view's row must be converted before calling.
     */
    public Study getStudy(int index) {
        return studies.get(index);
    }
}
