package com.lorrivik.services.util;

import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.GeneLabel;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.ServiceFactory;

import java.util.Collections;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Helper for probes.
 */
public class ProbeUtil {
    /**
     * Calculates to genomic coordinates of the probe. Probe actually doesn't keep the coordinates, but keeps the plain data which is used to calculate them.
     *
     * @param codesetRecord the codeset record containing probe
     * @return genomic coordinates of probe or nul if they can't be calculated
     */
    public static String calculateGenomicCoordinates(CodesetRecord codesetRecord) {
        return calculateGenomicCoordinates(codesetRecord.getProbe());
    }

    /**
     * Calculates to genomic coordinates of the probe. Probe actually doesn't keep the coordinates, but keeps the plain data which is used to calculate them.
     *
     * @param probe the probe
     * @return genomic coordinates of probe or nul if they can't be calculated
     */
    public static String calculateGenomicCoordinates(Probe probe) {
        String genomicCoordinates = probe.getChromosome();

        if (genomicCoordinates != null && !genomicCoordinates.isEmpty()) {
            // A leading "chr0" is matched without regard to case and replaced by lowercase "chr",
            // so "Chr07" becomes "chr7"; only one zero is removed, so "chr007" becomes "chr07".
            if (genomicCoordinates.toLowerCase().startsWith("chr0"))
                genomicCoordinates = "chr" + genomicCoordinates.substring(4);
            // Positions are appended as they are stored, e.g. "chr7:1000-1050".
            genomicCoordinates = genomicCoordinates + ":" + probe.getStartPos() + "-" + probe.getEndPos();
        } else {
            // A null or empty chromosome gives null rather than a bare ":start-end" string.
            genomicCoordinates = null;
        }

        return genomicCoordinates;
    }

    /**
     * Calculates to genomic coordinates of the probe. Probe actually doesn't keep the coordinates, but keeps the plain data which is used to calculate them.
     *
     * @param rowAnnotation row annotation
     * @return genomic coordinates of probe or nul if they can't be calculated
     */
    public static String calculateGenomicCoordinates(RowAnnotation rowAnnotation) {
        String genomicCoordinates = rowAnnotation.getChromosome();

        if (genomicCoordinates != null && !genomicCoordinates.isEmpty()) {
            // Same rule as for a probe: "CHR05" becomes "chr5", and only the first zero after
            // "chr" is removed.
            if (genomicCoordinates.toLowerCase().startsWith("chr0"))
                genomicCoordinates = "chr" + genomicCoordinates.substring(4);
            genomicCoordinates = genomicCoordinates + ":" + rowAnnotation.getStartPosition() + "-" + rowAnnotation.getEndPosition();
        } else {
            // Rows without a chromosome give null, so callers must handle a missing coordinate.
            genomicCoordinates = null;
        }

        return genomicCoordinates;
    }

    public static void populateProbes(List<Probe> probes) {
        ServiceFactory sf = ServiceFactory.getInstance();

        Session s = sf.openSession();
        try {
            // do refreshing in the same session

            for (Probe probe : probes) {
                // All refreshes run in one session, which is closed afterwards, so the refreshed
                // probes, records and labels are detached when this returns.
                s.refresh(probe);
                // The records and labels are reached through the probe after its own refresh, so
                // the probe is always refreshed before its children.
                for (CodesetRecord codesetRecord : probe.getRecords()) {
                    s.refresh(codesetRecord);
                }
                for (GeneLabel geneLabel : probe.getGeneLabels()) {
                    s.refresh(geneLabel);
                }
            }
        } finally {
            s.close();
        }
    }

    public static List<Probe> findProbesByGeneLabel(GeneLabel geneLabel, Session s) {
        // Matches probes linked to the label by id through the join, so the label itself need not
        // belong to session s.
        Query q = s.createQuery("select p from Probe p join p.geneLabels gl where :id = gl.id");
        q.setParameter("id", geneLabel.getId());
        return q.list();
    }

    public static List<Probe> findProbesByIDs(List<Long> probeIDs) {
        ServiceFactory sf = ServiceFactory.getInstance();

        Session s = sf.openSession();
        GenericDao<Probe> probeDao = new GenericDao<Probe>(s, Probe.class);
        try {
            List<Probe> probes = probeDao.findAllByIDs(probeIDs);
            for (Probe probe : probes) {
                // Touching each record forces the collection to load while the session is open;
                // after close, an unloaded collection could not be read.
                for(CodesetRecord codesetRecord: probe.getRecords()){
                    codesetRecord.getId();
                }
            }
            // Sorting happens after loading, so the result order follows EntityComparator and not
            // the order of the given ids.
            Collections.sort(probes, new EntityComparator());

            return probes;
        } finally {
            // The session is closed even when loading fails; returned probes are detached, with
            // only their records loaded.
            s.close();
        }
    }
}
