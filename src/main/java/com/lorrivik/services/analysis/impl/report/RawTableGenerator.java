/*
 * Builds an HTML table describing the lane samples behind a data cube's columns, with file name,
 * treatment group, description and QC flag per row. A session opened from the inherited provider
 * loads the samples by the cube's column IDs and reloads the analysis's experiment. The
 * experiment's conditions are then used to give each sample its treatment group before any row is
 * written.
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
        Session s = getSessionProvider().openSession();
        try {

        Query query = s.getNamedQuery("findLaneSamplesByIds");
        // Only lane samples whose IDs appear as cube columns are loaded, in whatever order the
        // named query returns them. The rows follow that order.
        query.setParameterList("ids", new ArrayLongList(dataCube.getColumnsInfo().getIdColumn()));

        final List<LaneSample> lanes = query.list();

        Experiment experiment = analysis.getExperiment();
        // The experiment's state is re-read from the database through this session, so its
        // conditions can be read while the session is open.
        s.refresh(experiment);

        // This step must come before the row loop, because each row reads getTreatmentGroup() from
        // the lane sample that this call fills in.
        LaneUtil.populateLanesWithTreatmentGroups(experiment.getConditions(), lanes);
        HtmlTable.TableBuilder tableBuilder = HtmlTable.buildTableWithSugar(document);
        tableBuilder.cssClass("common");

        HtmlTable.Row head = tableBuilder.head();

        // The four header cells line up with the four cells added per lane sample below.
        head
                .cell().content("RCC File Name").cssClass("grey").build()
                .cell().content("Treatment Group").cssClass("grey").build()
                .cell().content("Description").cssClass("grey").build()
                .cell().content("Qc Flag").cssClass("grey").build();
        head.build();

        for (LaneSample laneSample : lanes) {
            HtmlTable.Row row = tableBuilder.row();

            row
                    .cell(laneSample.getLane().getRccFileName())
                    .cell(laneSample.getTreatmentGroup().toString())
                    .cell(laneSample.getLane().getDescription())
                    .cell(laneSample.getLane().getQcFlag().toString());

            row.build();
        }
        // Closing happens after all rows are built because lane and treatment group data are read
        // from entities bound to this session; it also happens when the query or a row throws.
        return tableBuilder.build();
        } finally {
            s.close();
        }
    }
}
