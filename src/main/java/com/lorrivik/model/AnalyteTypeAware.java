/*
 * Contract for objects that report their analyte type details, system type and two multiplexing
 * flags.
 */
package com.lorrivik.model;

import com.lorrivik.model.entity.AnalyteTypeDetails;

import java.util.List;

public interface AnalyteTypeAware {
    List<AnalyteTypeDetails> getAnalyteTypeDetailsList();

    boolean containsAnalyteType(AnalyteType analyteType);

    SystemType getSystemType();

    boolean isMultiplexed();

    boolean isMultiplexed32();
}
