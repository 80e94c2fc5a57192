/*
 * Shows two exclusive choices and copies the choice between the UI and a NormalizationParameter.
 * One choice computes the normalization factor from a selected mean type; the other scales to a
 * fixed total count taken from a spinner. The superclass constructor invokes the overridden
 * createContent, which builds both radio buttons and reassigns the combo box, so every widget
 * exists before initialize runs. initialize first lets the superclass pick the mean type, then
 * sets the radio buttons and the spinner from the parameter. Each getter returns a value only when
 * its own button is selected, and updateModel writes back the chosen mode.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.secondrow;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.component.custom.Normalizable;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.NormalizationPanelParams;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Optional;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class CalculationMethodSelectionWithScaleToComponent extends CalculationMethodSelectionComponent
    implements UIConstants, Normalizable
{
    /**
     * Kept as a field so that enableScaleTo can switch the whole scale row on or off after
     * construction.
     */
    private JPanel secondLine;
    private JRadioButton radioButtonMean;
    private JRadioButton radioButtonScale;
    private JSpinner spinnerScale;

    /**
     * The superclass constructor sets the border and background, creates a combo and then calls
     * this class's createContent. These fields are therefore first assigned inside super(...), and
     * since they have no initializers they keep those values.
     */
    public CalculationMethodSelectionWithScaleToComponent( final NormalizationPanelParams panelParams )
    {
        super( panelParams );
    }

    @Override
    public JComponent createContent()
    {
        // Replaces the combo made by the superclass constructor. This new combo is the one placed
        // in the layout and the one that getMeanType and updateModel read.
        this.meanTypeSelector = new JComboBox<>( MeanType.values() );
        this.radioButtonMean = new JRadioButton();
        this.radioButtonScale = new JRadioButton();
        // Integer spinner that starts at 1, steps by 1 and has bounds of 1 to 100,000,000.
        this.spinnerScale = new JSpinner( new SpinnerNumberModel( 1, 1, 100_000_000, 1 ) );

        // The group makes the two buttons exclusive. Neither is selected until initialize runs or
        // the user clicks one.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add( this.radioButtonMean );
        buttonGroup.add( this.radioButtonScale );

        this.radioButtonMean.setOpaque( false );
        this.radioButtonScale.setOpaque( false );

        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout( new JideBoxLayout( mainPanel, JideBoxLayout.Y_AXIS, 5 ) );
        mainPanel.setOpaque( false );

        final JPanel firstLine = new JPanel();
        firstLine.setLayout( new JideBoxLayout( firstLine, JideBoxLayout.X_AXIS, 5 ) );
        firstLine.setOpaque( false );
        // A click on the row's empty space selects the mean option, but only while the row is
        // enabled.
        firstLine.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                if( firstLine.isEnabled() )
                {
                    CalculationMethodSelectionWithScaleToComponent.this.radioButtonMean.setSelected( true );
                }
            }
        } );
        firstLine.add( this.radioButtonMean, JideBoxLayout.FIX );
        firstLine.add( new JLabel( "Compute normalization factor using" ), JideBoxLayout.FIX );
        firstLine.add( this.meanTypeSelector, JideBoxLayout.FIX );

        this.secondLine = new JPanel();
        this.secondLine.setLayout( new JideBoxLayout( this.secondLine, JideBoxLayout.X_AXIS, 5 ) );
        this.secondLine.setOpaque( false );
        this.secondLine.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                // Same handling for the scale row: the click is ignored while this panel is
                // disabled.
                if( secondLine.isEnabled() )
                {
                    CalculationMethodSelectionWithScaleToComponent.this.radioButtonScale.setSelected( true );
                }
            }
        } );
        this.secondLine.add( this.radioButtonScale, JideBoxLayout.FIX );
        this.secondLine.add( new JLabel( "Scale to " ), JideBoxLayout.FIX );
        this.secondLine.add( this.spinnerScale, JideBoxLayout.FIX );
        this.secondLine.add( new JLabel( "total count of the lane" ), JideBoxLayout.FIX );

        mainPanel.add( firstLine, JideBoxLayout.FIX );
        mainPanel.add( this.secondLine, JideBoxLayout.FIX );

        return mainPanel;
    }

    @Override
    public Optional<MeanType> getMeanType()
    {
        // An empty result means the scale option is active, or that no option is selected yet.
        return this.radioButtonMean.isSelected() ? Optional.of( (MeanType) this.meanTypeSelector.getSelectedItem() )
                                                 : Optional.empty();
    }

    @Override
    public Optional<Double> getScaleToValue()
    {
        // The spinner value is read through Number and widened, so 500 becomes 500.0.
        return this.radioButtonScale.isSelected() ? Optional.of( ( (Number) this.spinnerScale.getValue() ).doubleValue() )
                                                  : Optional.empty();
    }

    /**
     * Changes only whether the scale row's components are enabled; the radio selection is not
     * touched.
     */
    public void enableScaleTo( final boolean b )
    {
        ComponentUtil.enableComponentTree( this.secondLine, b );
    }

    @Override
    public void initialize( final AnalyteTypeDetails analyteTypeDetails, final NormalizationParameter parameter,
        final PreferenceNormalizationProperties properties )
    {
        super.initialize( analyteTypeDetails, parameter, properties );

        // For a saved parameter, its useScaling flag picks the option. doClick also fires the
        // button's action events, as a real click would.
        if( parameter.isPersisted() )
        {
            if( parameter.isUseScaling() )
            {
                radioButtonScale.setSelected( true );
                radioButtonScale.doClick();
            }
            else
            {
                radioButtonMean.setSelected( true );
                radioButtonMean.doClick();
                meanTypeSelector.setSelectedItem( parameter.getMeanType() );
            }
        }
        else
        {
            // For a new parameter with preferences, the mean option is chosen with the
            // preferences' default mean type. With no preferences, the mean type selected by
            // super.initialize stays.
            if( properties != null )
            {
                this.radioButtonMean.setSelected( true );
                this.radioButtonMean.doClick();
                this.meanTypeSelector.setSelectedItem( properties.getContentNormalizationMeanType() );
            }
        }
        // The spinner model holds Integers, so the stored value is rounded to a whole number here.
        // The reads go through Number.
        this.spinnerScale.setValue( (int) Math.round( parameter.getScalingAvgBrightness() ) );

        // Runs last on every path, so the final radio state always follows
        // parameter.isUseScaling(). For example, a new parameter with useScaling false keeps the
        // mean option selected, while true switches to the scale option.
        this.radioButtonMean.setSelected( !parameter.isUseScaling() );
        this.radioButtonScale.setSelected( parameter.isUseScaling() );
    }

    @Override
    public void updateModel()
    {
        // In mean mode the useScaling flag is cleared, so scaling is no longer applied.
        if( this.radioButtonMean.isSelected() )
        {
            this.parameter.setUseScaling( false );
            // The mean type is written only in mean mode, and the stored scale value is left as it
            // was.
            this.parameter.setMeanType( (MeanType) this.meanTypeSelector.getSelectedItem() );
        }
        else
        {
            // Reached when the scale button is selected or when neither button is. If neither is
            // selected, useScaling becomes false but the spinner value is still stored.
            this.parameter.setUseScaling( this.radioButtonScale.isSelected() );
            this.parameter.setScalingAvgBrightness( ( (Number) this.spinnerScale.getValue() ).doubleValue() );
        }
    }
}
