/*
 * Base type for the report table generators. It keeps the session provider given at construction
 * and declares createTable, which each subclass implements to turn an analysis and its data cube
 * into an HTML table inside the given DOM document.
 */
package com.lorrivik.services.analysis.impl.report;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.report.HtmlTable;

import org.w3c.dom.Document;

public abstract class SampleTableGenerator {
    private SessionProvider sessionProvider;

    protected SampleTableGenerator(SessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
    }

    public abstract HtmlTable createTable(Document document, Analysis analysis, DataCube dataCube);

    public SessionProvider getSessionProvider() {
        return sessionProvider;
    }
}
