/*
 * Reads an RLF text file into an RlfData summary. It first loads every "key=value" line into a map
 * keyed in lower case, and collects the lines that start with ";". Header fields come from fixed
 * keys. Code classes come from the numbered
 * classname/classactive/classdate/classsource/classpreparer keys. Each numbered record line is
 * split by the "columns" header into a FileRecord, and only records whose class has active value 2
 * or 3 are kept. Bad numbers, bad dates and missing records raise RlfFormatException, and read
 * failures are rethrown as RuntimeException.
 */
package com.lorrivik.services.importing.impl;

import com.lorrivik.model.ClassCode;
import com.lorrivik.model.FileRecord;
import com.lorrivik.model.entity.CodeClass;
import com.lorrivik.services.importing.RlfFormatException;
import com.lorrivik.services.util.FileRecordUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.NumberUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class RlfFileParser implements RLFConstants {

    /**
     * The whole file is loaded into the map before any field is read, so key order in the file
     * does not matter, and a later duplicate key overwrites an earlier one.
     */
    public RlfData parse(File rlfFile) {
        HashMap<String, String> rlfMap = new HashMap<>();
        String currentRecord;
        List<String> comments = new ArrayList<>();
        RlfData.RlfDataBuilder rlfDataBuilder = RlfData.builder();
        try (FileReader fileReader = new FileReader(rlfFile);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            while ((currentRecord = bufferedReader.readLine()) != null) {
                currentRecord = currentRecord.trim();
                // A line is stored only when it splits into exactly two parts. A value that
                // contains "=" gives three or more parts and is dropped. "key=" gives one part,
                // because split drops trailing empty strings, so it is dropped too. Keys are
                // lower-cased but values keep their case.
                String[] split = currentRecord.split("=");
                if (split.length == 2) {
                    rlfMap.put(split[0].toLowerCase(), split[1]);
                }
                // Comment lines are kept whole and in file order; a ";" line with exactly one "="
                // also lands in the map.
                if (currentRecord.startsWith(";")) {
                    comments.add(currentRecord);
                }
            }

            rlfDataBuilder.comments(comments);

            String date = rlfMap.get("date");
            if (date != null) {
                try {
                    rlfDataBuilder.date(LaneUtil.parseDate(date));
                } catch (ParseException e) {
                    throw new RlfFormatException("File: " + rlfFile.getName() + "; Wrong " +
                            "date value format for 'date': " + date, e);
                }
            }
            rlfDataBuilder.version(rlfMap.get("version"));
            // An absent numeric header key becomes 0 through getInteger instead of failing.
            rlfDataBuilder.nSpot(getInteger(rlfMap.get("nspot")));
            rlfDataBuilder.backbone(rlfMap.get("backbone"));
            rlfDataBuilder.nBasePair(getInteger(rlfMap.get("nbasepair")));
            rlfDataBuilder.classCount(getInteger(rlfMap.get("classcount")));
            // A missing "recordcount" gives 0, so no record lines are read at all.
            int recordCount = getInteger(rlfMap.get("recordcount"));
            rlfDataBuilder.recordCount(recordCount);
            rlfDataBuilder.columnCount(getInteger(rlfMap.get("columncount")));
            // Class indexes are counted from 0 until the first gap, independent of the classcount
            // header: with classname0, classname1 and classname3, only two classes are read.
            int actualClassCount = 0;
            while (rlfMap.get("classname" + actualClassCount) != null) {
                actualClassCount++;
            }
            List<CodeClass> codeClasses = new LinkedList<>();
            Set<String> preparerSet = new LinkedHashSet<>(1);
            for (int i = 0; i < actualClassCount; i++) {
                CodeClass codeClass = new CodeClass();
                codeClass.setActive(getInteger(rlfMap.get("classactive" + i)));
                String classDate = rlfMap.get("classdate" + i);
                if (classDate != null) {
                    try {
                        codeClass.setDate(LaneUtil.parseDate(classDate));
                    } catch (ParseException e) {
                        throw new RlfFormatException("File: " + rlfFile.getName() + "; Wrong " +
                                "date value format for 'date': " + classDate, e);
                    }
                }
                codeClass.setSource(rlfMap.get("classsource" + i));
                // Never null here, because the counting loop above stopped at the first missing
                // classname.
                String className = rlfMap.get("classname" + i);
                // A matching name loses its last character, and a single such class sets plex32
                // for the whole file.
                if((className.toLowerCase().startsWith(ClassCode.ENDOGENOUS.getLabelInLowerCase()) ||
                        className.toLowerCase().startsWith(ClassCode.HOUSEKEEPING.getLabelInLowerCase()))
                        && NumberUtil.isStringEndsWithNumberS(className)){
                    className = className.substring(0, className.length()-1);
                    rlfDataBuilder.plex32(true);
                }
                codeClass.setName(className);
                String preparer = rlfMap.get("classpreparer" + i);
                // Preparers are deduplicated in first-seen order and joined with ", " below, so
                // "A", "B", "A" gives "A, B".
                preparerSet.add(preparer);
                codeClass.setPreparer(preparer);
                codeClasses.add(codeClass);
            }
            rlfDataBuilder.codeClasses(codeClasses);
            String joinedPrepares = preparerSet
                    .stream()
                    .collect(Collectors.joining(", "));
            rlfDataBuilder.preparer(joinedPrepares);
            String columnNamesStr = rlfMap.get("columns");
            // A file without a "columns" entry fails here with a NullPointerException. Column
            // names are trimmed and lower-cased, and a repeated name keeps its last index.
            String[] columnNames = columnNamesStr.split(",");
            HashMap<String, Integer> columnName2Index = new HashMap<>();
            List<FileRecord> fileRecords = new ArrayList<>();
            for (int i = 0; i < columnNames.length; i++) {
                columnName2Index.put(columnNames[i].trim().toLowerCase(), i);
            }
            int orderNumber = 0;
            // Every record0 .. record(recordCount-1) must exist, else a format error, and have
            // every named column; a missing column fails with an unchecked exception.
            for (int i = 0; i < recordCount; i++) {
                String recordLine = rlfMap.get("record" + i);
                if (recordLine == null) {
                    throw new RlfFormatException("File: " + rlfFile.getName() + "; Missing 'record" + i + "'");
                }
                // The limit of -1 keeps trailing empty fields so positions stay aligned with the
                // columns: "x,y,," gives four values, not two.
                String[] values = recordLine.split(",", -1);
                // The classification field is parsed twice. An empty value throws
                // RlfFormatException, and a value at or beyond the number of classes read throws
                // IndexOutOfBoundsException. codeClass stores the (possibly trimmed) class name at
                // that index.
                FileRecord fileRecord = FileRecord
                        .builder()
                        .accession(values[columnName2Index.get("accession")])
                        .barcode(values[columnName2Index.get("barcode")])
                        .classification(getInteger(values[columnName2Index.get("classification")]))
                        .comments(values[columnName2Index.get("comments")])
                        .probeName(values[columnName2Index.get("probeid")])
                        .geneName(values[columnName2Index.get("genename")])
                        .sequence(values[columnName2Index.get("targetseq")])
                        .species(values[columnName2Index.get("species")])
                        .codeClass(codeClasses.get(getInteger(values[columnName2Index.get("classification")])).getName())
                        .build();
                CodeClass codeClass = codeClasses.get(fileRecord.getClassification());
                int active = codeClass.getActive();
                // orderNumber advances only for kept records, so line numbers stay consecutive
                // among them: classes with active values 2, 1, 3 give line numbers 0 and 1.
                if (active == 2 || active == 3) {
                    fileRecord.setLineNumber(orderNumber++);
                    FileRecordUtil.addFileRecordWithUniqueProbeName(fileRecord, fileRecords);
                }
            }
            rlfDataBuilder.fileRecords(fileRecords);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return rlfDataBuilder.build();
    }

    /**
     * Returns 0 for null and otherwise Integer.parseInt. Text such as "" or "1.5" becomes an
     * RlfFormatException that quotes the bad value.
     */
    private int getInteger(String value) throws RlfFormatException {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new RlfFormatException("Expected numeric value, but was '" + value + "'", e);
        }
    }
}
