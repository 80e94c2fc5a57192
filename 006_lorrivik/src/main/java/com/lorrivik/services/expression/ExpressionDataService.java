/*
 * Service contract for reading lane expression values, loading codeset data for lanes or codesets,
 * and writing lanes to a CSV file.
 */
package com.lorrivik.services.expression;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.ExpressionData;

import java.io.IOException;

public interface ExpressionDataService {

    ExpressionData[][] getExpressionData(Lane ... lanes);

    Lane[] preloadCodesetData(Lane ... lanes);

    Codeset[] preloadCodesetData(Codeset... codesetList);

    void exportToCSV(String fileName, Lane ... lanes) throws IOException;

}
