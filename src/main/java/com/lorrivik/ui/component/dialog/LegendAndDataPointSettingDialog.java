/*
 * Settings dialog that edits a scatter plot's legend and data point properties through a
 * LegendAndPointPropertiesEditor. The constructor loads the legend and the plot's point settings
 * into the editor, first creating default plot properties if none exist. The editor serves as the
 * content panel, and the Save action validates it, writes both groups of values back and closes
 * the dialog with OK_OPTION.
 */
package com.lorrivik.ui.component.dialog;

import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.chart.statisticPlot.ChartProperties;
import com.lorrivik.ui.component.chart.statisticPlot.StyledLegend;
import com.lorrivik.ui.component.chart.statisticPlot.scatterplot.ScatterPlot;
import com.lorrivik.ui.component.panel.LegendAndPointPropertiesEditor;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class LegendAndDataPointSettingDialog extends SettingsDialog {

    private final LegendAndPointPropertiesEditor editor;

    public static final String TITLE = "Legend and data point settings";

    public LegendAndDataPointSettingDialog(Frame parent, Application application, ScatterPlot plot, StyledLegend legend) {
        super(parent, application, TITLE);
        editor = new LegendAndPointPropertiesEditor();
        editor.setLegend(legend);
        ChartProperties properties = plot.getProperties();
        // getProperties() is called again below, so null properties are first replaced with
        // defaults; the local variable is used only for this check.
        if (properties == null) {
            plot.createDefaultProperties();
        }
        editor.setScatterPlotProperties(plot.getMapPointProperties(), plot.getProperties().getLineLabelType());
        // Packing after the editor is filled sizes the dialog to its content.
        pack();
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    protected String getDescription() {
        return "Specify legend and data point settings for the plot.";
    }

    /**
     * If validation fails, nothing is applied and the dialog stays open. Otherwise legend values
     * are applied, then point values; the result is set to OK_OPTION, and the dialog is hidden and
     * disposed.
     */
    private final AbstractAction saveAction = new AbstractAction("Save") {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (pageValid()) {
                editor.applyNewValues();
                editor.applyNewPointValues();
                setDialogResult(JOptionPane.OK_OPTION);
                setVisible(false);
                dispose();
            }
        }
    };

    private boolean pageValid() {
        return editor.isPageValid();
    }

    @Override
    public AbstractAction getSaveAction() {
        return saveAction;
    }

    /**
     * Returns the editor built in the constructor as the dialog's body.
     */
    public JComponent createContentPanel() {
        return editor;
    }
}
