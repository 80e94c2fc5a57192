/*
 * Lists the combined data entries whose IDs are the data cube's column IDs, as a one-column HTML
 * table of names. A Hibernate session is opened for the named query, the results are sorted by
 * name, and the table is built before the session closes.
 */
package com.lorrivik.services.analysis.impl.report;

import com.google.common.collect.Ordering;
import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.report.HtmlTable;
import com.lorrivik.services.report.HtmlTable.Row;
import com.lorrivik.services.report.HtmlTable.TableBuilder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;
import org.w3c.dom.Document;

public class CombineTableGenerator extends SampleTableGenerator {
    public CombineTableGenerator(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    @Override
    public HtmlTable createTable(Document document, Analysis analysis, DataCube dataCube) {
        // The session is closed on every path, including when the query or the sort throws.
        Session session = getSessionProvider().openSession();
        try {
        Query query = session.getNamedQuery("findCombinedDataByIds");
        // The cube's column IDs bind to the named list parameter ids, so the query returns only
        // entries matching those columns.
        query.setParameterList("ids", new ArrayLongList(dataCube.getColumnsInfo().getIdColumn()));

        List<CombinedData> samples = query.list();

        // Sorting by name makes row order independent of the order the query returns; natural
        // ordering admits no null names.
        Collections.sort(samples, new Comparator<CombinedData>() {
            @Override
            public int compare(CombinedData o1, CombinedData o2) {
                return Ordering.natural().compare(o1.getCombinedDataName(), o2.getCombinedDataName());
            }
        });

        TableBuilder tableBuilder = HtmlTable.buildTableWithSugar(document);
        tableBuilder.cssClass("common");
        Row head = tableBuilder.head();
        head.cell().content("Name").cssClass("grey").build();
        head.build();


        // Every name is read here, inside the try, so all entity access finishes before the
        // finally block closes the session.
        for (CombinedData combinedData: samples){
            Row row = tableBuilder.row();

            row.cell(combinedData.getCombinedDataName());

            row.build();
        }
        return tableBuilder.build();
        } finally {
            session.close();
        }

    }
}
