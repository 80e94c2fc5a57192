/*
 * Holds the sections of one parsed RCC file and, while it is being built, turns each code summary
 * row into a FileRecord. The header, sample and lane maps, the code summary columns and the
 * messages are stored as passed in.
 */
package com.lorrivik.services.importing.impl;

import com.lorrivik.model.FileRecord;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implementing the constants interface lets the constructor use ACCESSION, NAME and CODE_CLASS
 * unqualified.
 */
public class RccData implements RCCConstants{

    private Map<String, String> headerMap;
    private Map<String, String> sampleMap;
    private Map<String, String> laneMap;
    private Map<String, List<String>> codeSummaryMap;
    private List<String> messages;

    private List<FileRecord> fileRecords;

    public RccData(Map<String, String> headerMap, Map<String, String> sampleMap,
                   Map<String, String> laneMap,
                   Map<String, List<String>> codeSummaryMap,
                   List<String> messages) {
        this.headerMap = headerMap;
        this.sampleMap = sampleMap;
        this.laneMap = laneMap;
        this.codeSummaryMap = codeSummaryMap;
        this.messages = messages;

        // Stays empty unless all three columns are present, for example when only the header
        // section was parsed.
        fileRecords = new LinkedList<>();

        List<String> accessions = codeSummaryMap.get(ACCESSION);
        List<String> names = codeSummaryMap.get(NAME);
        List<String> codeClasses = codeSummaryMap.get(CODE_CLASS);

        if (accessions != null && names != null && codeClasses != null) {
            // The loop runs over the accessions; when the lists come from RccFileParser they are
            // the same length, because it adds a row only when the row has a value for every
            // column.
            for (int i = 0; i < accessions.size(); i++) {
                // The row's position i is passed last, so records keep the order in which they
                // appear in the file.
                fileRecords.add(new FileRecord(accessions.get(i), names.get(i), codeClasses.get(i), null, i));
            }
        }
    }

    public Map<String, String> getHeaderMap() {
        return headerMap;
    }

    public Map<String, String> getSampleMap() {
        return sampleMap;
    }

    public Map<String, String> getLaneMap() {
        return laneMap;
    }

    public Map<String, List<String>> getCodeSummaryMap() {
        return codeSummaryMap;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<FileRecord> getFileRecords() {
        return fileRecords;
    }
}
