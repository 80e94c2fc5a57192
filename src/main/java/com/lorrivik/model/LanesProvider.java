/*
 * Supplies lanes and lane samples together, and answers isPlex32 for the same source.
 */
package com.lorrivik.model;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;

import java.util.List;

public interface LanesProvider {

    List<Lane> getLanes();

    List<LaneSample> getLaneSamples();

    boolean isPlex32();
}
