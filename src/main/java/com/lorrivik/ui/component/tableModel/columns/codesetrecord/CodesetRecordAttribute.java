/*
 * Defines the table columns shown for codeset records. Each attribute has a display name and a
 * value type, and it has rules that decide whether it applies to a set of analyte types, a codeset
 * or an expression data kind. A static block registers one shared instance per column in a map
 * keyed by name, numbering each in registration order. It then builds fixed column lists for the
 * wizard, cluster, annotation and hidden views from those instances. The cluster lookup picks one
 * of those lists based on whether the experiment is merged or holds proteins, copies it, and
 * splices gene annotation columns into the copy.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.merged.MergedGeneAnnotationCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.AccessionNumberCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.AnalyteTypeCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.AverageCountCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.AverageRatioCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.CDNameCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.CVCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.ChromosomeCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.ClassActiveCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.ClassDateCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.ClassNameCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.ClassPreparerCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.ClassSourceCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.CloneNameCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.CommensCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.CorrectionNumberCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.EndPositionCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.GeneAnnotationCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.GeneNameCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.GenomeBuildCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.GenomeStrandCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.GenomicCoordinatesCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.HugoNameCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.MaxCountCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.MaxRatioCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.MinCountCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.MinRatioCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.PercentSamplesAboveThresholdCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.PositiveFlagCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.ProbeNameCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.ProteinNameCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.SpeciesNameCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.StartPositionCodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw.TargetSequenceCodesetRecordAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class CodesetRecordAttribute implements Comparable<CodesetRecordAttribute>, CodesetRecordAttributeConstants {
    /**
     * Column sets whose entries are shared instances, mostly taken from ALL, so several lists can
     * hold the same object.
     */
    public final static List<CodesetRecordAttribute> WIZARD = new ArrayList<>();
    public final static List<CodesetRecordAttribute> CLUSTER = new ArrayList<>();
    public final static List<CodesetRecordAttribute> CLUSTER_RATIO = new ArrayList<>();
    public final static List<CodesetRecordAttribute> CLUSTER_WITH_PROTEINS = new ArrayList<>();
    public final static List<CodesetRecordAttribute> CLUSTER_WITH_PROTEINS_RATIO = new ArrayList<>();
    public final static List<CodesetRecordAttribute> CLUSTER_WITH_ANNOTATIONS = new ArrayList<>();
    public final static List<CodesetRecordAttribute> CLUSTER_WITH_ANNOTATIONS_RATIO = new ArrayList<>();
    public final static List<CodesetRecordAttribute> ANNOTATION = new ArrayList<>();
    public final static List<CodesetRecordAttribute> ANNOTATION_WITH_PROTEINS = new ArrayList<>();
    public final static List<CodesetRecordAttribute> INVISIBLE = new ArrayList<>();

    public static final double DEFAULT_VALUE = 0;

    // values() returns the attributes in registration order rather than key order
    public final static Map<String, CodesetRecordAttribute> ALL = new TreeMap<String, CodesetRecordAttribute>() {
        @Override
        public Collection<CodesetRecordAttribute> values() {
            // Copies the values into a list and sorts them with compareTo, which compares each
            // attribute's order index; keySet and entrySet are not overridden and still iterate
            // alphabetically by name.
            List<CodesetRecordAttribute> result = new ArrayList<>(super.values());
            Collections.sort(result);
            return result;
        }
    };

    static {
        // This block runs after ALL and the list fields are initialised, because static
        // initialisers execute in text order; placed above them it would hit null fields. Each
        // call takes the next index, so GeneNameCodesetRecordAttribute gets 0 and
        // AnalyteTypeCodesetRecordAttribute, the 28th, gets 27.
        addAttribute(new GeneNameCodesetRecordAttribute());
        addAttribute(new AccessionNumberCodesetRecordAttribute());
        addAttribute(new ClassNameCodesetRecordAttribute());
        addAttribute(new SpeciesNameCodesetRecordAttribute());
        addAttribute(new ProbeNameCodesetRecordAttribute());
        addAttribute(new ProteinNameCodesetRecordAttribute());
        addAttribute(new CDNameCodesetRecordAttribute());
        addAttribute(new HugoNameCodesetRecordAttribute());
        addAttribute(new CloneNameCodesetRecordAttribute());
        addAttribute(new CorrectionNumberCodesetRecordAttribute());
        addAttribute(new TargetSequenceCodesetRecordAttribute());
        addAttribute(new GenomeStrandCodesetRecordAttribute());
        addAttribute(new GenomeBuildCodesetRecordAttribute());
        addAttribute(new ChromosomeCodesetRecordAttribute());
        addAttribute(new StartPositionCodesetRecordAttribute());
        addAttribute(new EndPositionCodesetRecordAttribute());
        addAttribute(new GenomicCoordinatesCodesetRecordAttribute());
        addAttribute(new CommensCodesetRecordAttribute());
        addAttribute(new ClassSourceCodesetRecordAttribute());
        addAttribute(new PositiveFlagCodesetRecordAttribute());
        addAttribute(new ClassActiveCodesetRecordAttribute());
        addAttribute(new ClassPreparerCodesetRecordAttribute());
        addAttribute(new ClassDateCodesetRecordAttribute());
        addAttribute(new AverageCountCodesetRecordAttribute());
        addAttribute(new MinCountCodesetRecordAttribute());
        addAttribute(new MaxCountCodesetRecordAttribute());
        addAttribute(new CVCodesetRecordAttribute());
        addAttribute(new AnalyteTypeCodesetRecordAttribute());

        // Lookups are by exact registered name; a key with no matching attribute makes get return
        // null, and that null goes into the list.
        WIZARD.add(ALL.get("Probe Name"));
        WIZARD.add(ALL.get("Class Name"));
        WIZARD.add(ALL.get("Avg Count"));
        WIZARD.add(ALL.get("%CV"));

        CLUSTER.add(ALL.get("Probe Name"));
        CLUSTER.add(ALL.get("Class Name"));
        CLUSTER.add(ALL.get("Analyte Type"));
        CLUSTER.add(ALL.get("Avg Count"));
        CLUSTER.add(ALL.get("Min Count"));
        CLUSTER.add(ALL.get("Max Count"));
        // Created directly rather than registered, so this instance is absent from ALL and its
        // order stays null, as do the ratio and annotation instances below.
        CLUSTER.add(new PercentSamplesAboveThresholdCodesetRecordAttribute());
        CLUSTER.add(ALL.get("%CV"));
        CLUSTER.add(ALL.get("Genomic Coordinates"));
        CLUSTER.add(ALL.get("Accession #"));
        CLUSTER.add(ALL.get("Comments"));

        CLUSTER_RATIO.add(ALL.get("Probe Name"));
        CLUSTER_RATIO.add(ALL.get("Class Name"));
        CLUSTER_RATIO.add(ALL.get("Analyte Type"));
        CLUSTER_RATIO.add(new AverageRatioCodesetRecordAttribute());
        CLUSTER_RATIO.add(new MinRatioCodesetRecordAttribute());
        CLUSTER_RATIO.add(new MaxRatioCodesetRecordAttribute());
        CLUSTER_RATIO.add(new PercentSamplesAboveThresholdCodesetRecordAttribute());
        CLUSTER_RATIO.add(ALL.get("%CV"));
        CLUSTER_RATIO.add(ALL.get("Genomic Coordinates"));
        CLUSTER_RATIO.add(ALL.get("Accession #"));
        CLUSTER_RATIO.add(ALL.get("Comments"));


        // addAll copies references, so each variant starts with the same instances in the same
        // order as its base list.
        CLUSTER_WITH_ANNOTATIONS.addAll(CLUSTER);
        CLUSTER_WITH_ANNOTATIONS_RATIO.addAll(CLUSTER_RATIO);
        CLUSTER_WITH_PROTEINS.addAll(CLUSTER);
        // Inserting at index 1 puts Protein Name right after Probe Name: Probe Name, Protein Name,
        // Class Name, Analyte Type, and so on.
        CLUSTER_WITH_PROTEINS.add(1, ALL.get("Protein Name"));
        CLUSTER_WITH_PROTEINS_RATIO.addAll(CLUSTER_RATIO);
        CLUSTER_WITH_PROTEINS_RATIO.add(1,ALL.get("Protein Name"));

        ANNOTATION.add(ALL.get("Probe Name"));
        ANNOTATION.add(ALL.get("Analyte Type"));
        ANNOTATION.add(new GeneAnnotationCodesetRecordAttribute());
        ANNOTATION.add(ALL.get("Accession #"));
        ANNOTATION.add(ALL.get("Class Name"));
        ANNOTATION.add(ALL.get("Genomic Coordinates"));
        ANNOTATION.add(ALL.get("Comments"));

        ANNOTATION_WITH_PROTEINS.addAll(ANNOTATION);
        // Indices 1 to 5 are filled in turn, each insert shifting later entries right, giving
        // Probe Name, Protein Name, CD Name, HUGO Name, Clone Name, Correction #, Analyte Type,
        // then the gene annotation column and the rest of ANNOTATION.
        ANNOTATION_WITH_PROTEINS.add(1, ALL.get("Protein Name"));
        ANNOTATION_WITH_PROTEINS.add(2, ALL.get("CD Name"));
        ANNOTATION_WITH_PROTEINS.add(3, ALL.get("HUGO Name"));
        ANNOTATION_WITH_PROTEINS.add(4, ALL.get("Clone Name"));
        ANNOTATION_WITH_PROTEINS.add(5, ALL.get("Correction #"));

        INVISIBLE.add(ALL.get("Comments"));
        INVISIBLE.add(ALL.get("Class Source"));
        INVISIBLE.add(ALL.get("Positive Flag"));
        INVISIBLE.add(ALL.get("Class Active"));
        INVISIBLE.add(ALL.get("Class Preparer"));
        INVISIBLE.add(ALL.get("Class Date"));
        INVISIBLE.add(ALL.get("Avg Count"));
        INVISIBLE.add(ALL.get("Min Count"));
        INVISIBLE.add(ALL.get("Max Count"));
        INVISIBLE.add(ALL.get("%CV"));
    }

    private String name;
    private Class<?> propertyClass;
    private EnumSet<AnalyteType> restriction;
    /**
     * When true, accept(Codeset) rejects any codeset that is not loaded.
     */
    private boolean codesetLoadedOnly = false;
    /**
     * Index assigned by addAttribute; stays null for attributes that are never registered.
     */
    private Integer order;

    public CodesetRecordAttribute(String name, Class<?> propertyClass) {
        // The default restriction admits every analyte type.
        this(name, propertyClass, EnumSet.allOf(AnalyteType.class));
    }

    public CodesetRecordAttribute(String name, Class<?> propertyClass, boolean codesetLoadedOnly) {
        this(name, propertyClass, EnumSet.allOf(AnalyteType.class));
        // Set after delegation, since the three-argument constructor has no flag parameter and
        // leaves it false.
        this.codesetLoadedOnly = codesetLoadedOnly;
    }

    protected CodesetRecordAttribute(String name, Class<?> propertyClass, EnumSet<AnalyteType> restriction) {
        this.name = name;
        this.propertyClass = propertyClass;
        this.restriction = restriction;
    }

    /**
     * True when every type in the list is in the restriction, so an empty list is always accepted;
     * a restriction of only PROTEIN rejects a list holding PROTEIN plus any other type.
     */
    public boolean accept(List<AnalyteType> analyteTypes) {
        return restriction.containsAll(analyteTypes);
    }

    public boolean accept(Codeset codeset) {
        // The codeset is only dereferenced when the flag is set.
        return !codesetLoadedOnly || codeset.isLoaded();
    }

    /**
     * Base defaults: every data kind is accepted, and the column is neither hidden nor editable;
     * subclasses may override each.
     */
    public boolean accept(ExpressionDataKind expressionDataKind) {
        return true;
    }

    public boolean isHidden() {
        return false;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Renaming does not re-key ALL, which keeps the old name as key, and it changes equals and
     * hashCode, so a renamed attribute stored in a hash-based collection may no longer be found
     * there.
     */
    public void setName(String name) {
        this.name = name;
    }

    public boolean isEditable() {
        return false;
    }

    public void setValue (Application application, CodesetRecord codesetRecord, Object value) {
        // The data model runs the task against the application frame under this label; inside it a
        // raw data service is created and saves the record as it stands when the task runs.
        application.getDataModel().executeUpdate(application.getFrame(), "Update Record Properties", () -> {
            RawDataService rawDataService = application.getServiceFactory().createRawDataService();
            rawDataService.updateCodesetRecord(codesetRecord);
        });
    }

    public Class getPropertyClass() {
        return propertyClass;
    }

    public abstract Object getValue(CodesetRecord codesetRecord);

    public Object getNotNullValue(CodesetRecord record) {
        // A null from getValue becomes an empty string, so callers always get a non-null object.
        Object value = getValue(record);
        return (value != null ? value : "");
    }

    private static void addAttribute(CodesetRecordAttribute attribute) {
        // The index is read before put, so the first attribute gets 0; a name already present is
        // replaced without the size growing, so the next new attribute gets the same index.
        attribute.order = ALL.size();
        ALL.put(attribute.getName(), attribute);
    }

    public static List<CodesetRecordAttribute> createGeneAnnotationsAttributes(Experiment experiment) {
        List<CodesetRecordAttribute> codesetRecordAttributes = new ArrayList<>();
        // Merged experiments get one annotation column per merged codeset, in the order
        // getMergedCodesets returns them; others get a single gene annotation column.
        if (ExperimentUtil.isMerged(experiment)) {
            List<Codeset> codesets = ExperimentUtil.getMergedCodesets(experiment);
            for (Codeset codeset : codesets) {
                codesetRecordAttributes.add(new MergedGeneAnnotationCodesetRecordAttribute(codeset));
            }
        } else {
            codesetRecordAttributes.add(new GeneAnnotationCodesetRecordAttribute());
        }

        return codesetRecordAttributes;
    }

    public static List<CodesetRecordAttribute> getClusterAttributes(Experiment experiment, boolean ratioData) {
        // A new list is returned, so callers can change it without altering the shared static
        // lists.
        List<CodesetRecordAttribute> codesetRecordAttributes = new ArrayList<>();
        // Merged is checked first, so a merged experiment that also holds proteins gets the
        // annotation list, which has no Protein Name column.
        if (ExperimentUtil.isMerged(experiment)) {
            codesetRecordAttributes.addAll(ratioData ? CLUSTER_WITH_ANNOTATIONS_RATIO : CLUSTER_WITH_ANNOTATIONS);
        } else if (AnalyteTypeUtil.containsAnyAnalyteType(ExperimentUtil.getAnalyteTypes(experiment),
                AnalyteType.PROTEIN)) {
            codesetRecordAttributes.addAll(ratioData ? CLUSTER_WITH_PROTEINS_RATIO : CLUSTER_WITH_PROTEINS);
        } else {
            codesetRecordAttributes.addAll(ratioData ? CLUSTER_RATIO : CLUSTER);
        }

        // Annotation columns go right after Probe Name. An unmerged count experiment without
        // proteins gives Probe Name, the gene annotation column, Class Name, Analyte Type, Avg
        // Count and so on; a merged experiment with two codesets gets its two annotation columns
        // at indices 1 and 2.
        codesetRecordAttributes.addAll(1, createGeneAnnotationsAttributes(experiment));
        return codesetRecordAttributes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CodesetRecordAttribute)) {
            return false;
        }

        CodesetRecordAttribute attribute = (CodesetRecordAttribute)o;
        // Equality rests on the name alone, matching hashCode, so separate instances with the same
        // name are equal; compareTo uses order instead and is not consistent with equals.
        return name.equals(attribute.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public int compareTo(CodesetRecordAttribute o) {
        // Both attributes must have been registered through addAttribute, since an unboxed null
        // order throws NullPointerException here.
        return order.compareTo(o.order);
    }
}
