/*
 * Contract for supplying normalized data rows and reporting the isPlex32 flag.
 */
package com.lorrivik.model;

import com.lorrivik.model.entity.NormalizedData;

import java.util.List;

public interface NormalizedDataProvider {

    List<NormalizedData> getNormalizedDataList();

    boolean isPlex32();
}
