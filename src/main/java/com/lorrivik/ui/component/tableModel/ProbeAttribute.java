/*
 * Defines the columns of the probe tables: each instance has a header name, a column class, a
 * fixed flag, a hidden flag and a getValue that pulls one cell from a Probe. createAttributes
 * builds the ordered column list for a set of codesets. The first codeset's analyte types decide
 * whether the CNV columns are added, and the number of codesets decides how many annotation
 * columns there are. Equality and hashing use only the trimmed name, so two attributes with the
 * same header count as equal.
 */
package com.lorrivik.ui.component.tableModel;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.ProbeUtil;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.renderer.CnvProbeNameTableCellRenderer;

import java.util.ArrayList;
import java.util.List;

public abstract class ProbeAttribute {

    private final String name;
    private final Class propertyClass;
    private final boolean fixed;
    private boolean hide;

    /**
     * Shorthand for a fixed column that is shown by default.
     */
    protected ProbeAttribute(final String name, final Class propertyClass) {
        this(name, propertyClass, true, false);
    }
    
    protected ProbeAttribute(String name, final Class propertyClass,
                             boolean fixed, boolean hide) {
        // Only the text before the first "|" is kept, so "Annotation|x" becomes "Annotation".
        // equals and hashCode compare this trimmed name.
        int index = name.indexOf("|");
        if (index != -1) {
            name = name.substring(0, index);
        }
        this.name = name;
        this.propertyClass = propertyClass;
        this.fixed = fixed;
        this.hide = hide;
    }

    public boolean isHidden() {
        return hide;
    }
    
    public boolean isFixed() {
        return fixed;
    }
    
    /**
     * Class, flags and value logic are ignored here, so List.indexOf on an attribute list returns
     * the first column with the same header.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProbeAttribute)) return false;

        ProbeAttribute attribute = (ProbeAttribute) o;

        return name.equals(attribute.name);

    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public String getName() {
        return name;
    }

    public Class getPropertyClass() {
        return propertyClass;
    }

    public abstract Object getValue(Probe probe);
    
    public static List<ProbeAttribute> createAttributes(List<Codeset> codesets) {
        return create(codesets);
    }

    /**
     * codesets.get(0) needs a non-empty list, and an empty one throws IndexOutOfBoundsException.
     * Only the first codeset's analyte types gate the CNV columns. Column order is fixed: probe
     * name, sequence, optional species name, gene name, optional genomic columns, then
     * annotations.
     */
    private static List<ProbeAttribute> create(final List<Codeset> codesets) {

        List<AnalyteType> analyteTypes = CodesetUtil.getAnalyteTypes(codesets.get(0));
        List<ProbeAttribute> result = new ArrayList<ProbeAttribute>();
        result.add(new ProbeAttribute(ATTR_PROBE_NAME, String.class) {
            @Override
            public Object getValue(Probe probe) {
                final String probeName = probe.getProbeName();
                // The cast needs UIConstants.RENDERER_CNV_PROBE_NAME to be a
                // CnvProbeNameTableCellRenderer, or every cell read throws ClassCastException.
                return ((CnvProbeNameTableCellRenderer) UIConstants.RENDERER_CNV_PROBE_NAME).parseProbeName(probeName);
            }
        });

        // Sequence is the one column built here that is hidden by default, and table models report
        // it through isHidden.
        result.add(new ProbeAttribute(ATTR_SEQUENCE, String.class, true, true) {
            @Override
            public Object getValue(Probe probe) {
                return probe.getSequence();
            }
        });
        // Species name sits before gene name, so this CNV check stays apart from the block below
        // and keeps the order.
        if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.CNV)) {
            result.add(new ProbeAttribute(ATTR_SPECIES_NAME, String.class) {
                @Override
                public Object getValue(Probe probe) {
                    return probe.getSpeciesName();
                }
            });
        }
        result.add(new ProbeAttribute(ATTR_GENE_NAME, String.class) {
            @Override
            public Object getValue(Probe probe) {
                // The array is rebuilt on every cell read so the gene name resolves against all
                // codesets in list order.
                Codeset[] codesetArray = new Codeset[codesets.size()];
                return probe.getGeneNameByCodesets(codesets.toArray(codesetArray));
            }
        });
        if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.CNV)) {
            result.add(new ProbeAttribute(ATTR_GENOMIC_COORDINATES, String.class) {
                @Override
                public Object getValue(Probe probe) {
                    return ProbeUtil.calculateGenomicCoordinates(probe);
                }
            });
            
            result.add(new ProbeAttribute(ATTR_GENOME_STRAND, String.class) {
                @Override
                public Object getValue(Probe probe) {
                    return probe.getGenomeStrand();
                }
            });
            
            result.add(new ProbeAttribute(ATTR_GENOME_BUILD, String.class) {
                @Override
                public Object getValue(Probe probe) {
                    return probe.getGenomeBuild();
                }
            });
            
            result.add(new ProbeAttribute(ATTR_CHROMOSOME, String.class) {
                @Override
                public Object getValue(Probe probe) {
                    return probe.getChromosome();
                }
            });
            
            // Positions are declared as int.class, and getValue returns them autoboxed.
            result.add(new ProbeAttribute(ATTR_START_POSITION, int.class) {
                @Override
                public Object getValue(Probe probe) {
                    return probe.getStartPos();
                }
            });

            result.add(new ProbeAttribute(ATTR_END_POSITION, int.class) {
                @Override
                public Object getValue(Probe probe) {
                    return probe.getEndPos();
                }
            });
        }
        // With several codesets each gets its own column, named for example "Annotation of A",
        // with index equal to its place in the list. A single codeset gets a plain "Annotation"
        // column at index 0.
        if (codesets.size() != 1) {
            int index = 0;
            for (Codeset codeset : codesets) {
                final String name = ATTR_ANNOTATION + " of " + codeset.getCodesetName();
                result.add(getAnnotationAttribute(name, index++));
            }
        } else {
            result.add(getAnnotationAttribute(ATTR_ANNOTATION, 0));
        }
        return result;
    }

    /**
     * Annotation columns are not fixed, so isAttribute reports false for them. A probe with
     * exactly one record always shows that record, whatever the index. Otherwise records must line
     * up with codeset order: with two codesets, "Annotation of B" reads records.get(1). Zero
     * records, or fewer than index+1 records, throw IndexOutOfBoundsException.
     */
    private static ProbeAttribute getAnnotationAttribute(String name, final int index) {
        return new ProbeAttribute(name, String.class, false, false) {
            @Override
            public Object getValue(Probe probe) {
                if (probe.getRecords().size() == 1) {
                    return probe.getRecords().get(0).getAnnotation();
                } else {
                    return probe.getRecords().get(index).getAnnotation();
                }
            }
        };
    }

    /**
     * These strings are the column headers shown to users and, after trimming, the keys used for
     * attribute equality.
     */
    private static final String ATTR_PROBE_NAME = "Probe Name";
    private static final String ATTR_ANNOTATION = "Annotation";
    private static final String ATTR_SEQUENCE = "Sequence";
    private static final String ATTR_SPECIES_NAME = "Species Name";
    private static final String ATTR_GENE_NAME = "Gene Name";
    private static final String ATTR_GENOME_STRAND = "Genome Strand";
    private static final String ATTR_GENOME_BUILD = "Genome Build";
    private static final String ATTR_GENOMIC_COORDINATES = "Genomic Coordinates";
    private static final String ATTR_CHROMOSOME = "Chromosome";
    private static final String ATTR_START_POSITION = "Start Position";
    private static final String ATTR_END_POSITION = "End Position";
}
