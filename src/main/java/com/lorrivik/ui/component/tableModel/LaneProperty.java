/*
 * Turns each attribute of one lane into a row object for a JIDE property table. createProperties
 * builds an ordered list of subclasses, and each one reads a single lane attribute in
 * getLaneProperty. getValue and setValue ask the LaneProvider for the current lane on every call,
 * so one list of properties follows whatever lane the provider returns at that moment. Edits go
 * through setLaneProperty, which by default persists the lane inside an update run by the
 * application's data model. Callers use isInArea and acceptCodeset to decide where each row
 * appears and for which codesets.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.MultilineTableCellRenderer;
import com.jidesoft.grid.Property;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.Gender;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.model.entity.Sample;
import com.lorrivik.services.DateConstants;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The class that is responsible for converting a parameter of a lane to a Property.
 */
public abstract class LaneProperty extends Property implements UIConstants, Texts {
    /**
     * Shared area sets used by many properties. The shown code only reads them, through contains
     * in isInArea.
     */
    private static final EnumSet<LanesViewArea> AREA_ALL = EnumSet.allOf(LanesViewArea.class);
    /**
     * A property built with this empty set answers false from isInArea for every LanesViewArea.
     */
    private static final EnumSet<LanesViewArea> AREA_NONE = EnumSet.noneOf(LanesViewArea.class);
    private static final EnumSet<LanesViewArea> AREA_RAW_EXPERIMENT_DESIGN = EnumSet.of(LanesViewArea.RAW, LanesViewArea.EXPERIMENT, LanesViewArea.DESIGN);
    /**
     * The same as the set above with RATIO added. Gender is the only property here that uses it.
     */
    private static final EnumSet<LanesViewArea> AREA_RAW_EXPERIMENT_RATIO_DESIGN = EnumSet.of(LanesViewArea.RAW, LanesViewArea.EXPERIMENT, LanesViewArea.RATIO, LanesViewArea.DESIGN);


    /**
     * Queried again on every read and write rather than cached, so the property always acts on the
     * provider's current lane.
     */
    private final LaneProvider provider;
    /**
     * The view areas this row belongs to, checked by isInArea.
     */
    private final EnumSet<LanesViewArea> areas;
    /**
     * Stored so that setValue can hand it to setLaneProperty, which needs the data model, frame
     * and service factory.
     */
    private final Application application;
    /**
     * Creates properties for a lane whose data will be provided by the given LaneProvider.
     *
     * @param detailsView <code>true</code> if the property is part of the details view, <code>false</code> otherwise
     * @return A {@link List} of {@link Property Properties}
     */
    public static List<LaneProperty> createProperties(Application application, LaneProvider provider, boolean detailsView) {
        // Passes an annotation count of 0, so this overload never adds the per-sample name rows.
        return createProperties(application, provider, detailsView, 0);
    }

    /**
     * The order of the adds below is the order of the rows. Threshold rows and the message row are
     * added only when detailsView is true. The Blank Lane Flag row depends on the experiment
     * selection at the moment this runs.
     */
    public static List<LaneProperty>  createProperties(Application application, LaneProvider provider, boolean detailsView, int annotationCount) {
        List<LaneProperty> result = new ArrayList<>();
        // Read-only. The constructor calls setEditable(false) and this subclass does not override
        // isEditable.
        result.add(new LaneProperty("File Name", String.class, "RCC File", application, provider, AREA_ALL) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getRccFileName();
            }

        });

        // One of the few editable rows. Overriding isEditable to return true takes precedence over
        // the setEditable(false) in the constructor.
        result.add(new LaneProperty("Description", String.class, "RCC File", application, provider, AREA_ALL) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getDescription();
            }

            @Override
            public boolean isEditable() {
                return true;
            }

            @Override
            public void setLaneProperty(Application application, Lane lane, Object value) {
                // A null value from the editor is stored as an empty string, so clearing the cell
                // gives "" rather than null.
                lane.setDescription(value == null ? "" : value.toString());
                // The new value must be set on the lane first, because the base method persists
                // the whole lane object. Swapping these two lines would save the old description.
                super.setLaneProperty(application, lane, value);
            }


        });

        // Rows are added only when there is more than one annotation. A count of 1 adds none. A
        // count of 3 adds "Sample 1 Name" through "Sample 3 Name" for indices 0 to 2, placed right
        // after Description.
        if (annotationCount > 1) {
            for (int i = 0; i < annotationCount; i++) {
                result.add(new LaneSetAnnotationProperty(i, application, provider));
            }
        }

        // Shown in RAW, EXPERIMENT, RATIO and DESIGN, and it is editable through the gender enum
        // editor.
        result.add(new LaneProperty("Gender", Gender.class, "RCC File", application, provider, AREA_RAW_EXPERIMENT_RATIO_DESIGN) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getGender();
            }

            @Override
            public boolean isEditable() {
                return true;
            }

            // Restricts the row to CNV codesets. A null codeset is rejected.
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

            @Override
            public void setLaneProperty(Application application, Lane lane, Object value) {
                // The value must be a Gender or null. Any other type fails the cast before
                // anything is persisted.
                lane.setGender((Gender) value);
                super.setLaneProperty(application, lane, value);
            }


        });

        result.add(new LaneProperty("Sample Name", String.class, "RCC File", application, provider, AREA_ALL) {
            @Override
            public Object getLaneProperty(Lane lane) {
                Sample sample = lane.getSample();
                // A lane without a sample yields null, which getDescription then shows as an empty
                // string.
                if (sample == null) {
                    return null;
                }
                return sample.getSampleName();
            }


        });

        result.add(new LaneProperty("Cartridge Id", String.class, "RCC File", application, provider, AREA_ALL) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getCartridgeId();
            }

        });

        // The property class is int. The value returned by getLaneNumber is boxed and drawn by the
        // number-as-text renderer.
        result.add(new LaneProperty("Lane Number", int.class, "RCC File", application, provider, AREA_RAW_EXPERIMENT_DESIGN) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getLaneNumber();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }


        });

        result.add(new LaneProperty("Import Date", Date.class, "RCC File", application, provider, AREA_RAW_EXPERIMENT_DESIGN) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getImportDate();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_DATE;
            }


        });

        result.add(new LaneProperty("Assay Type", CodesetType.class, "RCC File", application, provider, AREA_RAW_EXPERIMENT_DESIGN) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getCodesetType();
            }

        });

        result.add(new LaneProperty("Gene RLF", String.class, "RCC File", application, provider, AREA_RAW_EXPERIMENT_DESIGN) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getGeneRLF();
            }

        });

        // Checked only once, when the list is built. If no experiment is selected at that moment,
        // this row is absent from the list for its whole life.
        if (application.getSelection().getExperiment().isPresent()) {
            result.add(new LanePropertyFlag("Blank Lane Flag", application, provider, EnumSet.of(LanesViewArea.EXPERIMENT)) {
                @Override
                public Object getLaneProperty(Lane lane) {
                    // The selection is read again on every call, so the flag reflects the
                    // currently selected experiment rather than the one present at build time.
                    Experiment experiment = application.getSelection().getExperiment().orElse(null);
                    // The selected experiment can be an ExperimentData tree node. In that case the
                    // Experiment returned by its getExperiment is used instead.
                    if (experiment instanceof ExperimentData) {
                        experiment = ((ExperimentData) experiment).getExperiment();
                    }
                    List<Long> blankLaneColumnIDs = ExperimentUtil.getBlankLaneColumnIDs(experiment);
                    // A linear scan that returns YES on the first ID that matches the lane. An
                    // empty list, or no match, gives NO.
                    for (Long blankLaneColumnID : blankLaneColumnIDs) {
                        if (lane.getId() == blankLaneColumnID) {
                            return QCFlag.YES;
                        }
                    }
                    return QCFlag.NO;

                }
            });
        }
        // LanePropertyFlag fixes the value class to QCFlag, the category to "QC" and the renderer
        // to the QC flag renderer. Each flag row only has to supply its getter.
        result.add(new LanePropertyFlag("QC Flag", application, provider, AREA_RAW_EXPERIMENT_DESIGN) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getQcFlag();
            }

        });

        result.add(new LanePropertyFlag("Imaging QC Flag", application, provider, AREA_RAW_EXPERIMENT_DESIGN) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getFovQCFlag();
            }

        });

        result.add(new LanePropertyFlag("Binding Density QC Flag", application, provider, AREA_RAW_EXPERIMENT_DESIGN) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getSpotDensityQCFlag();
            }

        });

        result.add(new LanePropertyFlag("Positive Control QC Flag", application, provider, AREA_RAW_EXPERIMENT_DESIGN) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getPositiveControlQCFlag();
            }

        });

        result.add(new LanePropertyFlag("0.5fM Detection QC Flag", application, provider, AREA_RAW_EXPERIMENT_DESIGN) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getFmDetectionFlag();
            }

        });

        result.add(new LanePropertyFlag("Fragmentation QC Flag", application, provider, AREA_RAW_EXPERIMENT_DESIGN) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getFragmentationQCFlag();
            }

            // Fragmentation and invariant flags apply only to CNV codesets, like Gender. All other
            // flag rows accept any codeset.
            @Override
            public boolean acceptCodeset(Codeset codeset) {
                return codeset != null && codeset.getCodesetType() == CodesetType.CNV;
            }

        });

        result.add(new LanePropertyFlag("Invariant QC Flag", application, provider, AREA_RAW_EXPERIMENT_DESIGN) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getInvQCFlag();
            }

            @Override
            public boolean acceptCodeset(Codeset codeset) {
                return codeset != null && codeset.getCodesetType() == CodesetType.CNV;
            }

        });

        // From here on, rows use AREA_NONE, so isInArea is false for every area.
        result.add(new LaneProperty("File Version", String.class, "RCC File", application, provider, AREA_NONE) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getRccFileVersion();
            }

        });

        result.add(new LaneProperty("Scanner ID", String.class, "RCC File", application, provider, AREA_NONE) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getScannerId();
            }

        });

        result.add(new LaneProperty("Stage Position", int.class, "RCC File", application, provider, AREA_NONE) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getStagePosition();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }


        });

        // Read-only double values such as this one use the number-as-text renderer rather than the
        // default one.
        result.add(new LaneProperty("Binding Density", double.class, "RCC File", application, provider, AREA_NONE) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getBindingDensity();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }


        });

        result.add(new LaneProperty("FOV Count", int.class, "RCC File", application, provider, AREA_NONE) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getFovCount();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }


        });

        result.add(new LaneProperty("FOV Counted", int.class, "RCC File", application, provider, AREA_NONE) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getFovCounted();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }


        });

        result.add(new LaneProperty("Owner", String.class, "RCC File", application, provider, AREA_NONE) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getOwner();
            }

        });

        result.add(new LaneProperty("Comments", String.class, "RCC File", application, provider, AREA_NONE) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getComments();
            }

        });

        result.add(new LaneProperty("Scanned Date", Date.class, "RCC File", application, provider, AREA_NONE) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getScannedDate();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_DATE;
            }


        });

        // Measured QC values go in the "QC" category. In the details view each one is followed by
        // its threshold row.
        result.add(new LaneProperty("Imaging QC", double.class, "QC", application, provider, AREA_NONE) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getFovQC();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }


        });

        // Threshold rows exist only in the details view. They read from the lane's QCParameter
        // instead of the lane itself.
        if (detailsView) {
            result.add(new LaneProperty("Imaging QC Threshold", double.class, "QC", application, provider, AREA_NONE) {
                @Override
                public Object getLaneProperty(Lane lane) {
                    // A lane with no QC parameters yields null instead of failing on the threshold
                    // getter.
                    QCParameter parameter = lane.getQcParameter();
                    if (parameter == null)
                        return null;
                    return parameter.getFovThreshold();
                }

                @Override
                public TableCellRenderer getTableCellRenderer() {
                    return RENDERER_NUMBER_AS_TEXT;
                }


            });
        }

        result.add(new LaneProperty("Binding Density QC", double.class, "QC", application, provider, AREA_NONE) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getSpotDensityQC();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }


        });

        if (detailsView) {
            // Declared as String because it joins two bounds into one text. With bounds 0.1 and
            // 2.25 the cell shows "0.1-2.25". If either bound is missing, it returns null.
            result.add(new LaneProperty("Binding Density QC Threshold", String.class, "QC", application, provider, AREA_NONE) {
                @Override
                public Object getLaneProperty(Lane lane) {
                    QCParameter parameter = lane.getQcParameter();
                    if (parameter == null)
                        return null;
                    if (parameter.getMinDensityRange() != null && parameter.getMaxDensityRange() != null) {
                        return parameter.getMinDensityRange() + "-" + parameter.getMaxDensityRange();
                    }
                    return null;
                }


            });
        }

        result.add(new LaneProperty("Positive Control QC", double.class, "QC", application, provider, AREA_NONE) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getPositiveControlQC();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }


        });

        if (detailsView) {
            result.add(new LaneProperty("Positive Control QC Threshold", double.class, "QC", application, provider, AREA_NONE) {
                @Override
                public Object getLaneProperty(Lane lane) {
                    QCParameter parameter = lane.getQcParameter();
                    if (parameter == null)
                        return null;
                    return parameter.getPosControlThreshold();
                }

                @Override
                public TableCellRenderer getTableCellRenderer() {
                    return RENDERER_NUMBER_AS_TEXT;
                }


            });
        }

        result.add(new LaneProperty("0.5fM Detection QC", double.class, "QC", application, provider, AREA_NONE) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getFmDetectionQC();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }


        });

        if (detailsView) {
            result.add(new LaneProperty("0.5fM Detection QC Threshold", double.class, "QC", application, provider, AREA_NONE) {
                @Override
                public Object getLaneProperty(Lane lane) {
                    QCParameter parameter = lane.getQcParameter();
                    if (parameter == null)
                        return null;

                    return parameter.getDetectFmThreshold();
                }

                @Override
                public TableCellRenderer getTableCellRenderer() {
                    return RENDERER_NUMBER_AS_TEXT;
                }


            });
        }

        result.add(new LaneProperty("Fragmentation QC", double.class, "QC", application, provider, AREA_NONE) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getFragmentationQC();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }


        });

        if (detailsView) {
            result.add(new LaneProperty("Fragmentation QC Threshold", double.class, "QC", application, provider, AREA_NONE) {
                @Override
                public Object getLaneProperty(Lane lane) {
                    QCParameter parameter = lane.getQcParameter();
                    if (parameter == null)
                        return null;

                    return parameter.getFragmentationThreshold();
                }

                @Override
                public TableCellRenderer getTableCellRenderer() {
                    return RENDERER_NUMBER_AS_TEXT;
                }


            });
        }

        result.add(new LaneProperty("Invariant QC", double.class, "QC", application, provider, AREA_NONE) {
            @Override
            public Object getLaneProperty(Lane lane) {
                return lane.getInvQC();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }


        });

        if (detailsView) {
            result.add(new LaneProperty("Invariant QC Threshold", double.class, "QC", application, provider, AREA_NONE) {
                @Override
                public Object getLaneProperty(Lane lane) {
                    QCParameter parameter = lane.getQcParameter();
                    if (parameter == null)
                        return null;

                    return parameter.getInvThreshold();
                }

                @Override
                public TableCellRenderer getTableCellRenderer() {
                    return RENDERER_NUMBER_AS_TEXT;
                }


            });
        }

        if (detailsView) {
            // Details-only row in the "Messages" category showing all of the lane's messages.
            result.add(new LaneProperty("Text", String.class, "Messages", application, provider, AREA_NONE) {
                @Override
                public Object getLaneProperty(Lane lane) {
                    return lane.getAllMessages();
                }

                @Override
                public TableCellRenderer getTableCellRenderer() {
                    // A new multiline renderer is created on each call, so message text can span
                    // several lines in the cell.
                    return new MultilineTableCellRenderer();
                }

            });
        }


        return result;
    }

    /**
     * Constructs a non-editable property for a lane attribute, shown in the given view areas.
     */
    protected LaneProperty(String name, Class<?> propClass, String category, Application application, LaneProvider provider, EnumSet<LanesViewArea> areas) {
        // The name is used as both the property name and its display name.
        super(name, name, propClass, category);
        this.application = application;
        this.provider = provider;
        this.areas = areas;
        // Every row starts read-only. Subclasses become editable either by overriding isEditable
        // or by calling setEditable(true) after super.
        this.setEditable(false);
    }

    /**
     * By default any codeset is accepted, including null. Subclasses narrow this for CNV-only or
     * multiplexed rows.
     */
    public boolean acceptCodeset(Codeset codeset) {
        return true;
    }

    /**
     * True when the given view area is in the set passed to the constructor.
     */
    public boolean isInArea(LanesViewArea area) {
        return areas.contains(area);
    }

    /**
     * The description is simply the value. If the value is a date, use {@link DateConstants#DEFAULT_EXPORT_DATE_FORMAT}
     * to format it.
     *
     * @return The description for the {@link Property}.
     */
    public String getDescription() {
        // getValue goes through the provider. Dates are formatted with the export date format, and
        // every other value uses toString. A lane number of 3 gives "3", and a missing value gives
        // "".
        Object value = getValue();
        if (value instanceof Date) {
            value = DateConstants.DEFAULT_EXPORT_DATE_FORMAT.format((Date) value);
        }
        return value == null ? "" : value.toString();
    }

    /**
     * Returns the property this {@link LaneProperty} manages.
     *
     * @param lane The lane from which the property is retrieved.
     * @return The property.
     */
    public abstract Object getLaneProperty(Lane lane);

    /**
     * The default implementation persists the given lane through the raw data service.
     */
    public void setLaneProperty(final Application application, final Lane lane, final Object value) {
        // Runs inside the data model's update without a refresh. It creates a new RawDataService
        // each time and saves the whole lane. Subclasses therefore change the lane first and then
        // call this method.
        application.getDataModel().executeUpdateWithoutRefresh(application.getFrame(), "Update Lane Properties", new Runnable() {
            @Override
            public void run() {
                RawDataService rawDataService = application.getServiceFactory().createRawDataService();
                rawDataService.updateLane(lane);
            }
        });
    }

    /**
     * Returns the held {@link Lane}.
     *
     * @return The lane of the provider, or <code>null</code> if there is no provider.
     */
    public Lane getLane() {
        // With no provider, or a provider that has no lane, the result is null. getValue and
        // setValue handle that case.
        return provider != null ? provider.getLane() : null;
    }

    /**
     * Retrieves the value for the property from the current lane. If no lane is available, this method returns <code>null</code>.
     */
    public Object getValue() {
        Lane lane = getLane();
        // getLaneProperty is only reached with a non-null lane. That is why the anonymous getters
        // call lane methods without a null check.
        return lane != null ? getLaneProperty(lane) : null;
    }

    public void setValue(Object o) {
        // Unlike getValue, a write with no lane is an error. It throws IllegalStateException
        // instead of silently doing nothing.
        Lane lane = getLane();
        if (lane == null) {
            throw new IllegalStateException("Lane must not be null.");
        }
        // Uses the Application stored at construction. Subclass overrides receive it as a
        // parameter.
        setLaneProperty(application, lane, o);
    }


    /**
     * An internal {@link LaneProperty} implementation to represent {@link QCFlag} properties.
     */
    private static abstract class LanePropertyFlag extends LaneProperty {


        /**
         * The value class is always QCFlag and the category is always "QC". Only the name and
         * areas vary between flag rows.
         */
        protected LanePropertyFlag(String name, Application application, LaneProvider provider, EnumSet<LanesViewArea> areas) {
            super(name, QCFlag.class, "QC", application, provider, areas);
        }

        @Override
        public TableCellRenderer getTableCellRenderer() {
            return RENDERER_QC_FLAG;
        }

    }


    /**
     * Editable row for the name of one lane sample, chosen by a zero-based setIndex.
     * createProperties builds one per annotation.
     */
    private static class LaneSetAnnotationProperty extends LaneProperty {

        private final int setIndex;

        private LaneSetAnnotationProperty(int setIndex, Application application, LaneProvider provider) {
            // The label is one-based, so setIndex 0 becomes "Sample 1 Name". The row is shown in
            // all areas.
            super("Sample " + (setIndex + 1) + " Name", String.class, "Subcode Name", application, provider, AREA_ALL);
            this.setIndex = setIndex;
            // Starts editable. isValidRequest may switch this off later when a lane's codeset has
            // no such set.
            this.setEditable(true);
        }

        @Override
        public void setLaneProperty(final Application application, final Lane lane, final Object value) {
            // Uses the data model's executeUpdate, not the WithoutRefresh variant that the base
            // setLaneProperty uses.
            application.getDataModel().executeUpdate(application.getFrame(), "Update Sample Description", new Runnable() {
                @Override
                public void run() {
                    // The sample entry at setIndex is renamed in memory, and then only that entry
                    // is saved through updateLaneSetAnnotation, not the whole lane.
                    LaneSample annotation = lane.getLaneSamples().get(setIndex);
                    annotation.setName((String) value);
                    RawDataService rawDataService = application.getServiceFactory().createRawDataService();
                    rawDataService.updateLaneSetAnnotation(annotation);
                }
            });

        }

        @Override
        public Object getLaneProperty(Lane lane) {
            // The check also changes this row's editable state as a side effect. Reading a value
            // is enough to enable or disable editing.
            if (isValidRequest(lane)) {
                List<LaneSample> laneSamples = lane.getLaneSamples();
                // Guards against a lane whose sample list is shorter than the codeset's set count.
                // For example, setIndex 2 with two samples returns null.
                if (laneSamples.size() > setIndex) {
                    return laneSamples.get(setIndex).getName();
                }
            }
            return null;
        }

        // Also toggles editability depending on whether the lane's codeset has this set.
        private boolean isValidRequest(final Lane lane) {
            // Short-circuits, so a null codeset is rejected by acceptCodeset before getSetCount is
            // called. With a set count of 2, setIndex 2 gives false.
            boolean result = acceptCodeset(lane.getCodeset()) && lane.getCodeset().getSetCount() > setIndex;
            // Editability follows the last lane checked here, so it can change as the provider's
            // lane changes.
            setEditable(result);
            return result;
        }

        @Override
        public boolean acceptCodeset(Codeset codeset) {
            // Only multiplexed codesets carry per-sample names. Null and non-multiplexed codesets
            // are rejected.
            return codeset != null && codeset.isMultiplexedFlag();
        }


    }

    /**
     * Supplies the lane whose values an attached {@link LaneProperty} shows.
     */
    public interface LaneProvider {


        /**
         * May return null. getValue then yields null and setValue throws.
         */
        public Lane getLane();
    }
}
