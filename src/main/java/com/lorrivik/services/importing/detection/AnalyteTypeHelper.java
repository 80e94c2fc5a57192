/*
 * Contract for working out which analyte types a set of records holds, either from raw file
 * records or from a codeset, and for storing the results with the parsed records on RCC and RLF
 * preview objects.
 */
package com.lorrivik.services.importing.detection;

import com.lorrivik.model.FileRecord;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.services.preview.RccFilePreviewObject;
import com.lorrivik.services.preview.RlfFilePreviewObject;

import java.util.List;

public interface AnalyteTypeHelper {

    List<AnalyteTypeDetails> getAnalyteTypeDetailsList(List<FileRecord> fileRecords);

    List<AnalyteTypeDetails> getAnalyteTypeDetailsList(Codeset codeset);

    void setAnalyteTypeDetailsList(RccFilePreviewObject... previewObjects);

    void setAnalyteTypeDetailsList(List<RccFilePreviewObject> previewObjects);

    void setAnalyteTypeDetailsList(RlfFilePreviewObject... previewObjects);

}
