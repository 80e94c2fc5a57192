/*
 * Offers just two analyte types, mRNA and FUSION, shown by their labels; VALUES and NAMES pair up
 * by array index.
 */
package com.lorrivik.ui.component;

import com.jidesoft.converter.EnumConverter;
import com.lorrivik.model.AnalyteType;

public class AnalyteTypeEnumConverter extends EnumConverter {
    private static final AnalyteType[] VALUES = new AnalyteType[]{AnalyteType.mRNA, AnalyteType.FUSION};
    private static final String[] NAMES = new String[]{AnalyteType.mRNA.getLabel(), AnalyteType.FUSION.getLabel()};

    public AnalyteTypeEnumConverter() {
        super("Analyte Type", VALUES, NAMES);
    }

}
