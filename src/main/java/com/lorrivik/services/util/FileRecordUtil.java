/*
 * Adds file records under probe names made unique per code class, and filters records by analyte
 * type.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.FileRecord;

import java.util.List;
import java.util.stream.Collectors;

public class FileRecordUtil {

    /**
     * Uniqueness is checked on probe name plus code class, so the same name in another class needs
     * no suffix. While taken, suffixes _A, _B and so on are tried: with X_Endogenous and
     * X_A_Endogenous present, a new X of class Endogenous is renamed X_B.
     */
    public static void addFileRecordWithUniqueProbeName(FileRecord fileRecord, List<FileRecord> fileRecords) {
        List<String> keys = fileRecords.stream().map(f -> f.getProbeName() + "_" + f.getCodeClass()).collect(Collectors.toList());

        char symbol = 'A';
        String probeName = fileRecord.getProbeName();
        String className = fileRecord.getCodeClass();
        String key = probeName;
        String uniqueKey = probeName + "_" + className;
        while (keys.contains(uniqueKey)) {
            key = probeName + "_" + String.valueOf(symbol);
            uniqueKey = key + "_" + className;
            symbol++;
        }

        fileRecord.setProbeName(key);
        fileRecords.add(fileRecord);
    }

    public static List<FileRecord> filterFileRecordsByAnalyteType(List<FileRecord> fileRecords, AnalyteType analyteType) {
        // Keeps, in list order, the records whose analyte type is the given one.
        return fileRecords.stream().filter(fileRecord -> fileRecord.getAnalyteType() == analyteType).collect(Collectors.toList());
    }
}
