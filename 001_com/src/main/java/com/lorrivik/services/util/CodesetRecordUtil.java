/*
 * Loads codeset records by ID through a session that is opened and closed within the call, and
 * filters records by the type of their codeset. While the session is open, loading reads each
 * record's probe records and their codesets, so those objects are read before it closes. Filtering
 * by IDs loads first and then keeps only the matching records.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.ServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.Session;

public class CodesetRecordUtil {

    public static List<CodesetRecord> filterRecordsByCodesetType(List<CodesetRecord> codesetRecords, CodesetType codesetType) {
        List<CodesetRecord> filteredCodesetRecords = new ArrayList<>();

        for (CodesetRecord codesetRecord : codesetRecords) {
            // Enum values are compared by identity; records whose codeset has another type are
            // left out.
            if (codesetRecord.getCodeset().getCodesetType() == codesetType) {
                filteredCodesetRecords.add(codesetRecord);
            }
        }
        return filteredCodesetRecords;
    }

    public static List<CodesetRecord> filterCodesetRecordsByCodesetType(List<Long> codesetRecordIDs, CodesetType codesetType) {
        return filterRecordsByCodesetType(findCodesetRecordsByIDs(codesetRecordIDs), codesetType);
    }

    public static List<CodesetRecord> findCodesetRecordsByIDs(List<Long> codesetRecordIDs) {
        // The session is closed in the finally block, so the returned records are no longer
        // attached to it.
        Session session = ServiceFactory.getInstance().openSession();
        GenericDao<CodesetRecord> codesetRecordDao = new GenericDao<>(session, CodesetRecord.class);

        try {
            List<CodesetRecord> codesetRecords = codesetRecordDao.findAllByIDs(codesetRecordIDs);

            //populate probes
            for (CodesetRecord codesetRecord : codesetRecords) {
                // Each loaded record must have a probe; the walk reads every record of that probe.
                List<CodesetRecord> records = codesetRecord.getProbe().getRecords();
                for (CodesetRecord record : records) {
                    // The return value is unused; the call reads each probe record's codeset while
                    // the session is still open.
                    record.getCodeset();
                }
            }

            // The list is sorted in place with EntityComparator before it is returned.
            Collections.sort(codesetRecords, new EntityComparator());
            return codesetRecords;
        } finally {
            session.close();
        }
    }
}
