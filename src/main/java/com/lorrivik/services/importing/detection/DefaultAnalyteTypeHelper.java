/*
 * Runs every registered detector over a record list and collects the details of those that match,
 * then applies this to codesets and to parsed RCC and RLF preview files. Detectors tag the records
 * they claim, so one shared list passes through all of them in repository order and the result can
 * hold several analyte types. The preview setters parse each file and store the detected details
 * and the parsed records on the preview object, so they change their arguments.
 */
package com.lorrivik.services.importing.detection;

import com.lorrivik.model.FileRecord;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.services.importing.impl.RccContentType;
import com.lorrivik.services.importing.impl.RccData;
import com.lorrivik.services.importing.impl.RccFileParser;
import com.lorrivik.services.importing.impl.RlfData;
import com.lorrivik.services.importing.impl.RlfFileParser;
import com.lorrivik.services.preview.RccFilePreviewObject;
import com.lorrivik.services.preview.RlfFilePreviewObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class DefaultAnalyteTypeHelper implements AnalyteTypeHelper {

    private final AnalyteTypeDetectorRepository repository = AnalyteTypeDetectorRepository.getInstance();

    @Override
    public List<AnalyteTypeDetails> getAnalyteTypeDetailsList(List<FileRecord> fileRecords) {
        List<AnalyteTypeDetector> detectors = repository.getDetectors();
        List<AnalyteTypeDetails> analyteTypeDetailsList = new ArrayList<>();
        for (AnalyteTypeDetector detector : detectors) {
            Optional<AnalyteTypeDetails> analyteTypeDetails = detector.detect(fileRecords);
            if (analyteTypeDetails.isPresent()) {
                analyteTypeDetailsList.add(analyteTypeDetails.get());
            }
        }
        return analyteTypeDetailsList;
    }

    @Override
    public List<AnalyteTypeDetails> getAnalyteTypeDetailsList(Codeset codeset) {
        List<AnalyteTypeDetector> detectors = repository.getDetectors();
        // Codeset records are copied into new FileRecords built from code class name, gene name
        // and order number, so detection works on these new objects rather than on the codeset's
        // records.
        List<FileRecord> fileRecords = codeset.getRecords().stream().map(cr -> new FileRecord(cr.getCodeClass().getName(), cr.getGeneName(), cr.getOrderNumber())).collect(Collectors.toList());
        List<AnalyteTypeDetails> analyteTypeDetailsList = new ArrayList<>();
        for (AnalyteTypeDetector detector : detectors) {
            Optional<AnalyteTypeDetails> analyteTypeDetails = detector.detect(fileRecords);
            if (analyteTypeDetails.isPresent()) {
                analyteTypeDetailsList.add(analyteTypeDetails.get());
            }
        }
        return analyteTypeDetailsList;
    }

    @Override
    public void setAnalyteTypeDetailsList(RccFilePreviewObject... previewObjects) {
        RccFileParser rccFileParser = new RccFileParser();
        for (RccFilePreviewObject previewObject : previewObjects) {
            // Only the code summary section is parsed, which supplies the file records used for
            // detection.
            RccData rccData = rccFileParser.parse(previewObject.getFileObject(), RccContentType.CODE_SUMMARY);
            previewObject.setAnalyteTypeDetailsList(getAnalyteTypeDetailsList(rccData.getFileRecords()));
            previewObject.setFileRecords(rccData.getFileRecords());
        }
    }

    @Override
    public void setAnalyteTypeDetailsList(List<RccFilePreviewObject> previewObjects) {
        RccFileParser rccFileParser = new RccFileParser();
        for (RccFilePreviewObject previewObject : previewObjects) {
            // Same steps as the varargs overload, for callers that hold a list.
            RccData rccData = rccFileParser.parse(previewObject.getFileObject(), RccContentType.CODE_SUMMARY);
            previewObject.setAnalyteTypeDetailsList(getAnalyteTypeDetailsList(rccData.getFileRecords()));
            previewObject.setFileRecords(rccData.getFileRecords());
        }
    }

    @Override
    public void setAnalyteTypeDetailsList(RlfFilePreviewObject... previewObjects) {
        RlfFileParser rlfFileParser = new RlfFileParser();
        for (RlfFilePreviewObject previewObject : previewObjects) {
            RlfData rlfData = rlfFileParser.parse(previewObject.getFileObject());
            previewObject.setFileRecords(rlfData.getFileRecords());
            previewObject.setAnalyteTypeDetailsList(getAnalyteTypeDetailsList(rlfData.getFileRecords()));
        }
    }

}
