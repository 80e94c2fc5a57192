/*
 * Lists the experiment's normalized data in a four-column HTML table: RCC file name, treatment
 * group, description and QC flag. A Hibernate session stays open while the normalized data and the
 * experiment's conditions are loaded and while every row is built. The session closes in the
 * finally block.
 */
package com.lorrivik.services.analysis.impl.report;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.report.HtmlTable;
import com.lorrivik.services.report.HtmlTable.Row;
import com.lorrivik.services.report.HtmlTable.TableBuilder;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.NormalizedDataUtil;

import java.util.List;

import org.hibernate.Session;
import org.w3c.dom.Document;

public class NormalizedTableGenerator extends SampleTableGenerator{
    public NormalizedTableGenerator(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    @Override
    public HtmlTable createTable(Document document, Analysis analysis, DataCube dataCube) {
        Session session = getSessionProvider().openSession();
        try {
        Experiment experiment = analysis.getExperiment();
        List<NormalizedData> samples = ExperimentUtil.getNormalizedDataList(experiment, session);
        // Treatment groups are filled in from the experiment's conditions before the loop reads
        // getTreatmentGroup, so this call must stay ahead of the row building.
        NormalizedDataUtil.populateNormalizedDataWithTreatmentGroups(ExperimentUtil.getConditions(experiment, session), samples);

        TableBuilder tableBuilder = HtmlTable.buildTableWithSugar(document);
        tableBuilder.cssClass("common");
        Row head = tableBuilder.head();

        head
                .cell().content("RCC File Name").cssClass("grey").build()
                .cell().content("Treatment Group").cssClass("grey").build()
                .cell().content("Description").cssClass("grey").build()
                .cell().content("Qc Flag").cssClass("grey").build()
                ;

        head.build();

        // Rows keep the order of the list returned for the experiment, since no sort is applied
        // here.
        for (NormalizedData normalizedData: samples){
            Row row = tableBuilder.row();

            // Cells follow the header order above. Treatment group and QC flag are turned into
            // text with toString, so each lane needs both set.
            row
                    .cell(normalizedData.getLane().getLane().getRccFileName())
                    .cell(normalizedData.getLane().getTreatmentGroup().toString())
                    .cell(normalizedData.getLane().getLane().getDescription())
                    .cell(normalizedData.getLane().getLane().getQcFlag().toString())
            ;

            row.build();
        }
        return tableBuilder.build();
        } finally {
            session.close();
        }
    }
}
