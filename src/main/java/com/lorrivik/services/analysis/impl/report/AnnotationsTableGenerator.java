/*
 * Turns an annotation file into an HTML table. Each column returned by AnnotationUtil becomes a
 * header cell, and each index into the column data becomes one row. A failure to read the file is
 * printed and returns null instead of a table.
 */
package com.lorrivik.services.analysis.impl.report;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lorrivik.services.report.HtmlTable;
import com.lorrivik.services.report.HtmlTable.Row;
import com.lorrivik.services.report.HtmlTable.TableBuilder;
import com.lorrivik.services.util.AnnotationUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.w3c.dom.Document;

public class AnnotationsTableGenerator {
    public static final String GREY = "grey";

    public HtmlTable createTable(Document document, File annotationFile) {
        try {
            List<DataColumn> annotations = AnnotationUtil.getAnnotations(annotationFile);
            TableBuilder tableBuilder = HtmlTable.buildTableWithSugar(document);
            tableBuilder.cssClass("common");
            Row head = tableBuilder.head();
            for (DataColumn dataColumn : annotations) {
                // Dots in column names show as spaces, so Treatment.Group becomes Treatment Group.
                head.cell().content(dataColumn.getName().replace(".", " ")).cssClass(GREY).build();
            }
            head.build();

            // The row count comes from the first column, so there must be at least one column, and
            // every other column must hold at least as many values.
            for (int i = 0; i < annotations.get(0).getData().size(); i++) {
                Row row = tableBuilder.row();
                for (DataColumn dataColumn : annotations) {
                    Object cellValue = dataColumn.getData().get(i);
                    row.cell(cellValue.toString());
                }
                row.build();
            }
            return tableBuilder.build();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
