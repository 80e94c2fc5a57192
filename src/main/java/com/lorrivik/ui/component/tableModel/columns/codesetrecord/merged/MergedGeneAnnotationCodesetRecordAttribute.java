/*
 * Provides an editable table column that shows, for each row, the annotation held by the row's
 * probe in one fixed codeset, so a merged view can carry one annotation column per codeset. Reads
 * and writes both walk the probe's list of records and match them by codeset id. The full set of
 * analyte types is passed to the base constructor.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.merged;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

import java.util.EnumSet;
import java.util.List;

public class MergedGeneAnnotationCodesetRecordAttribute extends CodesetRecordAttribute {

    /**
     * The codeset whose records this column reads and writes; its name also forms the column
     * title.
     */
    private final Codeset codeset;

    public MergedGeneAnnotationCodesetRecordAttribute (final Codeset codeset) {
        super("Annotation of " + codeset.getCodesetName(), String.class, EnumSet.allOf(AnalyteType.class));
        this.codeset = codeset;
    }

    @Override
    public Object getValue (final CodesetRecord record) {
        // Searches every record of the row's probe, not just the row itself, and returns the first
        // whose codeset id matches; a probe with records in codesets 3 and 7 shows the codeset-7
        // annotation in the column built for codeset 7.
        List<CodesetRecord> records = record.getProbe().getRecords();
        for (CodesetRecord codesetRecord : records) {
            Codeset mergedCodeset = codesetRecord.getCodeset();
            if (mergedCodeset.getId() == codeset.getId()) {
                return codesetRecord.getAnnotation();
            }
        }

        // A probe with no record in this codeset shows an empty cell rather than null.
        return "";
    }

    @Override
    public void setValue(Application application, CodesetRecord codesetRecord, Object value) {
        List<CodesetRecord> records = codesetRecord.getProbe().getRecords();
        // There is no early exit here, so every record of the probe in this codeset gets the new
        // annotation; value must be non-null because toString is called on it.
        for (CodesetRecord record : records) {
            Codeset mergedCodeset = record.getCodeset();
            if (mergedCodeset.getId() == codeset.getId()) {
                record.setAnnotation(value.toString());
            }
        }
    }

    @Override
    public boolean isEditable() {
        return true;
    }

}
