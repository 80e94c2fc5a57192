package com.lorrivik.ui.component.tableModel;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.services.util.ProbeUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.renderer.CnvProbeNameTableCellRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Descriptor for CodesetRecord entity.
 */
public abstract class CodesetRecordAttribute implements Comparable<CodesetRecordAttribute> {

    /**
     * Substitute returned by the count and %CV columns when NumberUtil.isValuable rejects the
     * stored value.
     */
    private static final double DEFAULT_VALUE = (double) 0;

    private final String name;
    private final Class<?> propertyClass;
    private final EnumSet<CodesetType> restriction;

    /**
     * When true, accept(Codeset) passes only codesets whose isLoaded returns true; only the
     * constructor taking a boolean sets it.
     */
    private boolean codesetLoadedOnly = false;
    /**
     * Registration index assigned by addAttribute (the size of ALL at that moment) and used by
     * compareTo; attributes built without addAttribute keep it null.
     */
    private Integer order;
    /**
     * Applies to every codeset type and ignores the loaded state.
     */
    public CodesetRecordAttribute(String name, Class<?> propertyClass) {
        this(name, propertyClass, EnumSet.allOf(CodesetType.class));
    }

    public CodesetRecordAttribute(String name, Class<?> propertyClass, boolean codesetLoadedOnly) {
        // Delegates with all types first, because a constructor must call this(...) before
        // anything else and the final restriction can only be set in that chain; the loaded flag
        // is set afterwards.
        this(name, propertyClass, EnumSet.allOf(CodesetType.class));
        this.codesetLoadedOnly = codesetLoadedOnly;
    }

    /**
     * The restriction is kept as passed and is what the default accept(CodesetType) checks.
     */
    protected CodesetRecordAttribute(String name, Class<?> propertyClass, EnumSet<CodesetType> restriction) {
        this.name = name;
        this.propertyClass = propertyClass;
        this.restriction = restriction;
    }

    /**
     * Identity is the constructor name field only, not getName, so columns whose displayed name
     * changes (CNV variants, "Annotation") still compare by the name they were built with; two
     * instances built with the same name are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CodesetRecordAttribute)) {
            return false;
        }
        CodesetRecordAttribute attribute = (CodesetRecordAttribute) o;
        return name.equals(attribute.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * Orders by registration index, so sorting ALL's values gives the order of the addAttribute
     * calls rather than alphabetical order.
     */
    public int compareTo(CodesetRecordAttribute o) {
        return order.compareTo(o.order);
    }

    /**
     * Default filter by codeset type; several subclasses override it to widen or narrow the filter
     * or to record whether the type is CNV.
     */
    public boolean accept(CodesetType codesetType) {
        return restriction.contains(codesetType);
    }

    /**
     * Accepts every data kind here; the Min Count and Max Count columns override it to pick their
     * column class.
     */
    public boolean accept(ExpressionDataKind expressionDataKind) {
        return true;
    }

    /**
     * Example: an attribute built with codesetLoadedOnly true rejects a codeset whose isLoaded
     * returns false, while an attribute built with it false accepts any codeset.
     */
    public boolean accept(Codeset codeset) {
        return !codesetLoadedOnly || codeset.isLoaded();
    }

    /**
     * Default is visible; the Accession and Comments columns in ALL override this to true, and the
     * protein columns restate false.
     */
    public boolean isHidden() {
        return false;
    }

    public String getName() {
        return name;
    }

    public boolean isEditable() {
        return false;
    }

    /**
     * Only persists the record; editable subclasses first copy the new value into the record and
     * then call this.
     */
    public void setValue(final Application application, final CodesetRecord codesetRecord, Object value) {
        // persist the updated record in the database
        application.getDataModel().executeUpdate(application.getFrame(), "Update Record Properties", new Runnable() {

            public void run() {
                RawDataService rawDataService = application.getServiceFactory().createRawDataService();
                rawDataService.updateCodesetRecord(codesetRecord);
            }
        });
    }

    public Class getPropertyClass() {
        return propertyClass;
    }

    /**
     * Package-private hook that each column implements to read its field; it may return null.
     */
    abstract Object getValue(CodesetRecord record);

    /**
     * Turns null into an empty string so table cells never receive null; for example, a null
     * genomic coordinate shows as "".
     */
    public Object getNotNullValue(CodesetRecord record) {
        Object value = getValue(record);
        return value != null ? value : "";
    }

    /**
     * Keyed by attribute name so lookups by name work, but values() is overridden to return a new
     * list sorted by compareTo, which is registration order rather than the TreeMap's alphabetical
     * key order; other views such as keySet stay alphabetical.
     */
    public static final Map<String, CodesetRecordAttribute> ALL = new TreeMap<String, CodesetRecordAttribute>() {

        @Override
        public Collection<CodesetRecordAttribute> values() {
            List<CodesetRecordAttribute> result = new ArrayList<CodesetRecordAttribute>(super.values());
            Collections.sort(result);
            return result;
        }
    };

    /**
     * Column list for the wizard: gene name, class name, average count and %CV.
     */
    public static final List<CodesetRecordAttribute> WIZARD = new ArrayList<CodesetRecordAttribute>();

    public static final List<CodesetRecordAttribute> CLUSTER = new ArrayList<CodesetRecordAttribute>();

    public static final List<CodesetRecordAttribute> CLUSTER_WITH_PROTEINS = new ArrayList<CodesetRecordAttribute>();

    public static final List<CodesetRecordAttribute> CLUSTER_WITH_ANNOTATIONS = new ArrayList<CodesetRecordAttribute>();

    public static final List<CodesetRecordAttribute> ANNOTATION = new ArrayList<CodesetRecordAttribute>();

    public static final List<CodesetRecordAttribute> ANNOTATION_WITH_PROTEINS = new ArrayList<CodesetRecordAttribute>();

    /**
     * Columns listed as invisible; it is filled at the end of the static block.
     */
    public static final List<CodesetRecordAttribute> INVISIBLE = new ArrayList<CodesetRecordAttribute>();

    private static final String ATTR_PROBE_NAME = "Probe Name";
    private static final String ATTR_REGION_NAME = "Region Name";
    private static final String ATTR_CLASS_NAME = "Class Name";
    private static final String ATTR_GENE_NAME = "Gene Name";
    private static final String ATTR_ACCESSION_NUMBER = "Accession #";
    private static final String ATTR_AVERAGE_COUNT = "Avg Count";
    private static final String ATTR_MIN_COUNT = "Min Count";
    private static final String ATTR_MAX_COUNT = "Max Count";
    private static final String ATTR_CV = "%CV";
    private static final String ATTR_ANNOTATION = "Description";
    private static final String ATTR_COMMENTS = "Comments";
    private static final String ATTR_CLASS_SOURCE = "Class Source";
    private static final String ATTR_GENOMIC_COORDINATES = "Genomic Coordinates";
    private static final String ATTR_POSITIVE_FLAG = "Positive Flag";
    private static final String ATTR_CLASS_ACTIVE = "Class Active";
    private static final String ATTR_CLASS_PREPARER = "Class Preparer";
    private static final String ATTR_CLASS_DATE = "Class Date";
    private static final String ATTR_TARGET_SEQUENCE = "Target Sequence";
    private static final String ATTR_SPECIES_NAME = "Species Name";
    private static final String ATTR_GENOME_STRAND = "Genome Strand";
    private static final String ATTR_GENOME_BUILD = "Genome Build";
    private static final String ATTR_CHROMOSOME = "Chromosome";
    private static final String ATTR_START_POSITION = "Start Position";
    private static final String ATTR_END_POSITION = "End Position";
    private static final String ATTR_PROTEIN_NAME = "Protein Name";
    private static final String ATTR_CD_NAME = "CD Name";
    private static final String ATTR_HUGO_NAME = "HUGO Name";
    private static final String ATTR_CLONE_NAME = "Clone Name";
    private static final String ATTR_CORRECTION_NUMBER = "Correction #";
    /**
     * Public display names; NS_PROBE_NAME_COLUMN has the same text as ATTR_PROBE_NAME.
     */
    public static final String NS_PROBE_ID_COLUMN = "NS Probe ID";
    public static final String NS_PROBE_NAME_COLUMN = "Probe Name";

    static {
        // Registered under "Gene Name" because isCnv is still false when addAttribute reads
        // getName. Once accept is called with CNV, the same shared instance is shown as "Probe
        // Name", and its value becomes the probe name parsed by the CNV probe-name renderer.
        addAttribute(new CodesetRecordAttribute(ATTR_GENE_NAME, String.class) {

            private boolean isCnv = false;

            @Override
            public Object getValue(CodesetRecord record) {
                // isCnv reflects the last accept(CodesetType) call on this shared instance, not
                // the record being read.
                if (isCnv) {
                    String probeName = record.getProbe().getProbeName();
                    return ((CnvProbeNameTableCellRenderer) UIConstants.RENDERER_CNV_PROBE_NAME).parseProbeName(probeName);
                }
                return record.getGeneName();
            }

            @Override
            public boolean accept(CodesetType codesetType) {
                isCnv = codesetType == CodesetType.CNV;
                return super.accept(codesetType);
            }

            @Override
            public String getName() {
                return isCnv ? ATTR_PROBE_NAME : super.getName();
            }
        });
        // Hidden in every list that takes it from ALL; under a CNV codeset type it is displayed as
        // "Region Name" while it is still keyed as "Accession #".
        addAttribute(new CodesetRecordAttribute(ATTR_ACCESSION_NUMBER, String.class) {

            private boolean isCnv = false;

            @Override
            public Object getValue(CodesetRecord record) {
                return record.getAccession();
            }

            @Override
            public boolean accept(CodesetType codesetType) {
                isCnv = codesetType == CodesetType.CNV;
                return super.accept(codesetType);
            }

            @Override
            public String getName() {
                return isCnv ? ATTR_REGION_NAME : super.getName();
            }

            @Override
            public boolean isHidden() {
                return true;
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_CLASS_NAME, String.class) {

            public Object getValue(CodesetRecord record) {
                return record.getCodeClass().getName();
            }
        });
        // Built with codesetLoadedOnly true, so it is offered only for loaded codesets.
        addAttribute(new CodesetRecordAttribute(ATTR_SPECIES_NAME, String.class, true) {

            public Object getValue(CodesetRecord record) {
                return record.getProbe().getSpeciesName();
            }
        });
        // Under CNV it is displayed as "NS Probe ID" and shows the parsed probe name; otherwise it
        // shows the raw probe name.
        addAttribute(new CodesetRecordAttribute(ATTR_PROBE_NAME, String.class, true) {

            private boolean isCnv = false;

            public Object getValue(CodesetRecord record) {
                if (isCnv) {
                    String probeName = record.getProbe().getProbeName();
                    return ((CnvProbeNameTableCellRenderer) UIConstants.RENDERER_CNV_PROBE_NAME).parseProbeName(probeName);
                }
                return record.getProbe().getProbeName();
            }

            @Override
            public boolean accept(CodesetType codesetType) {
                isCnv = codesetType == CodesetType.CNV;
                return super.accept(codesetType);
            }

            @Override
            public String getName() {
                return isCnv ? NS_PROBE_ID_COLUMN : super.getName();
            }
        });
        // Overrides accept to ignore the all-types restriction and pass only GeneProtein and
        // Protein codesets; the CD, HUGO, clone and correction columns below follow the same
        // pattern.
        addAttribute(new CodesetRecordAttribute(ATTR_PROTEIN_NAME, String.class, true) {

            @Override
            public Object getValue(CodesetRecord record) {
                return record.getProteinName();
            }

            @Override
            public boolean accept(CodesetType codesetType) {
                return codesetType == CodesetType.GeneProtein || codesetType == CodesetType.Protein;
            }

            @Override
            public boolean isHidden() {
                return false;
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_CD_NAME, String.class, true) {

            @Override
            public Object getValue(CodesetRecord record) {
                return record.getCdName();
            }

            @Override
            public boolean accept(CodesetType codesetType) {
                return codesetType == CodesetType.GeneProtein || codesetType == CodesetType.Protein;
            }

            @Override
            public boolean isHidden() {
                return false;
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_HUGO_NAME, String.class, true) {

            @Override
            public Object getValue(CodesetRecord record) {
                return record.getHugoName();
            }

            @Override
            public boolean accept(CodesetType codesetType) {
                return codesetType == CodesetType.GeneProtein || codesetType == CodesetType.Protein;
            }

            @Override
            public boolean isHidden() {
                return false;
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_CLONE_NAME, String.class, true) {

            @Override
            public Object getValue(CodesetRecord record) {
                return record.getCloneName();
            }

            @Override
            public boolean accept(CodesetType codesetType) {
                return codesetType == CodesetType.GeneProtein || codesetType == CodesetType.Protein;
            }

            @Override
            public boolean isHidden() {
                return false;
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_CORRECTION_NUMBER, String.class, true) {

            @Override
            public Object getValue(CodesetRecord record) {
                return record.getCorrectionNumber();
            }

            @Override
            public boolean accept(CodesetType codesetType) {
                return codesetType == CodesetType.GeneProtein || codesetType == CodesetType.Protein;
            }

            @Override
            public boolean isHidden() {
                return false;
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_TARGET_SEQUENCE, String.class, true) {

            public Object getValue(CodesetRecord record) {
                return record.getProbe().getSequence();
            }
        });
        // Restricted to CNV codesets through the protected constructor; the chromosome, position
        // and coordinate columns below use the same restriction.
        addAttribute(new CodesetRecordAttribute(ATTR_GENOME_STRAND, String.class, EnumSet.of(CodesetType.CNV)) {

            public Object getValue(CodesetRecord record) {
                return record.getProbe().getGenomeStrand();
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_GENOME_BUILD, String.class, EnumSet.of(CodesetType.CNV)) {

            public Object getValue(CodesetRecord record) {
                return record.getProbe().getGenomeBuild();
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_CHROMOSOME, String.class, EnumSet.of(CodesetType.CNV)) {

            public Object getValue(CodesetRecord record) {
                return record.getProbe().getChromosome();
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_START_POSITION, int.class, EnumSet.of(CodesetType.CNV)) {

            public Object getValue(CodesetRecord record) {
                return record.getProbe().getStartPos();
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_END_POSITION, int.class, EnumSet.of(CodesetType.CNV)) {

            public Object getValue(CodesetRecord record) {
                return record.getProbe().getEndPos();
            }
        });
        // Joins chromosome and probe positions as chromosome:start-end. Example: "Chr07" with 1200
        // and 1350 gives "chr7:1200-1350", because a leading "chr0" in any case is replaced by
        // "chr" and the rest of the string is kept. A null chromosome yields null, which
        // getNotNullValue shows as "".
        addAttribute(new CodesetRecordAttribute(ATTR_GENOMIC_COORDINATES, String.class, EnumSet.of(CodesetType.CNV)) {

            public Object getValue(CodesetRecord record) {
                String chromosome = record.getProbe().getChromosome();
                if (chromosome != null) {
                    if (chromosome.toLowerCase().startsWith("chr0")) {
                        chromosome = "chr" + chromosome.substring(4);
                    }
                    return chromosome + ":" + record.getProbe().getStartPos() + "-" + record.getProbe().getEndPos();
                }
                return null;
            }
        });
        // Hidden column; it also appears in INVISIBLE and in the cluster and annotation lists.
        addAttribute(new CodesetRecordAttribute(ATTR_COMMENTS, String.class) {

            public Object getValue(CodesetRecord record) {
                return record.getComments();
            }

            @Override
            public boolean isHidden() {
                return true;
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_CLASS_SOURCE, String.class) {

            public Object getValue(CodesetRecord record) {
                return record.getCodeClass().getSource();
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_POSITIVE_FLAG, Boolean.class) {

            public Object getValue(CodesetRecord record) {
                return record.getPositiveFlag();
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_CLASS_ACTIVE, Integer.class) {

            public Object getValue(CodesetRecord record) {
                return record.getCodeClass().getActive();
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_CLASS_PREPARER, String.class) {

            public Object getValue(CodesetRecord record) {
                return record.getCodeClass().getPreparer();
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_CLASS_DATE, Date.class) {

            public Object getValue(CodesetRecord record) {
                return record.getCodeClass().getDate();
            }
        });
        // The stored double is narrowed to float only for the isValuable check; a value that
        // passes is returned unchanged as a double, and anything else becomes 0.0.
        addAttribute(new CodesetRecordAttribute(ATTR_AVERAGE_COUNT, Double.class) {

            public Object getValue(CodesetRecord record) {
                double averageCount = record.getAverageCount();
                return NumberUtil.isValuable((float) averageCount) ? averageCount : DEFAULT_VALUE;
            }
        });
        // Declared as Integer, but once accept(ExpressionDataKind) runs, getPropertyClass reports
        // int for RECORD_LANES and Double for any other kind; before any such call columnClass is
        // null and Integer is reported.
        addAttribute(new CodesetRecordAttribute(ATTR_MIN_COUNT, Integer.class) {

            private Class columnClass;

            @Override
            public boolean accept(ExpressionDataKind expressionDataKind) {
                columnClass = expressionDataKind != ExpressionDataKind.RECORD_LANES ? Double.class : int.class;
                return super.accept(expressionDataKind);
            }

            @Override
            public Class getPropertyClass() {
                return columnClass != null ? columnClass : super.getPropertyClass();
            }

            // Same validity rule as the average count: a rejected minimum becomes 0.0.
            public Object getValue(CodesetRecord record) {
                double minCount = record.getMinCount();
                return NumberUtil.isValuable((float) minCount) ? minCount : DEFAULT_VALUE;
            }
        });
        // Same column-class switching as Min Count, applied to the maximum count.
        addAttribute(new CodesetRecordAttribute(ATTR_MAX_COUNT, Integer.class) {

            private Class columnClass;

            @Override
            public boolean accept(ExpressionDataKind expressionDataKind) {
                columnClass = expressionDataKind != ExpressionDataKind.RECORD_LANES ? Double.class : int.class;
                return super.accept(expressionDataKind);
            }

            @Override
            public Class getPropertyClass() {
                return columnClass != null ? columnClass : super.getPropertyClass();
            }

            public Object getValue(CodesetRecord record) {
                double maxCount = record.getMaxCount();
                return NumberUtil.isValuable((float) maxCount) ? maxCount : DEFAULT_VALUE;
            }
        });
        // Shown as a percentage: a valid cv of 0.125 is returned as 12.5, while a rejected value
        // becomes 0.0 without scaling.
        addAttribute(new CodesetRecordAttribute(ATTR_CV, Double.class) {

            public Object getValue(CodesetRecord record) {
                double cv = record.getCv();
                return NumberUtil.isValuable((float) cv) ? cv * 100 : DEFAULT_VALUE;
            }
        });

        // Not registered in ALL, so its order stays null; it goes directly into the CLUSTER and
        // ANNOTATION lists. It is displayed as "Annotation", but equals and hashCode use
        // "Description", and it accepts every codeset type.
        CodesetRecordAttribute annotationAttr = new CodesetRecordAttribute(ATTR_ANNOTATION, String.class, EnumSet.allOf(CodesetType.class)) {

            public Object getValue(CodesetRecord record) {
                return record.getAnnotation();
            }

            @Override
            public boolean accept(CodesetType codesetType) {
                return true;
            }

            @Override
            public String getName() {
                return "Annotation";
            }

            // Copies the new text into the record before the inherited setValue persists it;
            // calling value.toString() requires a non-null value.
            @Override
            public void setValue(Application application, CodesetRecord codesetRecord, Object value) {
                codesetRecord.setAnnotation(value.toString());
                super.setValue(application, codesetRecord, value);
            }

            @Override
            public boolean isEditable() {
                return true;
            }
        };

        // A second Genomic Coordinates column, kept out of ALL, that delegates formatting to
        // ProbeUtil and accepts only CNV; it shares its name, and so its equality, with the
        // registered CNV column above.
        CodesetRecordAttribute genomicCoordinatesAttr = new CodesetRecordAttribute(ATTR_GENOMIC_COORDINATES, String.class) {

            @Override
            public Object getValue(CodesetRecord record) {
                return ProbeUtil.calculateGenomicCoordinates(record);
            }

            @Override
            public boolean accept(CodesetType codesetType) {
                return codesetType == CodesetType.CNV;
            }

            @Override
            public String getName() {
                return "Genomic Coordinates";
            }
        };

        // Each ALL.get below depends on the key being the name getName returned at registration; a
        // name with no entry makes Map.get return null, and that null is what gets added.
        WIZARD.add(ALL.get(ATTR_GENE_NAME));
        WIZARD.add(ALL.get(ATTR_CLASS_NAME));
        WIZARD.add(ALL.get(ATTR_AVERAGE_COUNT));
        WIZARD.add(ALL.get(ATTR_CV));

        // Cluster columns in display order: gene name, annotation, class, average count, %CV,
        // coordinates, accession and comments.
        CLUSTER.add(ALL.get(ATTR_GENE_NAME));
        CLUSTER.add(annotationAttr);
        CLUSTER.add(ALL.get(ATTR_CLASS_NAME));
        CLUSTER.add(ALL.get(ATTR_AVERAGE_COUNT));
        CLUSTER.add(ALL.get(ATTR_CV));
        CLUSTER.add(genomicCoordinatesAttr);
        CLUSTER.add(ALL.get(ATTR_ACCESSION_NUMBER));
        CLUSTER.add(ALL.get(ATTR_COMMENTS));

        // Same as CLUSTER without the single annotation column, because merged experiments get one
        // annotation column per codeset inserted in its place.
        CLUSTER_WITH_ANNOTATIONS.add(ALL.get(ATTR_GENE_NAME));
        CLUSTER_WITH_ANNOTATIONS.add(ALL.get(ATTR_CLASS_NAME));
        CLUSTER_WITH_ANNOTATIONS.add(ALL.get(ATTR_AVERAGE_COUNT));
        CLUSTER_WITH_ANNOTATIONS.add(ALL.get(ATTR_CV));
        CLUSTER_WITH_ANNOTATIONS.add(genomicCoordinatesAttr);
        CLUSTER_WITH_ANNOTATIONS.add(ALL.get(ATTR_ACCESSION_NUMBER));
        CLUSTER_WITH_ANNOTATIONS.add(ALL.get(ATTR_COMMENTS));

        // Copies CLUSTER and then inserts Protein Name at index 1, directly after Gene Name, so
        // this has to run after CLUSTER is filled.
        CLUSTER_WITH_PROTEINS.addAll(CLUSTER);
        CLUSTER_WITH_PROTEINS.add(1, ALL.get(ATTR_PROTEIN_NAME));
        

        ANNOTATION.add(ALL.get(ATTR_GENE_NAME));
        ANNOTATION.add(annotationAttr);
        // Its own Accession column rather than the one in ALL: it is not hidden here, but it is
        // still shown as "Region Name" under CNV.
        ANNOTATION.add(new CodesetRecordAttribute(ATTR_ACCESSION_NUMBER, String.class) {

            private boolean isCnv = false;

            @Override
            public Object getValue(CodesetRecord record) {
                return record.getAccession();
            }

            @Override
            public boolean accept(CodesetType codesetType) {
                isCnv = codesetType == CodesetType.CNV;
                return super.accept(codesetType);
            }

            @Override
            public String getName() {
                return isCnv ? ATTR_REGION_NAME : super.getName();
            }

            @Override
            public boolean isHidden() {
                return false;
            }
        });
        ANNOTATION.add(ALL.get(ATTR_CLASS_NAME));
        ANNOTATION.add(genomicCoordinatesAttr);
        ANNOTATION.add(ALL.get(ATTR_COMMENTS));

        // Inserts the five protein columns at indices 1 to 5, which pushes the annotation column
        // from index 1 to index 6.
        ANNOTATION_WITH_PROTEINS.addAll(ANNOTATION);
        ANNOTATION_WITH_PROTEINS.add(1, ALL.get(ATTR_PROTEIN_NAME));
        ANNOTATION_WITH_PROTEINS.add(2, ALL.get(ATTR_CD_NAME));
        ANNOTATION_WITH_PROTEINS.add(3, ALL.get(ATTR_HUGO_NAME));
        ANNOTATION_WITH_PROTEINS.add(4, ALL.get(ATTR_CLONE_NAME));
        ANNOTATION_WITH_PROTEINS.add(5, ALL.get(ATTR_CORRECTION_NUMBER));

        // hidden columns
        INVISIBLE.add(ALL.get(ATTR_COMMENTS));
        INVISIBLE.add(ALL.get(ATTR_CLASS_SOURCE));
        INVISIBLE.add(ALL.get(ATTR_POSITIVE_FLAG));
        INVISIBLE.add(ALL.get(ATTR_CLASS_ACTIVE));
        INVISIBLE.add(ALL.get(ATTR_CLASS_PREPARER));
        INVISIBLE.add(ALL.get(ATTR_CLASS_DATE));

        // The count and %CV columns are listed here even though WIZARD and CLUSTER also use them;
        // membership in INVISIBLE does not change isHidden.
        INVISIBLE.add(ALL.get(ATTR_AVERAGE_COUNT));
        INVISIBLE.add(ALL.get(ATTR_MIN_COUNT));
        INVISIBLE.add(ALL.get(ATTR_MAX_COUNT));
        INVISIBLE.add(ALL.get(ATTR_CV));
    }

    /**
     * Call it in the intended display order. The order is ALL's size before the put, so the first
     * attribute gets 0, the second 1, and so on. A repeated name replaces the earlier entry
     * without increasing the size, so the next attribute receives the same order value.
     */
    private static void addAttribute(CodesetRecordAttribute attribute) {
        attribute.order = ALL.size();
        ALL.put(attribute.getName(), attribute);
    }

    /**
     * For a merged experiment this builds one editable column per merged codeset, named
     * "Annotation of " plus the codeset name; otherwise it builds a single editable "Annotation"
     * column. Each call returns a new list.
     */
    public static List<CodesetRecordAttribute> createGeneAnnotationsAttributes(Experiment experiment) {
        List<CodesetRecordAttribute> codesetRecordAttributes = new ArrayList<CodesetRecordAttribute>();
        if (experiment.isMerged()) {
            List<Codeset> codesets = experiment.getMergedCodesets();
            for (final Codeset codeset : codesets) {
                codesetRecordAttributes.add(new CodesetRecordAttribute("Annotation of " + codeset.getCodesetName(), String.class, EnumSet.allOf(CodesetType.class)) {

                    @Override
                    Object getValue(CodesetRecord record) {
                        // Reads through the probe rather than the record itself: it looks among
                        // the probe's records for the one from this column's codeset and returns
                        // its annotation, or "" if the probe has none from that codeset.
                        List<CodesetRecord> records = record.getProbe().getRecords();
                        for (CodesetRecord codesetRecord : records) {
                            if (codesetRecord.getCodeset().getId() == codeset.getId()) {
                                return codesetRecord.getAnnotation();
                            }
                        }
                        return "";
                    }

                    @Override
                    public void setValue(Application application, CodesetRecord record, Object value) {
                        // Writes to and persists every record of the probe that belongs to this
                        // column's codeset, each through its own update task; if no record
                        // matches, nothing is saved.
                        List<CodesetRecord> records = record.getProbe().getRecords();
                        for (CodesetRecord codesetRecord : records) {
                            if (codesetRecord.getCodeset().getId() == codeset.getId()) {
                                codesetRecord.setAnnotation(value.toString());
                                super.setValue(application, codesetRecord, value);
                            }
                        }
                    }

                    @Override
                    public boolean isEditable() {
                        return true;
                    }
                });

            }
        } else {
            // Behaves like the shared annotation column in the static block, but is a fresh
            // instance.
            codesetRecordAttributes.add(new CodesetRecordAttribute(ATTR_ANNOTATION, String.class, EnumSet.allOf(CodesetType.class)) {

                public Object getValue(CodesetRecord record) {
                    return record.getAnnotation();
                }

                @Override
                public boolean accept(CodesetType codesetType) {
                    return true;
                }

                @Override
                public String getName() {
                    return "Annotation";
                }

                @Override
                public void setValue(Application application, CodesetRecord codesetRecord, Object value) {
                    codesetRecord.setAnnotation(value.toString());
                    super.setValue(application, codesetRecord, value);
                }

                @Override
                public boolean isEditable() {
                    return true;
                }
            });
        }
        return codesetRecordAttributes;
    }

    /**
     * For merged experiments it returns a new list: CLUSTER_WITH_ANNOTATIONS with the per-codeset
     * annotation columns inserted after Gene Name. For example, codesets A and B give Gene Name,
     * Annotation of A, Annotation of B, Class Name, and so on.
     */
    public static List<CodesetRecordAttribute> getClusterAttributes(Experiment experiment) {
        if (experiment.isMerged()) {
            List<CodesetRecordAttribute> codesetRecordAttributes = new ArrayList<CodesetRecordAttribute>();
            codesetRecordAttributes.addAll(CLUSTER_WITH_ANNOTATIONS);
            codesetRecordAttributes.addAll(1, createGeneAnnotationsAttributes(experiment));
            return codesetRecordAttributes;
        } else {
            CodesetType codesetType = experiment.getCodesetType();
            // Non-merged experiments get the shared static list itself, not a copy, so any change
            // a caller makes to it affects every later caller.
            if (codesetType == CodesetType.GeneProtein || codesetType == CodesetType.Protein) {
                return CLUSTER_WITH_PROTEINS;
            } else {
                return CLUSTER;
            }
        }
    }
}
