/*
 * Shows a row for picking which MeanType computes the content normalization factor, with the combo
 * box placed between two labels. Each constructor sets the combo before it calls createContent,
 * which puts the combo in the panel. initialize then selects a mean type from the parameter or
 * from the preferences, and updateModel writes the selection back to the parameter. Scaling is not
 * offered here, so getScaleToValue is always empty.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.secondrow;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.ui.component.custom.Normalizable;
import com.lorrivik.ui.component.custom.NormalizationCustomComponent;
import com.lorrivik.ui.experimentDesign.regular.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.NormalizationPanelParams;

import java.awt.BorderLayout;
import java.util.Optional;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CalculationMethodSelectionComponent extends NormalizationCustomComponent implements Normalizable
{
    /**
     * Protected so the subclass can replace it in its own createContent. getMeanType, initialize
     * and updateModel read whichever combo this field holds at the time of the call.
     */
    protected JComboBox<MeanType> meanTypeSelector;

    public CalculationMethodSelectionComponent( final NormalizationPanelParams panelParams )
    {
        super( panelParams.getModel(), panelParams.getAnalyteType() );
        this.setBorder( ExperimentParameterPanel.EMPTY_ROUND_BORDER );
        this.setBackground( PANEL_LIGHT_BACKGROUND_COLOR );
        this.meanTypeSelector = new JComboBox<>( MeanType.values() );

        // Must come after the combo assignment, because createContent adds this.meanTypeSelector
        // to the panel.
        this.add( this.createContent(), BorderLayout.CENTER );
    }

    public CalculationMethodSelectionComponent( final NormalizationPanelParams panelParams, MeanType... meanType )
    {
        super( panelParams.getModel(), panelParams.getAnalyteType() );
        this.setBorder( ExperimentParameterPanel.EMPTY_ROUND_BORDER );
        this.setBackground( PANEL_LIGHT_BACKGROUND_COLOR );
        // Limits the choices to the given types, in argument order. A non-empty list starts with
        // its first type selected.
        this.meanTypeSelector = new JComboBox<>( meanType );
        this.add( this.createContent(), BorderLayout.CENTER );

    }

    @Override
    public JComponent createContent()
    {
        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout( new JideBoxLayout( mainPanel, JideBoxLayout.X_AXIS, 5 ) );
        mainPanel.setOpaque( false );
        mainPanel.add( new JLabel( "Use" ), JideBoxLayout.FIX );
        mainPanel.add( this.meanTypeSelector, JideBoxLayout.FIX );
        mainPanel.add( new JLabel( "to compute normalization factor" ), JideBoxLayout.FIX );
        return mainPanel;
    }

    @Override
    public Optional<MeanType> getMeanType()
    {
        // Optional.of throws NullPointerException if nothing is selected, for example when the
        // combo was built from zero mean types.
        return Optional.of( (MeanType) this.meanTypeSelector.getSelectedItem() );
    }

    @Override
    public Optional<Double> getScaleToValue()
    {
        return Optional.empty();
    }

    @Override
    public void initialize( final AnalyteTypeDetails analyteTypeDetails, final NormalizationParameter parameter,
        final PreferenceNormalizationProperties properties )
    {
        super.initialize( analyteTypeDetails, parameter, properties );
        if( parameter.isPersisted() )
        {
            this.meanTypeSelector.setSelectedItem( parameter.getMeanType() );
        }

        // In effect the parameter's own mean type is shown, except when preferences are given and
        // the parameter id is 0. In that case the preferences' default mean type is used instead.
        if( properties != null )
        {
            if( parameter.getId() != 0 )
            {
                this.meanTypeSelector.setSelectedItem( parameter.getMeanType() );
            }
            else
            {
                this.meanTypeSelector.setSelectedItem( properties.getContentNormalizationMeanType() );
            }
        }
        else
        {
            this.meanTypeSelector.setSelectedItem( parameter.getMeanType() );
        }
    }

    @Override
    public void updateModel()
    {
        // Only the mean type is written; the parameter's scaling fields are left as they are.
        this.parameter.setMeanType( (MeanType) this.meanTypeSelector.getSelectedItem() );
    }
}
