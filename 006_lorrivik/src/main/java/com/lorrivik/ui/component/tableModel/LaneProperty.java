/*
 * Builds the descriptors of a JIDE property table that shows one lane's values. Each property asks
 * its LaneProvider for the current lane on every read and turns it into a single value through
 * getLaneProperty. The few editable entries write the edit into the lane or its annotation, then
 * save it inside the application's data model update with a raw data service. createProperties
 * fixes the list and its order, and detailsView adds the threshold and message entries. Callers
 * filter the list per view with isInArea and per lane codeset with acceptCodeset.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.MultilineTableCellRenderer;
import com.jidesoft.grid.Property;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.Gender;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSetAnnotation;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.DateConstants;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Texts;
import com.lorrivik.ui.UIConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Represents one lane property.
 */
public abstract class LaneProperty extends Property implements UIConstants, Texts {

    /**
     * These sets are static and shared by every property built with them; isInArea only reads
     * them, so changing one of these EnumSets would change every property that holds it.
     */
    private static final EnumSet<LanesViewArea> AREA_ALL = EnumSet.allOf(LanesViewArea.class);
    private static final EnumSet<LanesViewArea> AREA_EXPERIMENT = EnumSet.of(LanesViewArea.EXPERIMENT);
    /**
     * With this set isInArea returns false for every LanesViewArea, so these entries never pass an
     * area filter.
     */
    private static final EnumSet<LanesViewArea> AREA_NONE = EnumSet.noneOf(LanesViewArea.class);
    private static final EnumSet<LanesViewArea> AREA_RAW_ANNOTATIONS = EnumSet.of(LanesViewArea.RAW, LanesViewArea.ANNOTATIONS);
    private static final EnumSet<LanesViewArea> AREA_RAW_EXPERIMENT = EnumSet.of(LanesViewArea.RAW, LanesViewArea.EXPERIMENT);
    private static final EnumSet<LanesViewArea> AREA_RAW_EXPERIMENT_RATIO = EnumSet.of(LanesViewArea.RAW, LanesViewArea.EXPERIMENT, LanesViewArea.RATIO);

    /**
     * Supplies the lane and application at call time; it may be null, and then getLane and
     * getValue return null.
     */
    private final LaneProvider provider;
    /**
     * The view areas this property belongs to, checked by isInArea.
     */
    private final EnumSet<LanesViewArea> areas;

    /**
     * Builds new property instances bound to the given provider on each call; list order is the
     * order of the adds below. When detailsView is false, seven entries are left out: six
     * thresholds and the Text entry. When it is true, each threshold comes right after its
     * measured QC value.
     */
    public static List<LaneProperty> createProperties(LaneProvider provider, boolean detailsView) {

        List<LaneProperty> result = new ArrayList<LaneProperty>();

        // Each anonymous subclass only supplies getLaneProperty; the base constructor makes it
        // read-only unless isEditable is overridden or setEditable is called.
        result.add(new LaneProperty("File Name", String.class, "RCC File", provider, AREA_ALL) {
            public Object getLaneProperty(Lane lane) {
                return lane.getRccFileName();
            }
        });
        // The value is read through lane.getCodeset(), so a lane whose codeset is null makes this
        // getter throw NullPointerException; the checkbox renderer draws the flag.
        result.add(new LaneProperty("Multiplexing?", String.class, "RCC File", provider, AREA_NONE) {
            public Object getLaneProperty(Lane lane) {
                return lane.getCodeset().isMultiplexedFlag();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_BOOLEAN_CHECKBOX;
            }
        });
        result.add(new LaneProperty("Description", String.class, "RCC File", provider, AREA_RAW_EXPERIMENT) {
            public Object getLaneProperty(Lane lane) {
                return lane.getDescription();
            }

            // Overriding isEditable keeps this entry editable even though the base constructor
            // calls setEditable(false).
            @Override
            public boolean isEditable() {
                return true;
            }

            public void setLaneProperty(Application application, Lane lane, Object value) {
                // A null edit is stored as an empty string, and any other value as its toString,
                // before super saves the lane.
                lane.setDescription(value == null ? "" : value.toString());
                // The lane must be changed before this call, because the base method only
                // schedules a save of the lane as it then stands.
                super.setLaneProperty(application, lane, value);
            }

        });
        // Four fixed annotation slots, indexes 0 to 3, shown as "Sample1 Description" to "Sample4
        // Description". Whether a slot shows a value depends on each lane's codeset and annotation
        // count.
        result.add(new LaneSetAnnotationProperty(0, provider));
        result.add(new LaneSetAnnotationProperty(1, provider));
        result.add(new LaneSetAnnotationProperty(2, provider));
        result.add(new LaneSetAnnotationProperty(3, provider));

        result.add(new LaneProperty("Gender", Gender.class, "RCC File", provider, AREA_RAW_EXPERIMENT_RATIO) {
            public Object getLaneProperty(Lane lane) {
                return lane.getGender();
            }

            @Override
            public boolean isEditable() {
                return true;
            }

            // Only CNV codesets accept gender; a null codeset is rejected rather than throwing.
            @Override
            public boolean acceptCodeset(Codeset codeset) {
                return codeset != null && codeset.getCodesetType() == CodesetType.CNV;
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_EDITABLE_ENUM;
            }

            @Override
            public CellEditor getCellEditor() {
                return EDITOR_GENDER;
            }

            public void setLaneProperty(Application application, Lane lane, Object value) {
                // The edited value must be a Gender or null, or this cast throws
                // ClassCastException.
                lane.setGender((Gender) value);
                super.setLaneProperty(application, lane, value);
            }
        });

        result.add(new LaneProperty("Treatment Group", String.class, "RCC File", provider, AREA_EXPERIMENT) {
            public Object getLaneProperty(Lane lane) {
                // With no treatment group the cell shows null instead of failing.
                Condition treatmentGroup = lane.getTreatmentGroup();
                return treatmentGroup == null ? null : treatmentGroup.getConditionName();
            }
        });
        result.add(new LaneProperty("Sample Name", String.class, "RCC File", provider, AREA_ALL) {
            public Object getLaneProperty(Lane lane) {
                // lane.getSample() is dereferenced without a null check.
                return lane.getSample().getSampleName();
            }
        });

        result.add(new LaneProperty("Cartridge Id", String.class, "RCC File", provider, AREA_RAW_ANNOTATIONS) {
            public Object getLaneProperty(Lane lane) {
                return lane.getCartridgeId();
            }
        });
        result.add(new LaneProperty("Lane Number", int.class, "RCC File", provider, AREA_RAW_ANNOTATIONS) {
            public Object getLaneProperty(Lane lane) {
                return lane.getLaneNumber();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }
        });
        result.add(new LaneProperty("Import Date", Date.class, "RCC File", provider, AREA_RAW_ANNOTATIONS) {
            public Object getLaneProperty(Lane lane) {
                return lane.getImportDate();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_DATE;
            }
        });
        result.add(new LaneProperty("Assay Type", CodesetType.class, "RCC File", provider, AREA_RAW_EXPERIMENT) {
            public Object getLaneProperty(Lane lane) {
                return lane.getCodesetType();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_CODESET_TYPE;
            }
        });
        result.add(new LaneProperty("Gene RLF", String.class, "RCC File", provider, AREA_RAW_EXPERIMENT) {
            public Object getLaneProperty(Lane lane) {
                return lane.getGeneRLF();
            }
        });
        // Flag entries take QCFlag type, the "QC" category and the flag renderer from
        // LanePropertyFlag, so each one only chooses which lane flag to read.
        result.add(new LanePropertyFlag("QC Flag", provider, AREA_RAW_EXPERIMENT) {
            public Object getLaneProperty(Lane lane) {
                return lane.getQCFlag();
            }
        });
        result.add(new LanePropertyFlag("Imaging QC Flag", provider, AREA_RAW_EXPERIMENT) {
            public Object getLaneProperty(Lane lane) {
                return lane.getFovQCFlag();
            }
        });
        result.add(new LanePropertyFlag("Binding Density QC Flag", provider, AREA_RAW_EXPERIMENT) {
            public Object getLaneProperty(Lane lane) {
                return lane.getSpotDensityQCFlag();
            }
        });
        result.add(new LanePropertyFlag("Positive Control QC Flag", provider, AREA_RAW_EXPERIMENT) {
            public Object getLaneProperty(Lane lane) {
                return lane.getPositiveControlQCFlag();
            }
        });
        result.add(new LanePropertyFlag("0.5fM Detection QC Flag", provider, AREA_RAW_EXPERIMENT) {
            public Object getLaneProperty(Lane lane) {
                return lane.getFmDetectionFlag();
            }
        });
        result.add(new LanePropertyFlag("Fragmentation QC Flag", provider, AREA_RAW_EXPERIMENT) {
            public Object getLaneProperty(Lane lane) {
                return lane.getFragmentationQCFlag();
            }

            // Like Gender, fragmentation and invariant flags apply only to CNV codesets.
            @Override
            public boolean acceptCodeset(Codeset codeset) {
                return codeset != null && codeset.getCodesetType() == CodesetType.CNV;
            }
        });
        result.add(new LanePropertyFlag("Invariant QC Flag", provider, AREA_RAW_EXPERIMENT) {
            public Object getLaneProperty(Lane lane) {
                return lane.getInvQCFlag();
            }

            @Override
            public boolean acceptCodeset(Codeset codeset) {
                return codeset != null && codeset.getCodesetType() == CodesetType.CNV;
            }
        });
        result.add(new LaneProperty("File Version", String.class, "RCC File", provider, AREA_NONE) {
            public Object getLaneProperty(Lane lane) {
                return lane.getRccFileVersion();
            }
        });
        result.add(new LaneProperty("Scanner ID", String.class, "RCC File", provider, AREA_NONE) {
            public Object getLaneProperty(Lane lane) {
                return lane.getScannerId();
            }
        });
        result.add(new LaneProperty("Stage Position", int.class, "RCC File", provider, AREA_NONE) {
            public Object getLaneProperty(Lane lane) {
                return lane.getStagePosition();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }
        });
        result.add(new LaneProperty("Binding Density", double.class, "RCC File", provider, AREA_NONE) {
            public Object getLaneProperty(Lane lane) {
                return lane.getBindingDensity();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }
        });
        result.add(new LaneProperty("FOV Count", int.class, "RCC File", provider, AREA_NONE) {
            public Object getLaneProperty(Lane lane) {
                return lane.getFovCount();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }
        });
        result.add(new LaneProperty("FOV Counted", int.class, "RCC File", provider, AREA_NONE) {
            public Object getLaneProperty(Lane lane) {
                return lane.getFovCounted();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }
        });
        result.add(new LaneProperty("Owner", String.class, "RCC File", provider, AREA_NONE) {
            public Object getLaneProperty(Lane lane) {
                return lane.getOwner();
            }
        });
        result.add(new LaneProperty("Comments", String.class, "RCC File", provider, AREA_NONE) {
            public Object getLaneProperty(Lane lane) {
                return lane.getComments();
            }
        });
        result.add(new LaneProperty("Scanned Date", Date.class, "RCC File", provider, AREA_NONE) {
            public Object getLaneProperty(Lane lane) {
                return lane.getScannedDate();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_DATE;
            }
        });

        // Measured QC values are read straight from the lane and show in the "QC" category, which
        // every build includes.
        result.add(new LaneProperty("Imaging QC", double.class, "QC", provider, AREA_NONE) {
            public Object getLaneProperty(Lane lane) {
                return lane.getFovQC();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }
        });
        if (detailsView) {
            // Thresholds come from the lane's QC parameter; a lane without one yields null rather
            // than an error.
            result.add(new LaneProperty("Imaging QC Threshold", double.class, "QC", provider, AREA_NONE) {
                public Object getLaneProperty(Lane lane) {
                    QCParameter parameter = lane.getQcParameter();
                    if (parameter == null) {
                        return null;
                    }
                    return parameter.getFovThreshold();
                }

                @Override
                public TableCellRenderer getTableCellRenderer() {
                    return RENDERER_NUMBER_AS_TEXT;
                }
            });
        }
        result.add(new LaneProperty("Binding Density QC", double.class, "QC", provider, AREA_NONE) {
            public Object getLaneProperty(Lane lane) {
                return lane.getSpotDensityQC();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }
        });
        if (detailsView) {
            // Declared as String because it joins two bounds into one range. For example, min 0.1
            // and max 2.25 give "0.1-2.25". If either bound is null the cell is null.
            result.add(new LaneProperty("Binding Density QC Threshold", String.class, "QC", provider, AREA_NONE) {
                public Object getLaneProperty(Lane lane) {
                    QCParameter parameter = lane.getQcParameter();
                    if (parameter == null) {
                        return null;
                    }
                    if (parameter.getMinDensityRange() != null && parameter.getMaxDensityRange() != null) {
                        return parameter.getMinDensityRange() + "-" + parameter.getMaxDensityRange();
                    } else {
                        return null;
                    }
                }
            });
        }
        result.add(new LaneProperty("Positive Control QC", double.class, "QC", provider, AREA_NONE) {
            public Object getLaneProperty(Lane lane) {
                return lane.getPositiveControlQC();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }
        });
        if (detailsView) {
            result.add(new LaneProperty("Positive Control QC Threshold", double.class, "QC", provider, AREA_NONE) {
                public Object getLaneProperty(Lane lane) {
                    QCParameter parameter = lane.getQcParameter();
                    if (parameter == null) {
                        return null;
                    }
                    return parameter.getPosControlThreshold();
                }

                @Override
                public TableCellRenderer getTableCellRenderer() {
                    return RENDERER_NUMBER_AS_TEXT;
                }
            });
        }
        result.add(new LaneProperty("0.5fM Detection QC", double.class, "QC", provider, AREA_NONE) {
            public Object getLaneProperty(Lane lane) {
                return lane.getFmDetectionQC();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }
        });
        if (detailsView) {
            result.add(new LaneProperty("0.5fM Detection QC Threshold", double.class, "QC", provider, AREA_NONE) {
                public Object getLaneProperty(Lane lane) {
                    QCParameter parameter = lane.getQcParameter();
                    if (parameter == null) {
                        return null;
                    }
                    return parameter.getDetectFmThreshold();
                }

                @Override
                public TableCellRenderer getTableCellRenderer() {
                    return RENDERER_NUMBER_AS_TEXT;
                }
            });
        }
        result.add(new LaneProperty("Fragmentation QC", double.class, "QC", provider, AREA_NONE) {
            public Object getLaneProperty(Lane lane) {
                return lane.getFragmentationQC();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }
        });
        if (detailsView) {
            result.add(new LaneProperty("Fragmentation QC Threshold", double.class, "QC", provider, AREA_NONE) {
                public Object getLaneProperty(Lane lane) {
                    QCParameter parameter = lane.getQcParameter();
                    if (parameter == null) {
                        return null;
                    }
                    return parameter.getFragmentationThreshold();
                }

                @Override
                public TableCellRenderer getTableCellRenderer() {
                    return RENDERER_NUMBER_AS_TEXT;
                }
            });
        }
        result.add(new LaneProperty("Invariant QC", double.class, "QC", provider, AREA_NONE) {
            public Object getLaneProperty(Lane lane) {
                return lane.getInvQC();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }
        });
        if (detailsView) {
            result.add(new LaneProperty("Invariant QC Threshold", double.class, "QC", provider, AREA_NONE) {
                public Object getLaneProperty(Lane lane) {
                    QCParameter parameter = lane.getQcParameter();
                    if (parameter == null) {
                        return null;
                    }
                    return parameter.getInvThreshold();
                }

                @Override
                public TableCellRenderer getTableCellRenderer() {
                    return RENDERER_NUMBER_AS_TEXT;
                }
            });
        }
        if (detailsView) {
            // Shows all lane messages in their own "Messages" category, only in the details view.
            result.add(new LaneProperty("Text", String.class, "Messages", provider, AREA_NONE) {
                public Object getLaneProperty(Lane lane) {
                    return lane.getAllMessages();
                }

                // A new multiline renderer is created on each call, so message text can span
                // several lines in the cell.
                public TableCellRenderer getTableCellRenderer() {
                    return new MultilineTableCellRenderer();
                }
            });
        }
        return result;
    }

    /**
     * The name serves as both the property name and its display name, and editing starts off;
     * subclasses turn it on by overriding isEditable or calling setEditable.
     */
    protected LaneProperty(String name, Class<?> propClass, String category, LaneProvider provider, EnumSet<LanesViewArea> areas) {
        super(name, name, propClass, category);
        this.provider = provider;
        this.areas = areas;
        setEditable(false);
    }

    /**
     * By default a property fits every codeset, including null; subclasses narrow this.
     */
    public boolean acceptCodeset(Codeset codeset) {
        return true;
    }

    /**
     * Returns true only if the area is in the set given at construction.
     */
    public boolean isInArea(LanesViewArea area) {
        return areas.contains(area);
    }

    /**
     * Dates are formatted with the default export date format, null becomes an empty string, and
     * any other value uses toString, so an Integer 3 gives "3".
     */
    public String getDescription() {
        Object value = getValue();
        if (value instanceof Date) {
            value = DateConstants.DEFAULT_EXPORT_DATE_FORMAT.format((Date) value);
        }
        return value == null ? "" : value.toString();
    }

    /**
     * @return value of the property corresponding to the passed in lane
     */
    public abstract Object getLaneProperty(Lane lane);

    /**
     * The base version does not store value; subclasses put it into the lane first and then call
     * this. It runs one data model update labelled "Update Lane Properties" that saves the whole
     * lane through a newly created raw data service.
     */
    public void setLaneProperty(final Application application, final Lane lane, final Object value) {

        application.getDataModel().executeUpdate(application.getFrame(), "Update Lane Properties", new Runnable() {
            public void run() {
                RawDataService rawDataService = application.getServiceFactory().createRawDataService();
                rawDataService.updateLane(lane);
            }
        });

    }

    /**
     * Asks the provider each time, so the same property follows whichever lane the provider
     * currently returns.
     */
    public Lane getLane() {
        return provider != null ? provider.getLane() : null;
    }

    public Object getValue() {
        Lane lane = getLane();
        // With no lane the value is null and getLaneProperty is not called, so subclass getters
        // never see a null lane.
        return lane != null ? getLaneProperty(lane) : null;
    }

    public void setValue(Object o) {
        Lane lane = getLane();
        // Unlike getValue, writing with no current lane is an error and throws
        // IllegalStateException instead of being ignored.
        if (lane == null) {
            throw new IllegalStateException("Lane must not be null.");
        }
        // The application for the save comes from the provider, not from a field.
        setLaneProperty(provider.getApplication(), lane, o);
    }

    /**
     * Shared base for QC flag entries: fixed QCFlag type, "QC" category and the QC flag renderer;
     * subclasses only choose the flag.
     */
    private static abstract class LanePropertyFlag extends LaneProperty {
        protected LanePropertyFlag(String name, LaneProvider provider, EnumSet<LanesViewArea> areas) {
            super(name, QCFlag.class, "QC", provider, areas);
        }

        @Override
        public TableCellRenderer getTableCellRenderer() {
            return RENDERER_QC_FLAG;
        }
    }

    /**
     * Shows and edits one lane set annotation, chosen by its index in the lane's annotation list.
     * It belongs to all areas. Its editable state is reset on every read by isValidRequest.
     */
    private static class LaneSetAnnotationProperty extends LaneProperty {
        private final int setIndex;

        private LaneSetAnnotationProperty(int setIndex, LaneProvider provider) {
            // Index 0 gives the name "Sample1 Description", and index 3 gives "Sample4
            // Description".
            super("Sample" + (setIndex + 1) + " Description", String.class, "Sample Descriptions", provider, AREA_ALL);
            this.setIndex = setIndex;
            // Starts editable, but isValidRequest overwrites this on the first read.
            setEditable(true);
        }

        @Override
        public void setLaneProperty(final Application application, final Lane lane, final Object value) {
            application.getDataModel().executeUpdate(application.getFrame(), "Update Sample Description", new Runnable() {
                public void run() {
                    // The annotation is looked up by index inside the update, using the lane
                    // passed in.
                    LaneSetAnnotation annotation = (LaneSetAnnotation) lane.getAnnotations().get(setIndex);
                    annotation.setSetAnnotation((String) value);
                    RawDataService rawDataService = application.getServiceFactory().createRawDataService();
                    rawDataService.updateLaneSetAnnotation(annotation);
                }
            });
        }

        public Object getLaneProperty(Lane lane) {
            // Returns null for lanes that fail isValidRequest, so no index beyond the list is
            // read.
            return isValidRequest(lane) ? ((LaneSetAnnotation) lane.getAnnotations().get(setIndex)).getSetAnnotation() : null;
        }

        /**
         * Has a side effect: it sets editability from the lane just read, so edit permission
         * follows the last lane read. For example, a multiplexed lane with two annotations makes
         * slots 0 and 1 editable with values, while slots 2 and 3 show null and are locked.
         */
        private boolean isValidRequest(Lane lane) {
            // The codeset check comes first, and a lane with a null codeset fails it, so its
            // annotations are never read.
            boolean result = acceptCodeset(lane.getCodeset()) && lane.getAnnotations().size() > setIndex;
            setEditable(result);
            return result;
        }

        @Override
        public boolean acceptCodeset(Codeset codeset) {
            // Annotation slots apply only to multiplexed codesets; null is rejected.
            return codeset != null && codeset.isMultiplexedFlag();
        }
    }

    /**
     * Implemented by the owner of the table to say which lane is current and which application
     * handles saves; getLane may return null when no lane is selected.
     */
    public interface LaneProvider {
        public Lane getLane();

        public Application getApplication();
    }
}
