/*
 * Reads a line-based text file split into tagged sections and gathers the chosen sections into
 * string maps and a message list, which it returns wrapped in an RccData. parse scans for an
 * opening tag and passes the same reader to a section reader, which consumes lines up to a closing
 * line, so scanning resumes after that section. The RccFilePart argument decides which opening
 * tags are acted on; lines of other sections are simply read past. Keys are lowercased, while
 * values keep their case.
 */
package com.lorrivik.services.importing.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RccFileParser {

    public enum HeaderAttributes {
        FileVersion,
        SoftwareVersion,
        SystemType;
    }

    public enum SampleAttributes {
        ID,
        Owner,
        Comments,
        Date,
        GeneRLF,
        SystemAPF,
        AssayType;
    }

    public enum CodeSummaryAttributes {
        count,
        name,
        accession,
        codeclass;
    }

    /**
     * The whole file is always read to its end, even when only one part is asked for. A section
     * that is absent leaves its map or list empty, not null.
     */
    public RccData parse(File rccFile, RccFilePart filePart) {
        
        HashMap<String, String> headerMap = new HashMap<>();
        HashMap<String, String> sampleMap = new HashMap<>();
        HashMap<String, String> laneMap = new HashMap<>();
        HashMap<String, List<String>> codeSummaryMap = new HashMap<>();
        ArrayList<String> messages = new ArrayList<>();
        
        // Read file.
        try (FileReader reader = new FileReader(rccFile); BufferedReader bufferedReader = new BufferedReader(reader)) {
            // The file is split into sections.  Each section starts with a single line <section_name> and ends with lines like </section_name>.
            String currentRecord;
            while ((currentRecord = bufferedReader.readLine()) != null) {
                // Trimming lets indented tags match, and equalsIgnoreCase accepts tags in any
                // letter case.
                currentRecord = currentRecord.trim();
                // A null filePart makes this switch throw NullPointerException on the first line
                // read, before any section is parsed.
                switch (filePart) {
                    case ALL:
                        if ("<header>".equalsIgnoreCase(currentRecord)) {
                            readPairs(headerMap, bufferedReader);
                        }
                        else if ("<sample_attributes>".equalsIgnoreCase(currentRecord)) {
                            readPairs(sampleMap, bufferedReader);
                        }
                        else if ("<lane_attributes>".equalsIgnoreCase(currentRecord)) {
                            readPairs(laneMap, bufferedReader);
                        }
                        else if ("<code_summary>".equalsIgnoreCase(currentRecord)) {
                            readCodeSummarySection(codeSummaryMap, bufferedReader);
                        }
                        else if ("<messages>".equalsIgnoreCase(currentRecord)) {
                            readMessages(messages, bufferedReader);
                        }
                        break;
                    case HEADER_ATTRIBUTES:
                        if ("<header>".equalsIgnoreCase(currentRecord)) {
                            readPairs(headerMap, bufferedReader);
                        }
                        break;
                    case SAMPLE_ATTRIBUTES:
                        if ("<sample_attributes>".equalsIgnoreCase(currentRecord)) {
                            readPairs(sampleMap, bufferedReader);
                        }
                        break;
                    case LANE_ATTRIBUTES:
                        if ("<lane_attributes>".equalsIgnoreCase(currentRecord)) {
                            readPairs(laneMap, bufferedReader);
                        }
                        break;
                    case CODE_SUMMARY:
                        if ("<code_summary>".equalsIgnoreCase(currentRecord)) {
                            readCodeSummarySection(codeSummaryMap, bufferedReader);
                        }
                        break;
                    case MESSAGES:
                        if ("<messages>".equalsIgnoreCase(currentRecord)) {
                            readMessages(messages, bufferedReader);
                        }
                        break;
                }
            }
        }
        catch (IOException iox) {
            iox.printStackTrace();
            // An I/O failure is rethrown unchecked, so callers never receive a partly filled
            // RccData.
            throw new RuntimeException(iox);
        }
        
        return new RccData(headerMap, sampleMap, laneMap, codeSummaryMap, messages);
    }

    /**
     * Stops at the first line starting with "</", whatever tag it closes, or at end of file. Each
     * line is split on commas, and only lines with exactly two fields are kept. For example,
     * "ID,abc" stores "id" -> "abc", while "Comments,a,b" has three fields and is dropped.
     * "Owner," also splits to one field, because split removes trailing empty strings, so it is
     * dropped too. A repeated key keeps its last value.
     */
    private void readPairs(HashMap<String, String> pairMap, BufferedReader bufferedReader) throws IOException {
        String currentRecord;
        while ((currentRecord = bufferedReader.readLine()) != null) {
            currentRecord = currentRecord.trim();
            if (currentRecord.startsWith("</")) {
                return;
            }
            String[] split = currentRecord.split(",");
            if(split.length == 2) {
                pairMap.put(split[0].toLowerCase(), split[1]);
            }
        }
    }
    
    private void readCodeSummarySection(HashMap<String, List<String>> codeSummaryMap, BufferedReader bufferedReader) throws IOException {
        // First we read the column headers.
        String currentRecord = bufferedReader.readLine();
        // The line right after the opening tag is taken as the column headers, one column per
        // comma-separated field.
        String[] codeSummaryHeaders = currentRecord.trim().split(",");
        @SuppressWarnings("unchecked")
        ArrayList<String>[] codeSummaryValues = new ArrayList[codeSummaryHeaders.length];
        for (int i = 0; i < codeSummaryValues.length; ++i) {
            codeSummaryValues[i] = new ArrayList<>();
        }

        // Now we read the values.
        while ((currentRecord = bufferedReader.readLine()) != null) {
            currentRecord = currentRecord.trim();
            if (currentRecord.startsWith("</")) {
                break;
            }
            // skip nested tag lines
            if(currentRecord.startsWith("<"))
                continue;
            
            // rows whose column count doesn't match the headers are ignored
            String[] split = currentRecord.split(",");
            // With headers "CodeClass,Name,Accession,Count", the row "Endogenous,A,B,12" appends
            // one value to each of the four lists. A three-field row is dropped whole, which keeps
            // all lists the same length.
            if(split.length == codeSummaryValues.length) {
                for (int i = 0; i < codeSummaryValues.length; ++i) {
                    codeSummaryValues[i].add(split[i]);
                }
            }
        }

        // Write the results to the map.
        for (int i = 0; i < codeSummaryValues.length; ++i) {
            // Two headers that are equal after lowercasing share one key, and the later column's
            // list replaces the earlier one.
            codeSummaryMap.put(codeSummaryHeaders[i].toLowerCase(), codeSummaryValues[i]);
        }
    }
    
    /**
     * Messages are stored trimmed and in file order. Blank lines and lines starting with "<" are
     * skipped.
     */
    private void readMessages(ArrayList<String> messages, BufferedReader bufferedReader) throws IOException {
        String currentRecord;
        while ((currentRecord = bufferedReader.readLine()) != null) {
            currentRecord = currentRecord.trim();
            if (currentRecord.startsWith("</")) {
                return;
            }
            if ((currentRecord.length() > 0) && !currentRecord.startsWith("<")) {
                messages.add(currentRecord);
            }
        }
    }
}
