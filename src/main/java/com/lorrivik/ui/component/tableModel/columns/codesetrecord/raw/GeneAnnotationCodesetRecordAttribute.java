package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

import java.util.EnumSet;

/**
 * Editable column showing each record's own annotation, with the full set of analyte types passed
 * to the base constructor.
 */
public class GeneAnnotationCodesetRecordAttribute extends CodesetRecordAttribute {

    public GeneAnnotationCodesetRecordAttribute () {
        super("Annotation", String.class, EnumSet.allOf(AnalyteType.class));
    }

    @Override
    public Object getValue (final CodesetRecord record) {
        return record.getAnnotation();
    }

    @Override
    public void setValue(final Application application, final CodesetRecord codesetRecord, final Object value) {
        // Stores the annotation on the row before handing the edit to the base setValue, so the
        // base logic already sees the updated record; value must be non-null because toString is
        // called on it.
        codesetRecord.setAnnotation(value.toString());
        super.setValue(application, codesetRecord, value);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

}
