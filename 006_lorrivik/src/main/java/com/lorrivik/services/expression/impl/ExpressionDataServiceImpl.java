/*
 * Reads lane expression values from files and reloads lanes and codesets through a Hibernate
 * session. exportToCSV chains the steps: it checks the codesets, reloads the lanes, reads their
 * values, then writes them out with LanesCsvExporter. Each preload opens its own session and
 * closes it in a finally block.
 */
package com.lorrivik.services.expression.impl;

import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.export.impl.LanesCsvExporter;
import com.lorrivik.services.expression.ExpressionDataService;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.TuplesHelper;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.hibernate.Session;

public class ExpressionDataServiceImpl extends AbstractService implements ExpressionDataService {

    public ExpressionDataServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }


    @Override
    public ExpressionData[][] getExpressionData(Lane... lanes) {

        ExpressionData[][] result = null;
        try {
            // The file loader returns raw integer values, which are wrapped as single-value
            // tuples; both checked failures become unchecked RuntimeExceptions.
            int[][] intData = FileUtil.loadExpressionData(lanes);

            result = TuplesHelper.getSingleValueTuples(intData);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    @Override
    public Lane[] preloadCodesetData(Lane... lanes) {
        // Codeset checks run before any session is opened.
        LaneUtil.verifyCodeset(lanes);

        Session session = openSession();


        try {
            GenericDao<Lane> laneDao = new GenericDao<>(session, Lane.class);
            for (int i = 0; i < lanes.length; i++) {
                // preload Sample
                lanes[i] = laneDao.findById(lanes[i].getId());
                Lane lane = lanes[i];
                lane.getSample().getId();

                Codeset codeset = lane.getCodeset();
                List<CodesetRecord> records = codeset.getRecords();
                // Iterating the records while the session is still open reaches each record's code
                // class and probe gene before close.
                for (CodesetRecord codesetRecord : records) {
                    codesetRecord.getCodeClass().getId();
                    codesetRecord.getProbe().getGene().getId();
                }

            }
            return lanes;
        } finally {
            session.close();
        }
    }

    @Override
    public Codeset[] preloadCodesetData(Codeset... codesetList) {

        Session session = openSession();

        try {
            for (Codeset codeset : codesetList) {
                // refresh re-reads each passed codeset's state from the database into the same
                // object, so the returned array holds the caller's own instances.
                session.refresh(codeset);
                List<CodesetRecord> records = codeset.getRecords();
                for (CodesetRecord codesetRecord : records) {
                    codesetRecord.getCodeClass().getId();
                    codesetRecord.getProbe().getGene().getId();
                }
            }

        } finally {
            session.close();
        }

        return codesetList;

    }


    @Override
    public void exportToCSV(String fileName, Lane... lanes) throws IOException {
        LaneUtil.verifyCodeset(lanes);
        // Must run before getExpressionData because it replaces the entries of lanes in place; the
        // exporter then receives the reloaded lanes.
        preloadCodesetData(lanes);

        ExpressionData[][] expressionData = getExpressionData(lanes);
        LanesCsvExporter lanesCsvExporter = new LanesCsvExporter(lanes, expressionData, 0);

        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(fileName));
            lanesCsvExporter.writeTo(out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

}
