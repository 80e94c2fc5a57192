/*
 * Holds the outcome of an import: whether it completed and, as pairs of file record and codeset
 * record, the records flagged as wrong.
 */
package com.lorrivik.services.importing;

import com.lorrivik.model.FileRecord;
import com.lorrivik.model.Pair;
import com.lorrivik.model.entity.CodesetRecord;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor(onConstructor=@__({@ConstructorProperties({"completed", "wrongFileRecords"})}))
public class ImportStatus {

    private boolean completed;
    private List<Pair<FileRecord, CodesetRecord>> wrongFileRecords;

    // Leaves wrongFileRecords null, so readers must handle a missing list.
    public ImportStatus(boolean completed) {
        this.completed = completed;
    }

}
