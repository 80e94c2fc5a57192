/*
 * Lists a data cube's rows as codeset records in a two-column HTML table ordered by gene name.
 * Records are looked up by the cube's row IDs and sorted. Columns are labelled for probes and
 * regions when the analyte types include CNV, and for genes and accessions otherwise.
 */
package com.lorrivik.services.analysis.impl.report;

import com.google.common.collect.Ordering;
import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.report.HtmlTable;
import com.lorrivik.services.report.HtmlTable.Row;
import com.lorrivik.services.report.HtmlTable.TableBuilder;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CodesetRecordUtil;

import java.util.Collections;
import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;
import org.w3c.dom.Document;

public class CodesetRecordReportGenerator extends GeneTableGenerator {
    public CodesetRecordReportGenerator(SessionProvider sessionProvider){
        super(sessionProvider);
    }

    @Override
    public HtmlTable createTable(Document document, Experiment experiment, DataCube dataCube, List<AnalyteType> analyteTypes) {
        List<CodesetRecord> codesetRecords = CodesetRecordUtil.findCodesetRecordsByIDs(new ArrayLongList(dataCube.getRowsInfo().getIdColumn()));
        // Sorting on the same gene name shown in the first column keeps the table in name order;
        // natural ordering admits no null names.
        Collections.sort(codesetRecords, (o1, o2) -> Ordering.natural().compare(o1.getGeneName(), o2.getGeneName()));

        boolean containsCNV = AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.CNV);

        TableBuilder tableBuilder = HtmlTable.buildTableWithSugar(document);
        tableBuilder.cssClass("common");
        Row head = tableBuilder.head();

        String geneColumnName = containsCNV ? "Probe Name" : "Gene Name";

        String accession = containsCNV ? "Region" : "Accession";

        // Header cells are added in the same order as the row cells below, so the two lists must
        // change together.
        head.cell().content(geneColumnName).cssClass("grey").build()
                .cell().content(accession).cssClass("grey").build()
        ;
        head.build();

        for (CodesetRecord codesetRecord: codesetRecords){
            Row row = tableBuilder.row();

            // Only gene name and accession are shown. With CNV the header reads Probe Name and
            // Region, but the cells still come from these same two getters.
            row
                .cell(codesetRecord.getGeneName())
                .cell(codesetRecord.getAccession())
            ;

            row.build();
        }

        return tableBuilder.build();
    }
}
