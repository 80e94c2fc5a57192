/*
 * Reloads lanes, lane samples and codesets through a short-lived Hibernate session and walks their
 * codeset records, code classes, probes and genes while it is open. It then builds expression data
 * from the loaded lane samples and can write that data to a CSV file. Each preload opens one
 * session per call and closes it in finally. getExpressionData preloads, builds an int matrix with
 * MatrixUtil and converts it to tuples; exportToCSV chains verification, preload,
 * getExpressionData and LanesCsvExporter.
 */
package com.lorrivik.services.expression.impl;

import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Sample;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.export.impl.LanesCsvExporter;
import com.lorrivik.services.expression.ExpressionDataService;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.services.util.LaneSampleUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.MatrixUtil;
import com.lorrivik.services.util.TuplesHelper;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.hibernate.Session;

/**
 * Implementation of ExpressionDataService
 */

public class ExpressionDataServiceImpl extends AbstractService implements ExpressionDataService {

    public ExpressionDataServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    @Override
    public ExpressionData[][] getExpressionData(LaneSample... laneSamples) {
        try {
            // Runs first because the preload replaces the array's elements with freshly loaded
            // instances, so createMatrix works on the reloaded entities; this also changes the
            // caller's array.
            preloadCodesetData(laneSamples);
            int[][] laneValues = MatrixUtil.createMatrix(laneSamples);
            return TuplesHelper.getSingleValueTuples(laneValues);
        } catch (IOException | ClassNotFoundException e) {
            // Checked exceptions from matrix building or tuple conversion reach the caller as an
            // unchecked RuntimeException wrapping the cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Lane[] preloadCodesetData(Lane... lanes) {
        // Checked before any session is opened, so a failing check leaves nothing to close.
        LaneUtil.verifyCodeset(lanes);
        Session session = openSession();
        try {
            for (Lane lane : lanes) {
                // Reloads the passed lane's state from the database into the same object, which is
                // then returned.
                session.refresh(lane);
                Sample sample = lane.getSample();
                if (sample != null) {
                    sample.getId();
                }
                Codeset codeset = lane.getCodeset();
                if (codeset != null) {
                    // Every record is expected to have a code class and a probe with a gene; a
                    // null anywhere in these chains throws NullPointerException, and the finally
                    // block still closes the session.
                    for (CodesetRecord codesetRecord : codeset.getRecords()) {
                        codesetRecord.getCodeClass().getId();
                        codesetRecord.getProbe().getGene().getId();
                    }
                }
            }
        } finally {
            session.close();
        }
        return lanes;
    }

    @Override
    public LaneSample[] preloadCodesetData(LaneSample... laneSamples) {
        LaneSampleUtil.verifyCodeset(laneSamples);
        Session session = openSession();
        try {
            GenericDao<LaneSample> laneDao = new GenericDao<>(session, LaneSample.class);
            for (int i = 0; i < laneSamples.length; i++) {
                // Each element is replaced with the instance loaded by id in this session, rather
                // than refreshed in place as the Lane overload does.
                laneSamples[i] = laneDao.findById(laneSamples[i].getId());
                LaneSample lane = laneSamples[i];

                List<CodesetRecord> codesetRecords = lane.getCodesetSample().getCodesetRecords();
                for (CodesetRecord codesetRecord : codesetRecords) {
                    codesetRecord.getId();
                }

                Sample sample = lane.getLane().getSample();
                if (sample != null) {
                    sample.getId();
                }

                Codeset codeset = lane.getLane().getCodeset();
                if (codeset != null) {
                    List<CodesetRecord> records = codeset.getRecords();
                    for (CodesetRecord codesetRecord : records) {
                        codesetRecord.getCodeClass().getId();
                        codesetRecord.getProbe().getGene().getId();
                    }
                }
            }
        } finally {
            session.close();
        }

        return laneSamples;
    }

    @Override
    public Codeset[] preloadCodesetData(Codeset... codesetList) {
        Session session = openSession();
        try {
            for (Codeset codeset : codesetList) {
                session.refresh(codeset);
                List<CodesetRecord> records = codeset.getRecords();
                for (CodesetRecord codesetRecord : records) {
                    codesetRecord.getCodeClass().getId();
                    codesetRecord.getProbe().getGene().getId();
                }
                // Records of each sample pattern are walked as well, but only down to the probe,
                // not its gene or code class.
                for (CodesetSamplePattern pattern : codeset.getSets()) {
                    for (CodesetRecord record : pattern.getCodesetRecords()) {
                        record.getProbe().getId();
                    }
                }
            }
        } finally {
            session.close();
        }
        return codesetList;
    }

    @Override
    public void exportToCSV(String fileName, LaneSample... lanes) throws IOException {
        LaneSampleUtil.verifyCodeset(lanes);
        preloadCodesetData(lanes);

        ExpressionData[][] expressionData = getExpressionData(lanes);

        LanesCsvExporter lanesCsvExporter = new LanesCsvExporter(lanes, expressionData);
        BufferedWriter out = null;
        try {
            // FileWriter overwrites any existing file of that name.
            out = new BufferedWriter(new FileWriter(fileName));
            lanesCsvExporter.writeTo(out);
        } finally {
            // Closing the BufferedWriter also closes the FileWriter, and this runs even when
            // writeTo throws.
            if (out != null) {
                out.close();
            }
        }
    }
}
