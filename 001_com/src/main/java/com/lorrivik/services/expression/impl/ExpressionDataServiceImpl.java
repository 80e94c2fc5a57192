/*
 * Reads per-lane expression counts and writes them to CSV after pulling each lane's codeset,
 * sample and probe associations from the database in a short-lived Hibernate session. The
 * lane-sample entry points all run the LaneSample preloadCodesetData first. That overload swaps
 * each array element for an instance read by id, so FileUtil.loadExpressionData, TuplesHelper and
 * LanesCsvExporter work on the reloaded objects after the session is closed. The Lane and Codeset
 * overloads refresh the given instances in place instead of replacing them.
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

    /**
     * Hands null as the codeset records to FileUtil.loadExpressionData, unlike the overload below.
     * The preload first replaces the elements of laneSets, so the loader reads the reloaded lane
     * samples. IOException and ClassNotFoundException are both rethrown wrapped in
     * RuntimeException.
     */
    public ExpressionData[][] getExpressionData(LaneSample... laneSets) {
        try {
            preloadCodesetData(laneSets);
            int[][] laneValues = FileUtil.loadExpressionData(null, laneSets);
            return TuplesHelper.getSingleValueTuples(laneValues);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Same path as the overload above, but the loader also gets the given codeset records.
     */
    public ExpressionData[][] getExpressionData(List<CodesetRecord> codesetRecords, LaneSample... laneSets) {
        try {
            preloadCodesetData(laneSets);
            int[][] laneValues = FileUtil.loadExpressionData(codesetRecords, laneSets);
            return TuplesHelper.getSingleValueTuples(laneValues);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Refreshes each lane from the database in one new session, then iterates its codeset's
     * records and reaches each code class and probe gene while the session is open. The same array
     * and lane objects come back. A record with a null code class, probe or gene throws
     * NullPointerException.
     */
    public Lane[] preloadCodesetData(Lane... lanes) {
        LaneUtil.verifyCodeset(lanes);
        final Session session = openSession();
        try {
            for (Lane lane : lanes) {
                session.refresh(lane);
                final Sample sample = lane.getSample();
                if (sample != null) {
                    sample.getId();
                }
                final Codeset codeset = lane.getCodeset();
                if (codeset != null) {
                    final List<CodesetRecord> records = codeset.getRecords();
                    for (CodesetRecord codesetRecord : records) {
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

    /**
     * Unlike the Lane overload, this writes into the array it receives: each element becomes the
     * instance found by its id in this session, and that array is returned, so a caller passing
     * its own array sees it changed. Each lane sample must have a codeset sample and a lane, or
     * the loop throws NullPointerException.
     */
    public LaneSample[] preloadCodesetData(LaneSample... lanes) {
        LaneUtil.verifyCodeset(lanes);
        final Session session = openSession();
        try {
            GenericDao<LaneSample> laneDao = new GenericDao<LaneSample>(session, LaneSample.class);
            for (int i = 0; i < lanes.length; i++) {
                lanes[i] = laneDao.findById(lanes[i].getId());
                LaneSample lane = lanes[i];
                final List<CodesetRecord> codesetRecords = lane.getCodesetSample().getCodesetRecords();
                for (CodesetRecord record : codesetRecords) {
                    record.getId();
                }
                final Sample sample = lane.getLane().getSample();
                if (sample != null) {
                    sample.getId();
                }
                final Codeset codeset = lane.getLane().getCodeset();
                if (codeset != null) {
                    final List<CodesetRecord> records = codeset.getRecords();
                    for (CodesetRecord codesetRecord : records) {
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

    /**
     * Skips LaneUtil.verifyCodeset. Besides the records, it also walks every sample pattern's
     * records to their probes, so the patterns are populated before the session closes.
     */
    public Codeset[] preloadCodesetData(Codeset... codesetList) {
        final Session session = openSession();
        try {
            for (Codeset codeset : codesetList) {
                session.refresh(codeset);
                final List<CodesetRecord> records = codeset.getRecords();
                for (CodesetRecord codesetRecord : records) {
                    codesetRecord.getCodeClass().getId();
                    codesetRecord.getProbe().getGene().getId();
                }

                final List<CodesetSamplePattern> sets = codeset.getSets();
                for (CodesetSamplePattern pattern : sets) {
                    List<CodesetRecord> codesetRecords = pattern.getCodesetRecords();
                    for (CodesetRecord record : codesetRecords) {
                        record.getProbe().getId();
                    }
                }
            }
        } finally {
            session.close();
        }
        return codesetList;
    }

    /**
     * The lanes array is reloaded in place before the exporter is built, so LanesCsvExporter gets
     * the same instances the expression data was computed from.
     */
    public void exportToCSV(String fileName, LaneSample... lanes) throws IOException {
        LaneUtil.verifyCodeset(lanes);
        preloadCodesetData(lanes);
        ExpressionData[][] expressionData = getExpressionData(lanes);
        LanesCsvExporter lanesCsvExporter = new LanesCsvExporter(lanes, expressionData);

        BufferedWriter out = null;
        try {
            // FileWriter creates or truncates fileName with the platform default charset. The
            // finally block closes the writer even when writeTo throws, and the null check covers
            // a failure while opening the file.
            out = new BufferedWriter(new FileWriter(fileName));
            lanesCsvExporter.writeTo(out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
