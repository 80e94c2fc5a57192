/*
 * Reloads given codesets from the database and finds codesets by ID. Each method uses its own
 * session and closes it before returning. Reloading walks each codeset's records and the records
 * of their probes while the session is open.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.ServiceFactory;

import java.util.Collections;
import java.util.List;

import org.hibernate.Session;

public class CodesetUtil {

    public static void populateCodesetsFromDB(List<Codeset> codesets) {
        Session session = ServiceFactory.getInstance().openSession();

        try {

            for (Codeset codeset : codesets) {
                // refresh overwrites the passed codeset's state with the values stored in the
                // database.
                session.refresh(codeset);
                for (CodesetRecord codesetRecord : codeset.getRecords()) {
                    // The id getters' results are unused; they only read each record and its
                    // probe's records while the session is open.
                    codesetRecord.getId();
                    Probe probe = codesetRecord.getProbe();
                    // Records without a probe are skipped rather than walked.
                    if(probe != null) {
                        for (CodesetRecord record : probe.getRecords()) {
                            record.getId();
                        }
                    }
                }
                // Clearing evicts every object the session holds, so each codeset starts with an
                // empty session cache.
                session.clear();
            }
        } finally {
            session.close();
        }
    }

    public static List<Codeset> findCodesetsByIDs(List<Long> codesetIDs) {
        Session session = ServiceFactory.getInstance().openSession();
        GenericDao<Codeset> codesetDao = new GenericDao<>(session, Codeset.class);

        try {
            List<Codeset> codesets = codesetDao.findAllByIDs(codesetIDs);
            // The list is sorted in place with EntityComparator before it is returned.
            Collections.sort(codesets, new EntityComparator());
            return codesets;
        } finally {
            session.close();
        }
    }
}
