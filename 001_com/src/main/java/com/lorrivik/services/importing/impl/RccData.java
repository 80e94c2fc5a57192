/*
 * Carries what one parsed RCC file yields: three string-to-string maps for the header, sample and
 * lane sections, a code summary map from each key to a list of strings, and a list of messages.
 * The constructor keeps the given maps and list without copying, and the getters return those same
 * objects, so a change through any reference is seen by all holders.
 */
package com.lorrivik.services.importing.impl;

import java.util.List;
import java.util.Map;

public class RccData {
    private Map<String, String> headerMap;
    private Map<String, String> sampleMap;
    private Map<String, String> laneMap;
    private Map<String, List<String>> codeSummaryMap;
    private List<String> messages;

    public RccData(Map<String, String> headerMap, Map<String, String> sampleMap,
                   Map<String, String> laneMap, Map<String, List<String>> codeSummaryMap, List<String> messages) {
        this.headerMap = headerMap;
        this.sampleMap = sampleMap;
        this.laneMap = laneMap;
        this.codeSummaryMap = codeSummaryMap;
        this.messages = messages;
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
}
