package com.lorrivik.services.util;

import com.lorrivik.services.importing.impl.RlfRecord;

import java.util.LinkedList;
import java.util.List;

/**
 * Helper for initializing and working with rlf records.
 */
public class RlfRecordUtil {
    /**
     * Adds record to the list of records, making probe name unique making it read old\old_A\old_B, etc.
     *
     * @param rlfRecord  record to be added.
     * @param rlfRecords list of records to update
     */
    public static void addRlfRecordWithUniqueProbeName(RlfRecord rlfRecord, List<RlfRecord> rlfRecords) {
        // Names are collected before the loop so that each suffix can be checked against every
        // existing record.
        List<String> probeNames = new LinkedList<String>();
        for (RlfRecord record : rlfRecords) {
            probeNames.add(record.getProbeName());
        }

        char copyCharacter = 'A';
        String probeName = rlfRecord.getProbeName();
        String uniqueProbeName = probeName;
        // Suffixes are tried in order: with "old" and "old_A" already present, the result is
        // "old_B". A name that is not taken is kept unchanged.
        while (probeNames.contains(uniqueProbeName)) {
            uniqueProbeName = probeName + "_" + String.valueOf(copyCharacter);
            copyCharacter++;
        }
        // The record is renamed in place before it is appended, so the caller's object also holds
        // the new name.
        rlfRecord.withProbeName(uniqueProbeName);

        rlfRecords.add(rlfRecord);
    }
}
