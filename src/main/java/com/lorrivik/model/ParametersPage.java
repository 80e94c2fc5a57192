/*
 * Immutable description of one parameter page, holding a name, a description, a file reference and
 * a hidden flag, all fixed at construction.
 */
package com.lorrivik.model;

public class ParametersPage {

    private final String name;

    private final String description;

    private final String file;

    /**
     * Only a stored flag; this class hides nothing itself, and callers read it through isHidden.
     */
    private final boolean hidden;

    public ParametersPage(final String name, final String description,
                          final String file, final boolean hidden) {
        this.name = name;
        this.description = description;
        this.file = file;
        this.hidden = hidden;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFile() {
        return file;
    }

    public boolean isHidden() {
        return hidden;
    }

}
