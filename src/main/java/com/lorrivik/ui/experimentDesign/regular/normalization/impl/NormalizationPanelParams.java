/*
 * Bundles the inputs for building a normalization panel. Lombok generates getters, a builder, an
 * empty constructor and an all-fields constructor, and with no setters the fields are set only
 * through those.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NormalizationPanelParams {
    private ExperimentDesignModel model;
    private ActionListener buttonListener;
    private JCheckBox switcher;
    private AnalyteType analyteType;
    private String featureName;
}
