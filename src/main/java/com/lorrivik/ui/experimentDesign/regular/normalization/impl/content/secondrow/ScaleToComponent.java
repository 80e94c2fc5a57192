/*
 * Offers only the scale-to-total-count option: a single preselected radio button, an integer
 * spinner and a caution label. initialize loads the parameter's scaling value into the spinner.
 * updateModel marks the parameter as scaling and stores the spinner value, and resetModel clears
 * the scaling flag. getMeanType is always empty and getScaleToValue always returns the spinner
 * value, so a caller reading this component through Normalizable sees only scaling mode.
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

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class ScaleToComponent extends NormalizationCustomComponent implements Normalizable
{
    /**
     * The only widget whose state is read later; the radio button and the labels stay local to
     * createContent.
     */
    private JSpinner spinnerScale;

    public ScaleToComponent( final NormalizationPanelParams panelParams )
    {
        super( panelParams.getModel(), panelParams.getAnalyteType() );
        this.setBorder( ExperimentParameterPanel.EMPTY_ROUND_BORDER );
        this.setBackground( PANEL_LIGHT_BACKGROUND_COLOR );
        // createContent must run here because it assigns spinnerScale, which initialize, the
        // getters and updateModel use.
        this.add( this.createContent(), BorderLayout.CENTER );
    }

    @Override
    public JComponent createContent()
    {
        final JRadioButton radioButtonScale = new JRadioButton();
        // Integer values from 1 to 100,000,000, starting at 1 with a step of 1.
        this.spinnerScale = new JSpinner( new SpinnerNumberModel( 1, 1, 100_000_000, 1 ) );

        // The group has one button. Clicking a selected button in a group does not deselect it, so
        // the button stays on as the marker of the only option.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add( radioButtonScale );
        radioButtonScale.setSelected( true );
        radioButtonScale.setOpaque( false );

        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout( new JideBoxLayout( mainPanel, JideBoxLayout.Y_AXIS, 5 ) );
        mainPanel.setOpaque( false );

        final JPanel firstLine = new JPanel();
        firstLine.setLayout( new JideBoxLayout( firstLine, JideBoxLayout.X_AXIS, 5 ) );
        firstLine.setOpaque( false );

        firstLine.add( radioButtonScale, JideBoxLayout.FIX );
        firstLine.add( new JLabel( "Scale to " ), JideBoxLayout.FIX );
        firstLine.add( this.spinnerScale, JideBoxLayout.FIX );
        firstLine.add( new JLabel( "total count of the lane" ), JideBoxLayout.FIX );
        mainPanel.add( firstLine, JideBoxLayout.FIX );

        mainPanel.add( new JLabel(
            "<html><b>Caution:</b> Normalizing to a summary statistic of all genes is only advised in large codeset where the majority of genes are expected to be unaffected by experimental conditions.</html>" ) );

        return mainPanel;
    }

    @Override
    public void initialize( final AnalyteTypeDetails analyteTypeDetails, final NormalizationParameter parameter,
        final PreferenceNormalizationProperties properties )
    {
        super.initialize( analyteTypeDetails, parameter, properties );
        // The spinner holds Integers, so the double is rounded: 2.5 becomes 3 and 2.4 becomes 2.
        this.spinnerScale.setValue( (int) Math.round( parameter.getScalingAvgBrightness() ) );
    }

    @Override
    public Optional<MeanType> getMeanType()
    {
        return Optional.empty();
    }

    @Override
    public Optional<Double> getScaleToValue()
    {
        // A spinner value of 1000, for example, gives an Optional holding 1000.0.
        return Optional.of( ( (Number) this.spinnerScale.getValue() ).doubleValue() );
    }

    @Override
    public void updateModel()
    {
        // The flag is set on every call, since this component has no mean option to fall back to.
        this.parameter.setUseScaling( true );
        this.parameter.setScalingAvgBrightness( ( (Number) this.spinnerScale.getValue() ).doubleValue() );
    }

    @Override
    public void resetModel()
    {
        // Only the flag is cleared; the stored scaling value stays on the parameter.
        this.parameter.setUseScaling( false );
    }
}
