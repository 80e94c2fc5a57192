/*
 * Defines the fixed set of per-lane columns for a Partek export, each pairing a column header with
 * the code that reads its value from a LaneSample. Every constant wraps an anonymous
 * LaneAttribute, and the enum's getName and getValue simply delegate to it, so adding a column
 * means adding a constant with its own extractor. Most columns read one field straight off the
 * sample's lane, while Sample, Sample_Date and Sample_ID handle missing data. values() yields the
 * constants in declaration order, so reordering them changes that order.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Sample;
import com.lorrivik.services.export.CsvExporter;

import java.util.Date;

public enum PartekExportLaneAttribute {

    Filename(new LaneAttribute("Filename") {
        @Override
        public Object getValue(final LaneSample laneSample) {
            return laneSample.getLane().getRccFileName();
        }
    }),

    /**
     * Prefers the treatment group's condition name; without a group the column falls back to the
     * RCC file name stripped of its extension, so a lane without a group is still labelled.
     */
    Sample(new LaneAttribute("Sample") {
        @Override
        public Object getValue(final LaneSample laneSample) {
            final Condition treatmentGroup = laneSample.getTreatmentGroup();
            if (treatmentGroup != null) {
                return treatmentGroup.getConditionName();
            }
            return getLaneName(laneSample);
        }
    }),

    Description(new LaneAttribute("Description") {
        @Override
        public Object getValue(final LaneSample laneSample) {
            return laneSample.getLane().getDescription();
        }
    }),

    Sample_Comments(new LaneAttribute("Sample_Comments") {
        @Override
        public Object getValue(final LaneSample laneSample) {
            return laneSample.getLane().getComments();
        }
    }),

    /**
     * A missing scan date becomes an empty string rather than null; a present one is formatted
     * with the shared CsvExporter date format.
     */
    Sample_Date(new LaneAttribute("Sample_Date") {
        @Override
        public Object getValue(final LaneSample laneSample) {
            final Date date = laneSample.getLane().getScannedDate();
            return date != null ? CsvExporter.DATE_FORMAT.format(date) : "";
        }
    }),

    Sample_GeneRLF(new LaneAttribute("Sample_GeneRLF") {
        @Override
        public Object getValue(final LaneSample laneSample) {
            return laneSample.getLane().getGeneRLF();
        }
    }),

    /**
     * Returns null, not an empty string, when the lane has no sample, unlike the date column
     * above.
     */
    Sample_ID(new LaneAttribute("Sample_ID") {
        @Override
        public Object getValue(final LaneSample laneSample) {
            final Sample sample = laneSample.getLane().getSample();
            if (sample == null) {
                return null;
            }
            return sample.getSampleName();
        }
    }),

    Sample_Owner(new LaneAttribute("Sample_Owner") {
        @Override
        public Object getValue(final LaneSample laneSample) {
            return laneSample.getLane().getOwner();
        }
    }),

    Sample_SystemAPF(new LaneAttribute("Sample_SystemAPF") {
        @Override
        public Object getValue(final LaneSample laneSample) {
            return laneSample.getLane().getSystemAPF();
        }
    }),

    Lane_BindingDensity(new LaneAttribute("Lane_BindingDensity") {
        @Override
        public Object getValue(final LaneSample laneSample) {
            return laneSample.getLane().getBindingDensity();
        }
    }),

    Lane_CartridgeID(new LaneAttribute("Lane_CartridgeID") {
        @Override
        public Object getValue(final LaneSample laneSample) {
            return laneSample.getLane().getCartridgeId();
        }
    }),

    Lane_FovCount(new LaneAttribute("Lane_FovCount") {
        @Override
        public Object getValue(final LaneSample laneSample) {
            return laneSample.getLane().getFovCount();
        }
    }),

    Lane_FovCounted(new LaneAttribute("Lane_FovCounted") {
        @Override
        public Object getValue(final LaneSample laneSample) {
            return laneSample.getLane().getFovCounted();
        }
    }),

    Lane_ID(new LaneAttribute("Lane_ID") {
        @Override
        public Object getValue(final LaneSample laneSample) {
            return laneSample.getLane().getLaneNumber();
        }
    }),

    Lane_ScannerID(new LaneAttribute("Lane_ScannerID") {
        @Override
        public Object getValue(final LaneSample laneSample) {
            return laneSample.getLane().getScannerId();
        }
    }),

    Lane_StagePosition(new LaneAttribute("Lane_StagePosition") {
        @Override
        public Object getValue(final LaneSample laneSample) {
            return laneSample.getLane().getStagePosition();
        }
    });

    /**
     * Set once in the constructor from the constant's argument; each constant owns its own
     * instance.
     */
    private LaneAttribute laneAttribute;

    private PartekExportLaneAttribute(final LaneAttribute laneAttribute) {
        this.laneAttribute = laneAttribute;
    }

    public String getName() {
        return laneAttribute.getName();
    }

    public Object getValue(final LaneSample laneSample) {
        return laneAttribute.getValue(laneSample);
    }

    /**
     * Base for the column extractors: holds the header text, and each anonymous subclass supplies
     * getValue for one column.
     */
    private static abstract class LaneAttribute {

        private final String name;

        private LaneAttribute(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        abstract Object getValue(LaneSample laneSample);
    }

    /**
     * Cuts the file name at the last occurrence of .rcc, found case-insensitively, so "Run_A.RCC"
     * becomes "Run_A" and a name without that extension comes back unchanged.
     */
    private static String getLaneName(final LaneSample laneSample) {
        String laneName = laneSample.getLane().getRccFileName();
        final int i = laneName.toLowerCase().lastIndexOf(".rcc");
        if (i != -1) {
            laneName = laneName.substring(0, i);
        }
        return laneName;
    }
}
