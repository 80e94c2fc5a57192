package com.lorrivik.services.util;

import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.export.CsvExporter;

import java.util.Date;

/**
 * Columns of a Partek lane export. Each constant wraps an anonymous LaneAttribute that holds the
 * header name and reads one value from a Lane, and the enum passes getName and getValue on to it.
 * values() returns the columns in declaration order.
 */
public enum PartekExportLaneAttribute {
    Filename(new LaneAttribute("Filename") {
        @Override
        public Object getValue(Lane lane) {
            return lane.getRccFileName();
        }
    }),
    Sample(new LaneAttribute("Sample") {
        @Override
        public Object getValue(Lane lane) {
            // The condition name, if populateLanesWithTreatmentGroups set one, comes before the
            // name taken from the file.
            Condition treatmentGroup = lane.getTreatmentGroup();
            if (treatmentGroup != null) {
                return treatmentGroup.getConditionName();
            }
            return getLaneName(lane);
        }
    }),
    Description(new LaneAttribute("Description") {
        @Override
        public Object getValue(Lane lane) {
            return lane.getDescription();
        }
    }),
    Sample_Comments(new LaneAttribute("Sample_Comments") {
        @Override
        public Object getValue(Lane lane) {
            return lane.getComments();
        }
    }),
    Sample_Date(new LaneAttribute("Sample_Date") {
        @Override
        public Object getValue(Lane lane) {
            Date date = lane.getScannedDate();
            // Dates are turned into text with the exporter's shared format. A missing date gives
            // an empty string rather than null.
            return date != null ?
                    CsvExporter.DATE_FORMAT.format(date) :
                    "";
        }
    }),
    Sample_GeneRLF(new LaneAttribute("Sample_GeneRLF") {
        @Override
        public Object getValue(Lane lane) {
            return lane.getGeneRLF();
        }
    }),
    Sample_ID(new LaneAttribute("Sample_ID") {
        @Override
        public Object getValue(Lane lane) {
            return lane.getSample().getSampleName();
        }
    }),
    Sample_Owner(new LaneAttribute("Sample_Owner") {
        @Override
        public Object getValue(Lane lane) {
            return lane.getOwner();
        }
    }),
    Sample_SystemAPF(new LaneAttribute("Sample_SystemAPF") {
        @Override
        public Object getValue(Lane lane) {
            return lane.getSystemAPF();
        }
    }),
    Lane_BindingDensity(new LaneAttribute("Lane_BindingDensity") {
        @Override
        public Object getValue(Lane lane) {
            return lane.getBindingDensity();
        }
    }),
    Lane_CartridgeID(new LaneAttribute("Lane_CartridgeID") {
        @Override
        public Object getValue(Lane lane) {
            return lane.getCartridgeId();
        }
    }),
    Lane_FovCount(new LaneAttribute("Lane_FovCount") {
        @Override
        public Object getValue(Lane lane) {
            return lane.getFovCount();
        }
    }),
    Lane_FovCounted(new LaneAttribute("Lane_FovCounted") {
        @Override
        public Object getValue(Lane lane) {
            return lane.getFovCounted();
        }
    }),
    Lane_ID(new LaneAttribute("Lane_ID") {
        @Override
        public Object getValue(Lane lane) {
            // This column holds the lane number, not the entity id.
            return lane.getLaneNumber();
        }
    }),
    Lane_ScannerID(new LaneAttribute("Lane_ScannerID") {
        @Override
        public Object getValue(Lane lane) {
            return lane.getScannerId();
        }
    }),
    Lane_StagePosition(new LaneAttribute("Lane_StagePosition") {
        @Override
        public Object getValue(Lane lane) {
            return lane.getStagePosition();
        }
    });

    /**
     * Every constant passes its own attribute, and this field is set once here.
     */
    PartekExportLaneAttribute(LaneAttribute laneAttribute) {
        this.laneAttribute = laneAttribute;
    }

    /**
     * Returns the stored header string, not name(), even though the two are written the same.
     */
    public String getName() {
        return laneAttribute.getName();
    }

    public Object getValue(Lane lane) {
        return laneAttribute.getValue(lane);
    }

    /**
     * Private and abstract, so only the anonymous subclasses inside this enum can make instances.
     */
    private static abstract class LaneAttribute {

        private final String name;

        private LaneAttribute(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        abstract Object getValue(Lane lane);
    }

    private LaneAttribute laneAttribute;

    /**
     * Cuts the file name at the last ".rcc", ignoring case, so "Run01.RCC" gives "Run01" and
     * "a.rcc.bak" gives "a". A name without it is returned whole.
     */
    private static String getLaneName(Lane lane) {
        String rccFileName = lane.getRccFileName();
        int i = rccFileName.toLowerCase().lastIndexOf(".rcc");

        if( i!=-1)
            rccFileName= rccFileName.substring(0, i);

        return rccFileName;
    }
}
