/*
 * Defines the codeset attributes shown in tables and property views as JIDE Property objects, each
 * able to pull one value out of a Codeset. createProperties builds a fixed set of eleven that all
 * share one CodesetProvider. getValue asks that provider for the current codeset and extracts the
 * value, so a property always reflects whichever codeset the provider returns at call time. Every
 * property is read-only, since the constructor disables editing and setValue ignores input.
 * getDescription turns the value into display text and formats dates.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.Property;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.services.DateConstants;
import com.lorrivik.ui.UIConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.TableCellRenderer;

/**
 * Supply the properties with values attached
 *
 * @see Property
 */
public abstract class CodesetProperty extends Property implements UIConstants, Texts {

    /**
     * Source of the codeset that values are read from; when it is null, getCodeset and getValue
     * return null.
     */
    private final CodesetProvider provider;

    /**
     * The order of additions fixes the column order of tables built from this list; every property
     * gets the category "Codeset" and a display name equal to its name.
     */
    public static List<CodesetProperty> createProperties(final CodesetProvider provider) {
        final List<CodesetProperty> result = new ArrayList<>();
        result.add(new CodesetProperty("Name", String.class, "Codeset", provider) {
            @Override
            Object getCodesetProperty(final Codeset codeset) {
                return codeset.getCodesetName();
            }
        });
        result.add(new CodesetProperty("Date", Date.class, "Codeset", provider) {
            @Override
            Object getCodesetProperty(final Codeset codeset) {
                return codeset.getDate();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                // Both date properties return the shared date renderer; properties that do not
                // override this method keep the superclass renderer.
                return RENDERER_DATE;
            }

        });
        result.add(new CodesetProperty("Import Date", Date.class, "Codeset", provider) {
            @Override
            Object getCodesetProperty(final Codeset codeset) {
                return codeset.getImportDate();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_DATE;
            }
        });
        result.add(new CodesetProperty("Version", String.class, "Codeset", provider) {
            @Override
            Object getCodesetProperty(final Codeset codeset) {
                return codeset.getVersion();
            }
        });
        result.add(new CodesetProperty("NSpot", String.class, "Codeset", provider) {
            @Override
            Object getCodesetProperty(final Codeset codeset) {
                return codeset.getnSpot();
            }
        });
        result.add(new CodesetProperty("Backbone", String.class, "Codeset", provider) {
            @Override
            Object getCodesetProperty(final Codeset codeset) {
                return codeset.getBackbone();
            }
        });
        // The count properties are typed as int.class and paired with the number-as-text renderer.
        result.add(new CodesetProperty("Basepair", int.class, "Codeset", provider) {
            @Override
            Object getCodesetProperty(final Codeset codeset) {
                return codeset.getBasepair();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }
        });
        result.add(new CodesetProperty("Class Count", int.class, "Codeset", provider) {
            @Override
            Object getCodesetProperty(final Codeset codeset) {
                return codeset.getClassCount();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }
        });
        result.add(new CodesetProperty("Record Count", int.class, "Codeset", provider) {
            @Override
            Object getCodesetProperty(final Codeset codeset) {
                return codeset.getRecordCount();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }
        });
        result.add(new CodesetProperty("Column Count", int.class, "Codeset", provider) {
            @Override
            Object getCodesetProperty(final Codeset codeset) {
                return codeset.getColumnCount();
            }

            @Override
            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }
        });
        result.add(new CodesetProperty("Preparer", String.class, "Codeset", provider) {
            @Override
            Object getCodesetProperty(final Codeset codeset) {
                return codeset.getPreparer();
            }
        });
        return result;
    }

    private CodesetProperty(final String name, final Class<?> propClass, final String category, final CodesetProvider provider) {
        // The name is passed as both the property name and the display name.
        super(name, name, (Class) propClass, category);
        this.provider = provider;
        this.setEditable(false);
    }

    /**
     * Extracts this property's value from the given codeset; it is package-private, so the codeset
     * table model can read values from any codeset without a provider.
     */
    abstract Object getCodesetProperty(final Codeset codeset);


    public Codeset getCodeset() {
        return provider != null ? provider.getCodeset() : null;
    }

    @Override
    public String getDescription() {
        // Dates use the default export format and other values use toString; a missing value, for
        // instance when no codeset is available, gives an empty string.
        Object value = getValue();
        if (value instanceof Date) {
            value = DateConstants.DEFAULT_EXPORT_DATE_FORMAT.format((Date) value);
        }
        return value == null ? "" : value.toString();
    }

    @Override
    public Object getValue() {
        final Codeset codeset = getCodeset();
        return codeset != null ? getCodesetProperty(codeset) : null;
    }

    @Override
    public void setValue(final Object o) {
        // read only
    }

    /**
     * Supplies the codeset the properties read from; it is asked on every getValue, so switching
     * codesets needs no rebuild of the properties.
     */
    public interface CodesetProvider {

        Codeset getCodeset();
    }

}
