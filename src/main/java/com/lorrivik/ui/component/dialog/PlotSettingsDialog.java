/*
 * Settings dialog for common chart options, with a PlotPropertiesEditor bound to the given chart
 * as its content. The minimum size depends on the operating system. The Save action applies the
 * editor's values without a validity check, sets the result to OK_OPTION, then hides and disposes
 * the dialog.
 */
package com.lorrivik.ui.component.dialog;

import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.chart.statisticPlot.StyledChart;
import com.lorrivik.ui.component.panel.PlotPropertiesEditor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class PlotSettingsDialog extends SettingsDialog {

    public static final String TITLE = "Plot settings";
    private final PlotPropertiesEditor editor;

    public PlotSettingsDialog(Frame parent, Application application, StyledChart chart) {
        super(parent, application, TITLE);
        Dimension size;
        // The minimum height is 700 on Windows and 750 elsewhere; the width is 600 in both cases.
        if (SystemInfo.isWindowsOS()) {
            size = new Dimension(600, 700);
        } else {
            size = new Dimension(600, 750);
        }
        this.setMinimumSize(size);
        // Placement happens before the editor is created and added, so it uses the size the dialog
        // has at this point.
        this.setLocationRelativeTo(parent);
        // setChart is then called with the same chart the editor was constructed with.
        this.editor = new PlotPropertiesEditor(chart);
        // Adds 30 pixels of padding above and below the editor, and 20 on each side.
        editor.setBorder(BorderFactory.createEmptyBorder(30, 20, 30, 20));
        editor.setChart(chart);
    }

    public JComponent createContentPanel() {
        return editor;
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    protected String getDescription() {
        return "Specify common settings for the plot.";
    }

    /**
     * Applies without the validity check that the legend dialog performs, so whatever the editor
     * holds is written back.
     */
    private final AbstractAction saveAction = new AbstractAction("Save") {

        @Override
        public void actionPerformed(ActionEvent e) {
            editor.applyNewValues();
            setDialogResult(JOptionPane.OK_OPTION);
            setVisible(false);
            dispose();
        }
    };

    @Override
    public AbstractAction getSaveAction() {
        return saveAction;
    }
}
