/*
 * Exposes an optional mean type and an optional scale-to value.
 */
package com.lorrivik.ui.component.custom;

import com.lorrivik.model.MeanType;

import java.util.Optional;

public interface Normalizable {

    Optional<MeanType> getMeanType();

    Optional<Double> getScaleToValue();

}
