/*
 * Builds an HTML table of linear trend lines, one row per plotted line. Each row names the
 * analysis's X axis sample and the line's Y sample, then gives the fitted equation and R². The X
 * sample is found among the cube's columns, and the analysis service supplies log2 scatter plot
 * points against that sample. A single evaluator fits a line to each point set. No session is
 * opened here; the work goes through the analysis service.
 */
package com.lorrivik.services.analysis.impl.report;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.ScaleType;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.scatterplot.DictionaryItem;
import com.lorrivik.model.scatterplot.ScatterPlotData;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.analysis.AnalysisService;
import com.lorrivik.services.analysis.scatterplot.trendline.TrendLine;
import com.lorrivik.services.analysis.scatterplot.trendline.TrendLineEvaluator;
import com.lorrivik.services.report.HtmlTable;

import org.joda.primitives.list.impl.ArrayLongList;
import org.w3c.dom.Document;

public class TrendLinesTableGenerator extends SampleTableGenerator {
    public TrendLinesTableGenerator(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    @Override
    public HtmlTable createTable(Document document, Analysis analysis, DataCube dataCube) {
        HtmlTable.TableBuilder tableBuilder = HtmlTable.buildTableWithSugar(document);
        tableBuilder.cssClass("common");
        HtmlTable.Row head = tableBuilder.head();
        head
                .cell().content("X axis sample name").cssClass("grey").build()
                .cell().content("Y axis sample name").cssClass("grey").build()
                .cell().content("Linear regression equation").cssClass("grey").build()
                .cell().content("R\u00b2").cssClass("grey").build();
        head.build();
        AnalysisService analysisService = ServiceFactory.getInstance().createAnalysisService();
        // This is a copy of the cube's column IDs, used here only to find where the X axis sample
        // sits among the columns.
        ArrayLongList ySampleIDs = new ArrayLongList(dataCube.getColumnsInfo().getIdColumn());

        Long idSampleXAxis = analysis.getIdSampleXAxis();
        // The X sample's position in the column ID list is also the index of its column
        // annotation, which supplies the name repeated in the first cell of every row.
        int xSampleIndex = ySampleIDs.indexOf(idSampleXAxis);
        String xSampleName = ((ColumnAnnotation) dataCube.getColumnsInfo().getEntity(xSampleIndex)).getName();
        ySampleIDs.remove(idSampleXAxis);

        ExperimentDataKind dataKind = analysis.getExperimentType();
        Experiment experiment = analysis.getExperiment();

        // The points are on a LOG2 scale against the X sample. The keys of the points map are the
        // lines, and each key becomes one table row.
        ScatterPlotData scatterPlotData =
                analysisService.getScatterPlotDataForSomeLines(dataCube, dataKind, experiment, ScaleType.LOG2, idSampleXAxis);

        final TrendLineEvaluator trendLineEvaluator = new TrendLineEvaluator();
        // Rows follow the iteration order of the points map's key set. This code does not sort
        // them.
        for (DictionaryItem dictionaryItem : scatterPlotData.getPointsMap().keySet()) {
            TrendLine trendLine =
                    trendLineEvaluator.evaluate(scatterPlotData.getPointsMap().get(dictionaryItem));

            HtmlTable.Row row = tableBuilder.row();
            row
                    .cell(xSampleName)
                    .cell(dictionaryItem.getName())
                    // No line can be fitted (no points, or all at one X): the cells stay empty.
                    .cell(trendLine != null ? trendLine.equation : "")
                    .cell(trendLine != null ? Float.toString(trendLine.R2) : "");

            row.build();
        }
        return tableBuilder.build();
    }
}
