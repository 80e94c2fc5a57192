/*
 * Lays out the header rows of a lane-oriented CSV export on top of ExpressionDataCsvExporter.
 * There is one row per entry of LANE_ATTRIBUTES, in list order. Each row holds the attribute
 * label, blank cells up to the data columns, and then that attribute's value for each lane. The
 * list is filled once in the static initializer, and each entry is an anonymous LaneAttribute that
 * reads one property of a Lane. The static row fillers are package-visible, so other exporters can
 * reuse them with their own column offset.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Sample;
import com.lorrivik.services.export.CsvExporter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class LaneBasedCsvExporter extends ExpressionDataCsvExporter {
    /**
     * The label column plus two blank columns come before the lane values, so lane i's value goes
     * to column i + 3.
     */
    private static final int COLUMNS_BEFORE_DATA = 3;

    private final LaneSample[] lanes;

    protected LaneBasedCsvExporter(LaneSample[] lanes, Object[][] expressionData) {
        super(expressionData);
        this.lanes = lanes;
    }

    /**
     * Only the first lane's codeset is consulted; an empty lanes array throws here.
     */
    protected Codeset getCodeset() {
        return lanes[0].getLane().getCodeset();
    }

    protected int getRowsBeforeData() {
        // One header row per attribute, so adding an entry to LANE_ATTRIBUTES adds a row to every
        // export built on this class.
        return LANE_ATTRIBUTES.size();
    }

    protected void fillRowBeforeData(int row, Object[] rowData) {
        // The row index picks the attribute by position, so the header order follows the order of
        // the add calls in the static block.
        fillLaneAttributeRow(rowData, lanes, LANE_ATTRIBUTES.get(row), COLUMNS_BEFORE_DATA);
    }

    /**
     * Writes the label at column 0, empty strings in columns 1 to columnsBeforeData - 1, and
     * values from columnsBeforeData on. The row must have at least columnsBeforeData +
     * lanes.length cells; with an offset of 3 and two lanes, cells 0 to 4 are filled.
     */
    static void fillLaneAttributeRow(Object[] row, LaneSample[] lanes, LaneAttribute attribute, int columnsBeforeData) {
        row[0] = attribute.name;
        for (int i = 1; i < columnsBeforeData; i++)
            row[i] = "";
        for (int i = 0; i < lanes.length; i++) {
            row[i + columnsBeforeData] = attribute.getValue(lanes[i].getLane());
        }
    }

    /**
     * Same layout as the overload above, but it takes Lane objects directly instead of unwrapping
     * them from LaneSample.
     */
    static void fillLaneAttributeRow(Object[] row, Lane[] lanes, LaneAttribute attribute, int columnsBeforeData) {
        row[0] = attribute.name;
        for (int i = 1; i < columnsBeforeData; i++)
            row[i] = "";
        for (int i = 0; i < lanes.length; i++) {
            row[i + columnsBeforeData] = attribute.getValue(lanes[i]);
        }
    }

    /**
     * The constructor is private, so attributes can only be created inside LaneBasedCsvExporter,
     * as the static block does. The name field is read directly by fillLaneAttributeRow as the
     * column-0 label.
     */
    public abstract static class LaneAttribute {
        private final String name;


        private LaneAttribute(String name) {
            this.name = name;
        }

        abstract Object getValue(Lane lane);

    }

    /**
     * Shared by every instance and filled once when the class loads; its order fixes the header
     * row order.
     */
    public final static List<LaneAttribute> LANE_ATTRIBUTES = new ArrayList<LaneAttribute>();

    static {
        LANE_ATTRIBUTES.add(new LaneAttribute("File Name") {
            public Object getValue(Lane lane) {
                return lane.getRccFileName();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Description") {
            public Object getValue(Lane lane) {
                return lane.getDescription();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Sample ID") {
            public Object getValue(Lane lane) {
                // A lane without a sample yields null for Sample ID instead of throwing.
                Sample sample = lane.getSample();
                if (sample == null)
                    return null;
                return sample.getSampleName();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Owner") {
            public Object getValue(Lane lane) {
                return lane.getOwner();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Sample Date") {
            public Object getValue(Lane lane) {
                // A missing scan date becomes an empty string; otherwise the date is formatted
                // with CsvExporter.DATE_FORMAT.
                Date date = lane.getScannedDate();
                return date != null ? CsvExporter.DATE_FORMAT.format(date) : "";
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("File Version") {
            public Object getValue(Lane lane) {
                return lane.getRccFileVersion();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Gene RLF") {
            public Object getValue(Lane lane) {
                return lane.getGeneRLF();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Comments") {
            public Object getValue(Lane lane) {
                return lane.getComments();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Lane ID") {
            public Object getValue(Lane lane) {
                return lane.getLaneNumber();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("FOV Count") {
            public Object getValue(Lane lane) {
                return lane.getFovCount();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("FOV Counted") {
            public Object getValue(Lane lane) {
                return lane.getFovCounted();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Scanner ID") {
            public Object getValue(Lane lane) {
                return lane.getScannerId();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Stage Position") {
            public Object getValue(Lane lane) {
                return lane.getStagePosition();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Binding Density") {
            public Object getValue(Lane lane) {
                return lane.getBindingDensity();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Messages") {
            public Object getValue(Lane lane) {
                return lane.getAllMessages();
            }
        });
    }
}
