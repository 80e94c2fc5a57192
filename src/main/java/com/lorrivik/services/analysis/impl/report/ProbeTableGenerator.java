/*
 * Lists the probes for the data cube's row IDs in a two-column HTML table. They are sorted by the
 * gene name each probe gives for the experiment's codesets. Column labels switch to probe name and
 * region when the analyte types include CNV.
 */
package com.lorrivik.services.analysis.impl.report;

import com.google.common.collect.Ordering;
import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.report.HtmlTable;
import com.lorrivik.services.report.HtmlTable.Row;
import com.lorrivik.services.report.HtmlTable.TableBuilder;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ProbeUtil;

import java.util.Collections;
import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;
import org.w3c.dom.Document;

public class ProbeTableGenerator extends GeneTableGenerator{

    public ProbeTableGenerator(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    @Override
    public HtmlTable createTable(Document document, Experiment experiment, DataCube dataCube, List<AnalyteType> analyteTypes) {
        List<Probe> probes = ProbeUtil.findProbesByIDs(new ArrayLongList(dataCube.getRowsInfo().getIdColumn()));
        List<Codeset> codesets = experiment.getCodesets();
        // The codesets become one array up front, so the sort key and the displayed name use the
        // same codesets on every call.
        Codeset[] codesetsArray = codesets.toArray(new Codeset[codesets.size()]);
        // Natural ordering on the codeset-based name keeps the rows in the same order as the names
        // printed in the first column; it admits no null names.
        Collections.sort(probes, (o1, o2) -> Ordering.natural().compare(o1.getGeneNameByCodesets(codesetsArray), o2.getGeneNameByCodesets(codesetsArray)));

        boolean containsCNV = AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.CNV);

        TableBuilder tableBuilder = HtmlTable.buildTableWithSugar(document);
        tableBuilder.cssClass("common");
        Row head = tableBuilder.head();

        String geneColumnName = containsCNV ? "Probe Name" : "Gene Name";

        String accession = containsCNV ? "Region" : "Accession";

        head.cell().content(geneColumnName).cssClass("grey").build()
                .cell().content(accession).cssClass("grey").build()
                ;
        head.build();

        for (Probe probe: probes){
            Row row = tableBuilder.row();

            row
                    .cell(probe.getGeneNameByCodesets(codesetsArray))
                    .cell(probe.getGene().getAccessionNumber())
            ;

            row.build();
        }

        return tableBuilder.build();
    }
}
