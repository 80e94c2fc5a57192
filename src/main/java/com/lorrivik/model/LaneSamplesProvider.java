/*
 * Source of lane samples for code that needs them listed.
 */
package com.lorrivik.model;

import com.lorrivik.model.entity.LaneSample;

import java.util.List;

public interface LaneSamplesProvider {

    List<LaneSample> getLaneSamples();

}
