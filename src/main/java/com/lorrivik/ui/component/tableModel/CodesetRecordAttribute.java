/*
 * Describes each column that codeset-record tables can show: a name, a value class, the codeset
 * types it applies to, whether it needs a loaded codeset, and how to pull its value from a
 * CodesetRecord. The static initializer registers one fixed set of attributes into ALL. Each
 * attribute's registration index becomes its sort order, so ALL.values() comes back in
 * registration order although the map is keyed by name. WIZARD and INVISIBLE are lists built from
 * ALL entries. Callers filter attributes with the two accept overloads and read cell values
 * through getValue or getNotNullValue.
 */
package com.lorrivik.ui.component.tableModel;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Common interface to access codeset record attributes. Can provide values and name/type descriptions of the attributes for the UI.
 * <p/>
 * Attributes are sorted in the order they are added by {@link #addAttribute(CodesetRecordAttribute)}
 *
 * <li>
 * <ul>fields {@link #ALL}, {@link #WIZARD} and {@link #INVISIBLE} defines preferred order and default presence for columns in different tables</ul>
 * <ul>methods {@link #getValue(com.lorrivik.model.entity.CodesetRecord)} provides an actual data</ul>
 * <ul>{@link #compareTo(CodesetRecordAttribute)} defines an attribute reference sort ordering: order in which it was added</ul>
 * </li>
 */
public abstract class CodesetRecordAttribute implements Comparable<CodesetRecordAttribute> {
    /**
     * The name is the key in ALL and the sole basis of equals and hashCode. The restriction
     * defaults to every CodesetType. order remains null until addAttribute assigns it.
     */
    private final String name;
    private final Class propertyClass;
    private final EnumSet<CodesetType> restriction;
    private boolean codesetLoadedOnly = false;
    private Integer order;

    public CodesetRecordAttribute(String name, Class<?> propertyClass) {
        this(name, propertyClass, EnumSet.allOf(CodesetType.class));
    }

    /**
     * Applies to every codeset type but can be limited to loaded codesets.
     */
    public CodesetRecordAttribute(String name, Class<?> propertyClass, boolean codesetLoadedOnly) {
        this(name, propertyClass, EnumSet.allOf(CodesetType.class));
        this.codesetLoadedOnly = codesetLoadedOnly;
    }

    public CodesetRecordAttribute(String name, Class<?> propertyClass, EnumSet<CodesetType> restriction) {
        this.name = name;
        this.propertyClass = propertyClass;
        this.restriction = restriction;
    }

    /**
     * Equality compares only the name field, not the class, restriction or an overridden getName,
     * and hashCode agrees with it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CodesetRecordAttribute)) return false;

        CodesetRecordAttribute attribute = (CodesetRecordAttribute) o;
        return name.equals(attribute.name);

    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public int compareTo(CodesetRecordAttribute o) {
        // Both attributes must have gone through addAttribute, since order is null otherwise.
        // Lower registration index sorts first.
        return order.compareTo(o.order);
    }

    public boolean accept(CodesetType codesetType) {
        return restriction.contains(codesetType);
    }

    /**
     * With codesetLoadedOnly false, this is true for any codeset. With it true, as for Species
     * Name, it is true only if codeset.isLoaded().
     */
    public boolean accept(Codeset codeset) {
        return !codesetLoadedOnly || codeset.isLoaded();
    }

    public String getName() {
        return name;
    }

    public Class getPropertyClass() {
        return propertyClass;
    }

    abstract Object getValue(CodesetRecord record);

    public Object getNotNullValue(CodesetRecord record) {
        Object value = getValue(record);
        // A null value becomes "" so a table cell never shows null.
        return (value != null) ? value : "";
    }

    /**
     * A TreeMap keyed by name, so get, keySet and entrySet follow alphabetical order ("Accession
     * #", "Avg Count", "Chromosome" and so on). Only values() is re-sorted by compareTo into
     * registration order, starting Gene Name, Accession #, Class Name. Each call builds a new
     * list.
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
     * Kept in the order added below (Class Name, Gene Name, Accession #, Avg Count), which differs
     * from registration order.
     */
    public static final List<CodesetRecordAttribute> WIZARD = new ArrayList<CodesetRecordAttribute>();

    /**
     * Order is the map size before the put, so the first attribute gets 0, the next 1, and so on.
     * Names must be unique: a repeated name replaces the earlier entry without growing the map, so
     * the next attribute would share an order value.
     */
    private static void addAttribute(CodesetRecordAttribute attribute) {
        attribute.order = ALL.size();
        ALL.put(attribute.getName(), attribute);
    }

    public static final List<CodesetRecordAttribute> INVISIBLE = new ArrayList<CodesetRecordAttribute>();

    /**
     * The same constants are used to register attributes and to look them up for WIZARD and
     * INVISIBLE, so the keys always match.
     */
    private static final String ATTR_CLASS_NAME = "Class Name";
    private static final String ATTR_GENE_NAME = "Gene Name";
    private static final String ATTR_ACCESSION_NUMBER = "Accession #";
    private static final String ATTR_COMMENTS = "Comments";
    private static final String ATTR_CLASS_SOURCE = "Class Source";
    private static final String ATTR_POSITIVE_FLAG = "Positive Flag";
    private static final String ATTR_CLASS_ACTIVE = "Class Active";
    private static final String ATTR_CLASS_PREPARER = "Class Preparer";
    private static final String ATTR_CLASS_DATE = "Class Date";
    private static final String ATTR_AVERAGE_COUNT = "Avg Count";
    static {
        addAttribute(new CodesetRecordAttribute(ATTR_GENE_NAME, String.class) {
            @Override
            public Object getValue(CodesetRecord record) {
                return record.getProbe().getGeneName();
            }
        });

        addAttribute(new CodesetRecordAttribute(ATTR_ACCESSION_NUMBER, String.class) {
            // accept(CodesetType) updates this flag, so getName says "Region Name" only while the
            // latest accept call was for CNV. The instance is static and shared, so every caller
            // sees the last call. The ALL key stays "Accession #" because addAttribute reads
            // getName before any accept call.
            private boolean isCnv = false;

            @Override
            public Object getValue(CodesetRecord record) {
                return record.getProbe().getGene().getAccessionNumber();
            }

            @Override
            public boolean accept(CodesetType codesetType) {
                isCnv = codesetType == CodesetType.CNV;
                return super.accept(codesetType);
            }

            public String getName() {
                return isCnv ? "Region Name" : super.getName();
            }
        });

        addAttribute(new CodesetRecordAttribute(ATTR_CLASS_NAME, String.class) {
            @Override
            public Object getValue(CodesetRecord record) {
                return record.getCodeClass().getName();
            }
        });

        // Passing true limits the attribute to loaded codesets, as do Probe Name and Target
        // Sequence.
        addAttribute(new CodesetRecordAttribute("Species Name", String.class, true) {
            @Override
            public Object getValue(CodesetRecord record) {
                return record.getProbe().getSpeciesName();
            }
        });

        addAttribute(new CodesetRecordAttribute("Probe Name", String.class, true) {
            @Override
            public Object getValue(CodesetRecord record) {
                return record.getProbe().getProbeName();
            }
        });
        addAttribute(new CodesetRecordAttribute("Target Sequence", String.class, true) {
            @Override
            public Object getValue(CodesetRecord record) {
                return record.getProbe().getSequence();
            }
        });
        // EnumSet.of(CNV) makes accept true only for CNV codesets. The same holds for each genome
        // and position attribute below.
        addAttribute(new CodesetRecordAttribute("Genome Strand", String.class, EnumSet.of(CodesetType.CNV)) {
            @Override
            public Object getValue(CodesetRecord record) {
                return record.getProbe().getGenomeStrand();
            }
        });
        addAttribute(new CodesetRecordAttribute("Genome Build", String.class, EnumSet.of(CodesetType.CNV)) {
            @Override
            public Object getValue(CodesetRecord record) {
                return record.getProbe().getGenomeBuild();
            }
        });
        addAttribute(new CodesetRecordAttribute("Chromosome", String.class, EnumSet.of(CodesetType.CNV)) {
            @Override
            public Object getValue(CodesetRecord record) {
                return record.getProbe().getChromosome();
            }
        });
        // Declared int, so getValue returns the boxed Integer.
        addAttribute(new CodesetRecordAttribute("Start Position", int.class, EnumSet.of(CodesetType.CNV)) {
            @Override
            public Object getValue(CodesetRecord record) {
                return record.getProbe().getStartPos();
            }
        });
        addAttribute(new CodesetRecordAttribute("End Position", int.class, EnumSet.of(CodesetType.CNV)) {
            @Override
            public Object getValue(CodesetRecord record) {
                return record.getProbe().getEndPos();
            }
        });
        addAttribute(new CodesetRecordAttribute("Genomic Coordinates", String.class, EnumSet.of(CodesetType.CNV)) {
            @Override
            public Object getValue(CodesetRecord record) {
                // Builds "chromosome:start-end" and drops one leading zero after "chr". For
                // example, chromosome "chr07" with start 100 and end 250 gives "chr7:100-250".
                String chromosome = record.getProbe().getChromosome();

                if (chromosome != null) {
                    // The prefix test ignores case, so "Chr05" becomes "chr5", while "chr10" stays
                    // unchanged.
                    if (chromosome.toLowerCase().startsWith("chr0")) {
                        chromosome = "chr" + chromosome.substring(4);
                    }
                    return chromosome + ":" + record.getProbe().getStartPos() + "-" + record.getProbe().getEndPos();
                }

                // With no chromosome there are no coordinates, and getNotNullValue shows the cell
                // as empty.
                return null;
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_COMMENTS, String.class) {
            @Override
            public Object getValue(CodesetRecord record) {
                return record.getComments();
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_CLASS_SOURCE, String.class) {
            @Override
            public Object getValue(CodesetRecord record) {
                return record.getCodeClass().getSource();
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_POSITIVE_FLAG, Boolean.class) {
            @Override
            public Object getValue(CodesetRecord record) {
                return record.isPositiveFlag();
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_CLASS_ACTIVE, Integer.class) {
            @Override
            public Object getValue(CodesetRecord record) {
                return record.getCodeClass().getActive();
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_CLASS_PREPARER, String.class) {
            @Override
            public Object getValue(CodesetRecord record) {
                return record.getCodeClass().getPreparer();
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_CLASS_DATE, Date.class) {
            @Override
            public Object getValue(CodesetRecord record) {
                return record.getCodeClass().getDate();
            }
        });
        addAttribute(new CodesetRecordAttribute(ATTR_AVERAGE_COUNT, Double.class) {
            @Override
            public Object getValue(CodesetRecord record) {
                return record.getAverageCount();
            }
        });

        WIZARD.add(ALL.get(ATTR_CLASS_NAME));
        WIZARD.add(ALL.get(ATTR_GENE_NAME));
        WIZARD.add(ALL.get(ATTR_ACCESSION_NUMBER));
        WIZARD.add(ALL.get(ATTR_AVERAGE_COUNT));

        // Avg Count appears in both WIZARD and INVISIBLE.
        INVISIBLE.add(ALL.get(ATTR_COMMENTS));
        INVISIBLE.add(ALL.get(ATTR_CLASS_SOURCE));
        INVISIBLE.add(ALL.get(ATTR_POSITIVE_FLAG));
        INVISIBLE.add(ALL.get(ATTR_CLASS_ACTIVE));
        INVISIBLE.add(ALL.get(ATTR_CLASS_PREPARER));
        INVISIBLE.add(ALL.get(ATTR_CLASS_DATE));
        INVISIBLE.add(ALL.get(ATTR_AVERAGE_COUNT));
    }
}
