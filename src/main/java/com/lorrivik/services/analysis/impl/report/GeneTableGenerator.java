/*
 * Abstract base for tables that list a data cube's features. It only stores the session provider
 * for subclasses and declares the table method.
 */
package com.lorrivik.services.analysis.impl.report;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.report.HtmlTable;

import java.util.List;

import org.w3c.dom.Document;

public abstract class GeneTableGenerator {

    private SessionProvider sessionProvider;

    protected GeneTableGenerator(SessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
    }

    /**
     * Implementations build the table in the given document and may use the analyte types to
     * choose column labels.
     */
    public abstract HtmlTable createTable(Document document, Experiment experiment, DataCube dataCube, List<AnalyteType> analyteTypes);

    public SessionProvider getSessionProvider() {
        return sessionProvider;
    }
}
