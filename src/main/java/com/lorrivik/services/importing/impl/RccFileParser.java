/*
 * Reads an RCC file line by line, fills a map or list for each tagged section and wraps them all
 * in RccData. parse looks for opening tags, and when one matches, a helper reads on from the same
 * reader up to the next line starting with "</". The outer loop then resumes after that section.
 * contentType decides which tags are acted on. Lines of other sections reach the outer loop but
 * match no tag, so they are skipped.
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

    public static enum HeaderAttributes {
        FileVersion,
        SoftwareVersion,
        SystemType
    }

    /**
     * Sections that are not selected or not found come back as empty maps or lists. In that case
     * RccData builds no file records unless the code summary was read.
     */
    public RccData parse(File rccFile, RccContentType contentType) {
        HashMap<String, String> headerAttributeValues = new HashMap<String, String>();
        HashMap<String, String> sampleAttributeValues = new HashMap<String, String>();
        HashMap<String, String> laneAttributeValues = new HashMap<String, String>();
        HashMap<String, List<String>> codeSummaryValues = new HashMap<String, List<String>>();
        ArrayList<String> messageValues = new ArrayList<String>();

        // Try-with-resources closes both readers whether parsing ends normally or by an exception.
        try(FileReader fr = new FileReader(rccFile);
            BufferedReader br = new BufferedReader(fr)) {

            String nextLine;
            while ((nextLine = br.readLine()) != null) {
                // Trimming lets indented tags match, and equalsIgnoreCase also accepts tags in
                // upper or mixed case, such as "<HEADER>".
                nextLine = nextLine.trim();
                switch (contentType) {
                    case ALL:
                        //header
                        if("<header>".equalsIgnoreCase(nextLine)) {
                            readPairs(headerAttributeValues, br);
                        }
                        //sample attributes
                        if("<sample_attributes>".equalsIgnoreCase(nextLine)) {
                            readPairs(sampleAttributeValues, br);
                        }
                        //lane attributes
                        if("<lane_attributes>".equalsIgnoreCase(nextLine)) {
                            readPairs(laneAttributeValues, br);
                        }
                        //Code summary
                        if("<code_summary>".equalsIgnoreCase(nextLine)) {
                            readCodeSummarySection(codeSummaryValues, br);
                        }
                        //Messages
                        if("<messages>".equalsIgnoreCase(nextLine)) {
                            readMessages(messageValues, br);
                        }
                        break;
                    case HEADER_ATTRIBUTES:
                        if("<header>".equalsIgnoreCase(nextLine)) {
                            readPairs(headerAttributeValues, br);
                        }
                        break;
                    case SAMPLE_ATTRIBUTES:
                        if("<sample_attributes>".equalsIgnoreCase(nextLine)) {
                            readPairs(sampleAttributeValues, br);
                        }
                        break;
                    case LANE_ATTRIBUTES:
                        if("<lane_attributes>".equalsIgnoreCase(nextLine)) {
                            readPairs(laneAttributeValues, br);
                        }
                        break;
                    case CODE_SUMMARY:
                        if("<code_summary>".equalsIgnoreCase(nextLine)) {
                            readCodeSummarySection(codeSummaryValues, br);
                        }
                        break;
                    case MESSAGES:
                        if("<messages>".equalsIgnoreCase(nextLine)) {
                            readMessages(messageValues, br);
                        }
                        break;
                }
            }
        } catch (IOException e) {
            // The exception is wrapped in an unchecked one, so callers get no partial RccData when
            // reading fails.
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return new RccData(headerAttributeValues, sampleAttributeValues, laneAttributeValues,
                codeSummaryValues, messageValues);
    }

    /**
     * Read the lines of the rcc file into pairs like:
     * ID,01.01
     * @param map the map that receives the pairs, keyed by lower-cased name
     * @param br the reader positioned after the section start tag
     * @throws IOException
     */
    private void readPairs(HashMap<String,String> map, BufferedReader br) throws IOException {

        String nextLine;
        while ((nextLine = br.readLine()) != null) {
            nextLine = nextLine.trim();

            // Any closing tag ends the section whatever its name. If there is none, reading goes
            // on to the end of the file, and then the outer loop in parse ends too.
            if(nextLine.startsWith("</")){
                //all done
                break;
            } else {
                // Only lines that split into exactly two fields are kept. For example, "ID,01.01"
                // stores "id" -> "01.01", while "a,b,c" is dropped. "Owner," is also dropped,
                // because split discards the trailing empty field. A repeated name overwrites the
                // earlier value.
                String[] values = nextLine.split(",");
                if(values.length == 2) {
                    map.put(values[0].toLowerCase(), values[1]);
                }
            }
        }
    }

    /**
     * Read the code summary section: the first line holds the column names, the
     * following lines the comma separated values of each column.
     * @param map the map that receives the values of each column, keyed by lower-cased column name
     * @param br the reader positioned after the section start tag
     * @throws IOException
     */
    private void readCodeSummarySection(HashMap<String, List<String>> map, BufferedReader br) throws IOException {

        String nextLine;

        //the headers
        nextLine = br.readLine();

        // The first line after the tag is taken as the column header, for example
        // "CodeClass,Name,Accession,Count".
        String[] colNames = nextLine.trim().split(",");
        // One list per column, at the same index as its name in colNames.
        ArrayList<String>[] colValues = new ArrayList[colNames.length];
        for (int i = 0; i < colValues.length; i++) {
            colValues[i] = new ArrayList<String>();
        }

        while ((nextLine = br.readLine()) != null) {
            nextLine = nextLine.trim();

            if(nextLine.startsWith("</")){
                //all done
                break;
            } else if (!nextLine.startsWith("<")){
                String[] values = nextLine.split(",");
                // A row whose field count differs from the header is skipped whole, so every
                // column list keeps the same length. For example, with four header columns a
                // three-field row adds nothing.
                if(values.length == colValues.length) {
                    for (int i = 0; i < colValues.length; i++) {
                        colValues[i].add(values[i]);
                    }
                }
            }
        }
        // Column names are lower-cased here, so "CodeClass" is stored as "codeclass", the key
        // RccData looks up. If a column name appears twice, the later column's values are the ones
        // kept.
        for (int i = 0; i < colValues.length; i++) {
            map.put(colNames[i].toLowerCase(), colValues[i]);
        }

    }

    /**
     * Adds every nonblank line up to the closing tag, trimmed but otherwise as written. Lines that
     * begin with "<" are skipped.
     */
    private void readMessages(ArrayList<String> list, BufferedReader br) throws IOException {

        String nextLine;

        while ((nextLine = br.readLine()) != null) {
            nextLine = nextLine.trim();

            if(nextLine.startsWith("</")){
                //all done
                break;
            } else if (nextLine.length() > 0 && !nextLine.startsWith("<")){
                list.add(nextLine);
            }
        }
    }
}
