/*
 * Defines the columns of a codeset table as JIDE Property subclasses, one per codeset attribute,
 * each reading its value through getCodesetProperty. createProperties returns them in a fixed
 * order, which becomes the column order of any table built from the list. The same objects can
 * also serve as read-only properties of a single codeset: getValue asks the CodesetProvider for
 * the current codeset, and getDescription turns that value into display text. Every property is
 * non-editable, and setValue discards its input.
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

public abstract class CodesetProperty extends Property implements UIConstants, Texts {
    /**
     * Creates eleven properties that share one provider and the category "Codeset"; a null
     * provider is allowed and makes every getValue return null. Date columns return RENDERER_DATE
     * and integer counts return RENDERER_NUMBER_AS_TEXT, while the others keep the inherited
     * getTableCellRenderer.
     */
    public static List<CodesetProperty> createProperties(CodesetProvider provider) {
        List<CodesetProperty> result = new ArrayList<CodesetProperty>();

        result.add(new CodesetProperty("Name", String.class, "Codeset", provider) {
            Object getCodesetProperty(Codeset codeset) {
                return codeset.getCodesetName();
            }
        });

        result.add(new CodesetProperty("Date", Date.class, "Codeset", provider) {
            Object getCodesetProperty(Codeset codeset) {
                return codeset.getDate();
            }

            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_DATE;
            }
        });

        result.add(new CodesetProperty("Import Date", Date.class, "Codeset", provider) {
            Object getCodesetProperty(Codeset codeset) {
                return codeset.getImportDate();
            }

            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_DATE;
            }
        });

        result.add(new CodesetProperty("Version", String.class, "Codeset", provider) {
            Object getCodesetProperty(Codeset codeset) {
                return codeset.getVersion();
            }
        });

        result.add(new CodesetProperty("NSpot", String.class, "Codeset", provider) {
            Object getCodesetProperty(Codeset codeset) {
                return codeset.getNSpot();
            }
        });

        result.add(new CodesetProperty("Backbone", String.class, "Codeset", provider) {
            Object getCodesetProperty(Codeset codeset) {
                return codeset.getBackbone();
            }
        });

        // The int getter's result is boxed to Integer when returned as Object, while the declared
        // type stays int.class.
        result.add(new CodesetProperty("Basepair", int.class, "Codeset", provider) {
            Object getCodesetProperty(Codeset codeset) {
                return codeset.getBasepair();
            }

            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }
        });

        result.add(new CodesetProperty("Class Count", int.class, "Codeset", provider) {
            Object getCodesetProperty(Codeset codeset) {
                return codeset.getClassCount();
            }

            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }
        });

        result.add(new CodesetProperty("Record Count", int.class, "Codeset", provider) {
            Object getCodesetProperty(Codeset codeset) {
                return codeset.getRecordCount();
            }

            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }
        });

        result.add(new CodesetProperty("Column Count", int.class, "Codeset", provider) {
            Object getCodesetProperty(Codeset codeset) {
                return codeset.getColumnCount();
            }

            public TableCellRenderer getTableCellRenderer() {
                return RENDERER_NUMBER_AS_TEXT;
            }
        });

        result.add(new CodesetProperty("Preparer", String.class, "Codeset", provider) {
            Object getCodesetProperty(Codeset codeset) {
                return codeset.getPreparer();
            }
        });

        return result;
    }

    private final CodesetProvider provider;

    /**
     * Private, so the only subclasses are the anonymous ones created in createProperties. The name
     * is passed to the superclass twice, and editing is turned off for every instance.
     */
    private CodesetProperty(String name, Class<?> propClass, String category, CodesetProvider provider) {
        super(name, name, propClass, category);
        this.provider = provider;
        setEditable(false);
    }

    abstract Object getCodesetProperty(Codeset codeset);

    /**
     * Returns null when no provider was given; otherwise the provider decides which codeset is
     * current at each call.
     */
    public Codeset getCodeset() {
        return (provider != null) ? provider.getCodeset() : null;
    }

    /**
     * Dates are formatted with DEFAULT_DATE_WITH_TIME_FORMAT and other values use toString. A
     * missing codeset or a null value gives an empty string rather than "null".
     */
    public String getDescription() {
        Object value = getValue();

        if (value instanceof Date) {
            value = DateConstants.DEFAULT_DATE_WITH_TIME_FORMAT.format((Date)value);
        }
        return (value == null) ? "" : value.toString();
    }

    public Object getValue() {
        Codeset codeset = getCodeset();
        // The codeset is fetched again on every call, so the value follows whatever the provider
        // currently returns.
        return (codeset != null) ? getCodesetProperty(codeset) : null;
    }

    public void setValue(Object o) {
    }

    /**
     * Supplies the codeset whose values getValue and getDescription show.
     */
    public static interface CodesetProvider {
        Codeset getCodeset();
    }
}
