/*
 * Builds an HTML table of the ratio records behind a data cube's columns, one row per record
 * giving its name and QC flag. It opens its own session from the inherited provider and loads the
 * records by the cube's column IDs with a named query. It then sorts them by name and writes a
 * grey header row before the data rows.
 */
package com.lorrivik.services.analysis.impl.report;

import com.google.common.collect.Ordering;
import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.report.HtmlTable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;
import org.w3c.dom.Document;

public class RatioTableGenerator extends SampleTableGenerator {
    public RatioTableGenerator(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    @Override
    public HtmlTable createTable(Document document, Analysis analysis, DataCube dataCube) {
        Session s = getSessionProvider().openSession();
        try {
        Query namedQuery = s.getNamedQuery("findRatioDataByIds");
        // The cube's column ID list becomes the query's "ids" parameter, so only ratio records
        // whose IDs appear as cube columns are loaded.
        namedQuery.setParameterList("ids", new ArrayLongList(dataCube.getColumnsInfo().getIdColumn()));

        final List<RatioData> ratioDatas = namedQuery.list();
        // Rows come out in ascending ratio name order whatever order the query returns. Guava's
        // natural ordering throws a NullPointerException on a null name.
        Collections.sort(ratioDatas, new Comparator<RatioData>() {
            @Override
            public int compare(RatioData o1, RatioData o2) {
                return Ordering.natural().compare(o1.getRatioName(), o2.getRatioName());
            }
        });

        HtmlTable.TableBuilder tableBuilder = HtmlTable.buildTableWithSugar(document);
        tableBuilder.cssClass("common");

        HtmlTable.Row head = tableBuilder.head();

        // The two header cells match the two cells that each data row adds below.
        head.cell().content("Name").cssClass("grey").build()
                .cell().content("Qc Flag").cssClass("grey").build();
        head.build();

        for (RatioData ratioData : ratioDatas) {
            HtmlTable.Row row = tableBuilder.row();

            row
                    .cell(ratioData.getRatioName())
                    .cell(ratioData.getQcFlag().toString());

            row.build();
        }
        // The session is closed on every path, including when the query or row building throws.
        return tableBuilder.build();
        } finally {
            s.close();
        }
    }
}
