/*
 * Helper routines around Probe entities: building genomic coordinate strings, finding probes
 * shared by several codesets, loading probes through Hibernate sessions, and finding or creating
 * probes while codeset records are imported. The import path runs from
 * findOrCreateAndAssociateWithGene into the record-based findOrCreate, which looks a probe up by
 * identifier or parses a new one, then links it to a gene label, a gene and the codeset record and
 * saves it. Methods that take a Session leave it open for the caller, while populateProbes and the
 * session-less findProbesByIDs open their own from ServiceFactory and close it in a finally block.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.FileRecord;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.CodeClass;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.GeneLabel;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.importing.impl.CodesetRecordImportHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class ProbeUtil {
    private static final Logger LOGGER = Logger
            .getLogger(ProbeUtil.class);

    /**
     * Entity property names used in the DAO lookups by name and by identifier.
     */
    private static final String PROBE_NAME = "probeName";
    private static final String PROBE_ID = "probeIdentifier";

    public static String calculateGenomicCoordinates(final CodesetRecord codesetRecord) {
        return calculateGenomicCoordinates(codesetRecord.getProbe());
    }

    /**
     * Maps each probe to the codesets whose records reference it and keeps the probes seen as
     * often as there are codesets; with codesets A and B, a probe found in both is kept and one
     * found only in A is dropped. Probes match by their equals and hashCode, and the result order
     * follows HashMap iteration, so it is unspecified. An empty codeset list gives an empty
     * result.
     */
    public static List<Probe> getCommonProbes(final List<Codeset> codesets) {
        final Map<Probe, List<Codeset>> probeToCodesetsMap = new HashMap<>();
        final List<Probe> commonProbes = new ArrayList<Probe>();
        for (final Codeset codeset : codesets) {
            final List<CodesetRecord> codesetRecords = CodesetUtil.getCodesetRecords(codeset);
            for (final CodesetRecord codesetRecord : codesetRecords) {
                final Probe probe = codesetRecord.getProbe();
                probeToCodesetsMap.putIfAbsent(probe, new ArrayList<>());
                probeToCodesetsMap.get(probe).add(codeset);
            }
        }

        for (final Probe probe : probeToCodesetsMap.keySet()) {
            if (probeToCodesetsMap.get(probe).size() == codesets.size()) {
                commonProbes.add(probe);
            }
        }
        return commonProbes;
    }

    /**
     * Same as the overload above, except that the records are read through the given session.
     */
    public static List<Probe> getCommonProbes(final List<Codeset> codesets, final Session session) {
        final Map<Probe, List<Codeset>> probeToCodesetsMap = new HashMap<>();
        final List<Probe> commonProbes = new ArrayList<Probe>();
        for (final Codeset codeset : codesets) {
            final List<CodesetRecord> codesetRecords = CodesetUtil.getCodesetRecords(codeset, session);
            for (final CodesetRecord codesetRecord : codesetRecords) {
                final Probe probe = codesetRecord.getProbe();
                probeToCodesetsMap.putIfAbsent(probe, new ArrayList<>());
                probeToCodesetsMap.get(probe).add(codeset);
            }
        }

        for (final Probe probe : probeToCodesetsMap.keySet()) {
            if (probeToCodesetsMap.get(probe).size() == codesets.size()) {
                commonProbes.add(probe);
            }
        }
        return commonProbes;
    }

    /**
     * Returns null when the chromosome is null or empty; otherwise drops one zero after a
     * case-insensitive chr0 prefix and appends start and end, so chr07 with positions 100 and 200
     * gives chr7:100-200, while chr10 stays as is.
     */
    public static String calculateGenomicCoordinates(final Probe probe) {
        String genomicCoordinates = probe.getChromosome();
        if (genomicCoordinates == null || genomicCoordinates.isEmpty()) return null;
        if (genomicCoordinates.toLowerCase().startsWith("chr0")) {
            genomicCoordinates = "chr" + genomicCoordinates.substring(4);
        }
        genomicCoordinates += ":" + probe.getStartPos() + "-" + probe.getEndPos();
        return genomicCoordinates;
    }

    /**
     * Applies the same chromosome rule to an annotation row's chromosome, start and end positions.
     */
    public static String calculateGenomicCoordinates(final RowAnnotation rowAnnotation) {
        String genomicCoordinates = rowAnnotation.getChromosome();
        if (genomicCoordinates == null || genomicCoordinates.isEmpty()) return null;

        if (genomicCoordinates.toLowerCase().startsWith("chr0")) {
            genomicCoordinates = "chr" + genomicCoordinates.substring(4);
        }
        genomicCoordinates += ":" + rowAnnotation.getStartPosition() + "-" + rowAnnotation.getEndPosition();
        return genomicCoordinates;
    }

    /**
     * Reloads each probe, its codeset records and its gene labels from the database in a fresh
     * session, overwriting their in-memory state.
     */
    public static void populateProbes(final List<Probe> probes) {
        final Session session = ServiceFactory.getInstance().openSession();
        try {
            for (final Probe p : probes) {
                session.refresh(p);
                for (final CodesetRecord cr : p.getRecords()) {
                    session.refresh(cr);
                }
                for (final GeneLabel gl : p.getGeneLabels()) {
                    session.refresh(gl);
                }
            }
        } finally {
            session.close();
        }
    }

    public static List<Probe> findProbesByGeneLabel(final GeneLabel geneLabel, final Session session) {
        // Selects the probes whose gene label collection contains a label with the given label's
        // id.
        final Query query = session.createQuery("select p from Probe p join p.geneLabels gl where :id = gl.id");
        query.setParameter("id", geneLabel.getId());
        return query.list();
    }

    public static List<Probe> findProbesByIDs(final List<Long> probeIDs, final Session session) {
        final GenericDao<Probe> probeDao = new GenericDao<>(session, Probe.class);
        final List<Probe> probes = probeDao.findAllByIDs(probeIDs);
        // Walks each probe's records while the session is still open so they are read before the
        // session-less overload closes it; the list is then sorted with EntityComparator.
        for (final Probe p : probes) {
            for (final CodesetRecord cr : p.getRecords()) {
                cr.getId();
            }
        }
        Collections.sort(probes, new EntityComparator());
        return probes;
    }

    public static List<Probe> findProbesByIDs(final List<Long> probeIDs) {
        final Session session = ServiceFactory.getInstance().openSession();
        try {
            return findProbesByIDs(probeIDs, session);
        } finally {
            session.close();
        }
    }

    /**
     * Looks up by the positional name built from nameValue and the code class name and reuses the
     * first match; otherwise parses a new probe whose identifier and name are both the raw
     * nameValue. A new probe is not saved here.
     */
    public static Probe findOrCreate(final GenericDao<Probe> probeDao, final AnalyteType analyteType, final String nameValue, final CodeClass cc) {
        Probe probe;

        final String probeName = CodesetRecordImportHelper.getPosName(nameValue, cc.getName());
        final List<Object> probeObjList = probeDao.findAllByProperty(PROBE_NAME, probeName);
        if (probeObjList == null || probeObjList.isEmpty()) {
            probe = CodesetRecordImportHelper.parseRecordString(nameValue, analyteType, cc.getName());
            probe.setProbeIdentifier(nameValue);
            probe.setProbeName(nameValue);
        } else {
            probe = (Probe) probeObjList.get(0);
        }

        return probe;
    }

    /**
     * Looks the probe up by identifier, using the positional name of the file's probe name, and
     * parses a new one from the gene name when none exists. Either way the codeset record gets its
     * additional values, and the probe's identifier, name, sequence and species are overwritten
     * from the file record; nothing is saved here.
     */
    public static Probe findOrCreate(final GenericDao<Probe> probeDao, final CodesetRecord codesetRecord, final FileRecord fileRecord) {
        Probe probe;
        final String className = codesetRecord.getCodeClass().getName();
        final String probeId = CodesetRecordImportHelper.getPosName(fileRecord.getProbeName(), className);
        final Object probeObj = probeDao.findByProperty(PROBE_ID, probeId);
        final AnalyteType analyteType = fileRecord.getAnalyteType();
        if (probeObj == null) {
            // New probe
            probe = CodesetRecordImportHelper.parseRecordString(fileRecord.getGeneName(), analyteType, className);
        } else {
            probe = (Probe) probeObj;
        }
        // Find additional record values
        CodesetRecordImportHelper.setAdditionalRecordValues(fileRecord.getGeneName(), analyteType, className, codesetRecord);

        probe.setProbeIdentifier(fileRecord.getProbeName());
        probe.setProbeName(fileRecord.getGeneName());
        probe.setSequence(fileRecord.getSequence());
        probe.setSpeciesName(fileRecord.getSpecies());

        return probe;
    }

    public static Probe findOrCreateAndAssociateWithGene(final GenericDao<Probe> probeDao, final GenericDao<Gene> geneDao, final GenericDao<GeneLabel> geneLabelDao, final CodesetRecord codesetRecord, final FileRecord fileRecord) {
        final Probe probe = findOrCreate(probeDao, codesetRecord, fileRecord);

        final String geneName = codesetRecord.getGeneName();
        final Codeset codeset = codesetRecord.getCodeset();

        // A label is needed unless the probe already has one with this gene name in this record's
        // codeset; a new label is saved before it is attached, and the probe's own gene name is
        // cleared.
        boolean requiredNewGeneLabel = true;
        for (final GeneLabel label : probe.getGeneLabels()) {
            if (label.getName().equals(geneName) && label.getCodeset().getId() == codeset.getId()) {
                requiredNewGeneLabel = false;
            }
        }

        if (requiredNewGeneLabel) {
            final GeneLabel geneLabel = new GeneLabel(geneName, codeset);
            geneLabelDao.save(geneLabel);

            probe.setGeneName(null);
            probe.getGeneLabels().add(geneLabel);
        }

        // The gene is found or created by accession and saved with this probe in its set before
        // the probe itself, now carrying the record and the gene, is saved.
        final Gene gene = GeneUtil.findOrCreate(geneDao, fileRecord.getAccession());
        gene.getProbes().add(probe);
        geneDao.saveOrUpdate(gene);

        probe.getRecords().add(codesetRecord);
        probe.setGene(gene);
        probeDao.saveOrUpdate(probe);

        return probe;
    }

    /**
     * Keeps the text before the first pipe, so ABC|x becomes ABC; names without a pipe come back
     * unchanged and null stays null.
     */
    public static String parseProbeName(final String probeName) {
        if (probeName == null)
            return null;

        String updProbeName = probeName;
        final int index = updProbeName.indexOf("|");
        if (index != -1) {
            updProbeName = updProbeName.substring(0, index);
        }
        return updProbeName;
    }
}
