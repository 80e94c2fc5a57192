package com.lorrivik.model.scatterplot;

/**
 * Ways to group the points of a scatter plot; toString() gives the text shown to the user.
 */
public enum GroupType {
    CODE_CLASS("Code Class"), GENE_ANNOTATION("Gene Annotation"),
    NORMALIZATION_REFERENCE("Normalization Reference"), NONE("None");

    /**
     * valueOf expects the constant name, not this label: "NONE" works, while "None" throws.
     */
    private final String label;

    GroupType(final String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
