/*
 * Base for CSV exports whose data columns are lanes. Above the data it writes one header row per
 * lane attribute: the attribute's name, then that attribute's value for every lane. The
 * constructor ties the lane array to the expression data by requiring one lane per column.
 * LANE_ATTRIBUTES is filled once in the static block and fixes both the number and the order of
 * those header rows. Concrete subclasses provide getDefaultFileName and can use getCodeset to
 * reach the first lane's codeset.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.export.CsvExporter;
import com.lorrivik.services.util.ExpressionData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class to export lane based data in CSV format.
 */
public abstract class LaneBasedCsvExporter extends ExpressionDataCsvExporter {

    /**
     * Column order of the lane header values; lanes[i] matches expression data column i.
     */
    private final Lane[] lanes;

    /**
     * Creates a new CSV exporter initialized with specified parameters.
     *
     * @param records probes of interest
     * @param lanes lanes of interest
     * @param expressionData expression data of interest
     * @param tupleIndex tuple index
     */
    protected LaneBasedCsvExporter(List<CodesetRecord> records, Lane[] lanes, ExpressionData[][] expressionData,
            int tupleIndex) {
        super(records, expressionData, tupleIndex);

        // expressionData must have at least one row. For example, 3 lanes against 4 expression
        // columns throw here.
        if (lanes.length != expressionData[0].length) {
            throw new IllegalStateException("Lanes count = " + lanes.length + " but expression data column count = " + expressionData[0].length);
        }

        this.lanes = lanes;
    }

    /**
     * Takes the codeset of lane 0 only, so at least one lane is required.
     */
    protected Codeset getCodeset() {
        return lanes[0].getCodeset();
    }

    @Override
    protected int getRowsBeforeData() {
        // One header row per attribute, which with the list built below is 15 rows.
        return LANE_ATTRIBUTES.size();
    }

    @Override
    protected void fillRowBeforeData(int row, Object[] rowData) {
        // row indexes LANE_ATTRIBUTES directly, so it must lie in 0 to getRowsBeforeData() - 1.
        // For example, row 4 writes the Sample Date row.
        fillLaneAttributeRow(rowData, lanes, LANE_ATTRIBUTES.get(row), getColumnsBeforeData());
    }

    /**
     * The attribute name goes in cell 0, cells 1 to columnsBeforeData - 1 are blanked, and lane
     * values start at columnsBeforeData. With columnsBeforeData 3 and 2 lanes, cells 1 and 2 are
     * empty and the lanes fill cells 3 and 4. Package-level and static, so it needs no exporter
     * instance.
     */
    static void fillLaneAttributeRow(Object[] row, Lane[] lanes, LaneAttribute attribute, int columnsBeforeData) {
        row[0] = attribute.name;

        for (int i = 1; i < columnsBeforeData; i++) {
            row[i] = "";
        }

        for (int i = 0; i < lanes.length; i++) {
            row[i + columnsBeforeData] = attribute.getValue(lanes[i]);
        }
    }

    /**
     * Pairs a header label with a getter applied to one lane. Instances exist only as the
     * anonymous subclasses added in the static block.
     */
    private static abstract class LaneAttribute {

        private final String name;

        private LaneAttribute(String name) {
            this.name = name;
        }

        abstract Object getValue(Lane lane);
    }

    /**
     * Insertion order is the order of the header rows and the index that fillRowBeforeData passes
     * in as row.
     */
    static final List<LaneAttribute> LANE_ATTRIBUTES = new ArrayList<LaneAttribute>();

    static {
        LANE_ATTRIBUTES.add(new LaneAttribute("File Name") {
            @Override
            public Object getValue(Lane lane) {
                return lane.getRccFileName();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Description") {
            @Override
            public Object getValue(Lane lane) {
                return lane.getDescription();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Sample ID") {
            @Override
            public Object getValue(Lane lane) {
                // Reads the name through the lane's sample, so each exported lane needs a sample.
                return lane.getSample().getSampleName();
            }
        });

        LANE_ATTRIBUTES.add(new LaneAttribute("Owner") {
            @Override
            public Object getValue(Lane lane) {
                return lane.getOwner();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Sample Date") {
            @Override
            public Object getValue(Lane lane) {
                // A missing scan date becomes an empty cell rather than a formatted date.
                final Date date = lane.getScannedDate();

                return date != null ? CsvExporter.DATE_FORMAT.format(date) : "";
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("File Version") {
            @Override
            public Object getValue(Lane lane) {
                return lane.getRccFileVersion();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Gene RLF") {
            @Override
            public Object getValue(Lane lane) {
                return lane.getGeneRLF();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Comments") {
            @Override
            public Object getValue(Lane lane) {
                return lane.getComments();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Lane ID") {
            @Override
            public Object getValue(Lane lane) {
                return lane.getLaneNumber();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("FOV Count") {
            @Override
            public Object getValue(Lane lane) {
                return lane.getFovCount();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("FOV Counted") {
            @Override
            public Object getValue(Lane lane) {
                return lane.getFovCounted();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Scanner ID") {
            @Override
            public Object getValue(Lane lane) {
                return lane.getScannerId();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Stage Position") {
            @Override
            public Object getValue(Lane lane) {
                return lane.getStagePosition();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Binding Density") {
            @Override
            public Object getValue(Lane lane) {
                return lane.getBindingDensity();
            }
        });
        LANE_ATTRIBUTES.add(new LaneAttribute("Messages") {
            @Override
            public Object getValue(Lane lane) {
                return lane.getAllMessages();
            }
        });
    }
}
