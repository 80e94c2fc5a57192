/*
 * Builds the raw-sample HTML table for an analysis report. It loads the lane samples whose ids are
 * in the data cube's column id column, refreshes the analysis's experiment, and attaches treatment
 * groups to the samples from that experiment's conditions. It then writes one header row and one
 * row per sample. Each call opens its own Hibernate session and closes it in the finally block.
 */
package com.lorrivik.services.analysis.impl.report;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.report.HtmlTable;
import com.lorrivik.services.util.LaneUtil;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;
import org.w3c.dom.Document;

public class RawTableGenerator extends SampleTableGenerator {
    public RawTableGenerator(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    @Override
    public HtmlTable createTable(Document document, Analysis analysis, DataCube dataCube) {
        final Session session = getSessionProvider().openSession();
        try {

        final Query query = session.getNamedQuery("findLaneSamplesByIds");
        // The cube's column ids are copied into a primitive long list to bind the named query's
        // "ids" parameter, so rows come out in whatever order the query returns, not cube column
        // order.
        query.setParameterList("ids", new ArrayLongList(dataCube.getColumnsInfo().getIdColumn()));
        final List<LaneSample> laneSamples = query.list();

        final Experiment experiment = analysis.getExperiment();
        // Reloads the experiment's state inside this session before its conditions are read, so
        // treatment groups reflect the database.
        session.refresh(experiment);

        // This must run before the row loop, which reads each sample's treatment group.
        LaneUtil.populateLanesWithTreatmentGroups(experiment.getConditions(), laneSamples);

        final HtmlTable.TableBuilder tableBuilder = HtmlTable.buildTableWithSugar(document)
                .cssClass("common");

        tableBuilder.head()
                .cell().content("RCC File Name").cssClass("grey").build()
                .cell().content("Treatment Group").cssClass("grey").build()
                .cell().content("Description").cssClass("grey").build()
                .cell().content("Qc Flag").cssClass("grey").build()
                .build();
        // Each sample yields four cells in the same order as the header cells above.
        for (LaneSample laneSample : laneSamples) {
            tableBuilder.row()
                    .cell(laneSample.getLane().getRccFileName())
                    .cell(laneSample.getTreatmentGroup().toString())
                    .cell(laneSample.getLane().getDescription())
                    .cell(laneSample.getLane().getQCFlag().toString())
                    .build();
        }

        // The session is closed whether or not the query or row building throws.
        return tableBuilder.build();
        } finally {
            session.close();
        }
    }
}
