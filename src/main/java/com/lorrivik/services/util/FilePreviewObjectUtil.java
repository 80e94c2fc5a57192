/*
 * Groups preview files or lanes by codeset name and checks preview files for analyte types.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.AnalyteTypeAware;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.preview.FilePreviewObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FilePreviewObjectUtil {

    /**
     * Keeps the first file for each codeset name; LinkedHashMap keeps names in the order they
     * first appear.
     */
    public static Map<String, FilePreviewObject> getCodesetNameToFileMap(FilePreviewObject[] files) {
        Map<String, FilePreviewObject> codesetNameToFileMap = new LinkedHashMap<>();
        for (FilePreviewObject file : files) {
            if (!codesetNameToFileMap.containsKey(file.getCodesetName())) {
                codesetNameToFileMap.put(file.getCodesetName(), file);
            }
        }
        return codesetNameToFileMap;
    }

    /**
     * Same first-wins grouping for lanes, keyed by the lane's codeset name and storing the lane
     * itself.
     */
    public static Map<String, AnalyteTypeAware> getCodesetNameToFileMap(Lane[] lanes) {
        Map<String, AnalyteTypeAware> codesetNameToFileMap = new LinkedHashMap<>();
        for (Lane lane : lanes) {
            if (!codesetNameToFileMap.containsKey(lane.getCodeset().getCodesetName())) {
                codesetNameToFileMap.put(lane.getCodeset().getCodesetName(), lane);
            }
        }
        return codesetNameToFileMap;
    }

    /**
     * Returns true at the first file whose analyte type details contain any of the given types; an
     * empty array gives false.
     */
    public static boolean containsAnalyteType(FilePreviewObject[] files, AnalyteType... analyteTypes) {
        if (files.length > 0) {
            for (FilePreviewObject file : files) {
                List<AnalyteTypeDetails> analyteTypeDetailsList = file.getAnalyteTypeDetailsList();
                if (AnalyteTypeDetailsUtil.containsAnyAnalyteType(analyteTypeDetailsList, analyteTypes)) {
                    return true;
                }
            }
        }
        return false;
    }
}
