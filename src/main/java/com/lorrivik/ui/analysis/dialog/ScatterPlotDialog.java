/*
 * Shows a scatter plot of a data cube's lines in a dialog. A left-hand container chooses which
 * lines and groups appear, a combo box chooses the sample drawn on the X axis, and a legend can
 * sit beside, above or below the chart, or float over it. Combo box changes and restored settings
 * both end in updatePlot, which re-initialises the plot from StatisticDialogModel data, relabels
 * the side list and combo box, and rebuilds the legend. The fields plot, plotPanel,
 * sampleContainer and legendProvider are shared by every step. The content panel must therefore be
 * built before the button panel, and before updatePlot can run. Chart, legend and point settings
 * are stored as JSON on the Analysis entity.
 */
package com.lorrivik.ui.analysis.dialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jidesoft.chart.Chart;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.scatterplot.DictionaryItem;
import com.lorrivik.model.scatterplot.GroupType;
import com.lorrivik.model.scatterplot.LineLabelType;
import com.lorrivik.model.scatterplot.ScatterPlotData;
import com.lorrivik.ui.action.ConfigureLegendAction;
import com.lorrivik.ui.component.chart.LegendPosition;
import com.lorrivik.ui.component.chart.MovingLegend;
import com.lorrivik.ui.component.chart.statisticPlot.ChartProperties;
import com.lorrivik.ui.component.chart.statisticPlot.LegendProperties;
import com.lorrivik.ui.component.chart.statisticPlot.LegendProvider;
import com.lorrivik.ui.component.chart.statisticPlot.PointProperties;
import com.lorrivik.ui.component.chart.statisticPlot.PointPropertiesWrapper;
import com.lorrivik.ui.component.chart.statisticPlot.SettingsContainer;
import com.lorrivik.ui.component.chart.statisticPlot.StyledChart;
import com.lorrivik.ui.component.chart.statisticPlot.StyledLegend;
import com.lorrivik.ui.component.chart.statisticPlot.scatterplot.LeftHandScatterPlotContainer;
import com.lorrivik.ui.component.chart.statisticPlot.scatterplot.ScatterPlot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

public class ScatterPlotDialog extends AnalysisDataDialog {

    private ScatterPlot plot;
    private LegendProvider legendProvider;
    /**
     * Non-null only while a visible legend floats over the plot in the ON_CHART position;
     * setLegend removes and clears it before placing any legend.
     */
    private MovingLegend wrapperLegendOnChart;
    private JPanel plotPanel;
    private JComboBox<DictionaryItem> comboBoxSampleXAxis;
    /**
     * Supplies the lines, groups and group type that every updatePlot call draws.
     */
    private LeftHandScatterPlotContainer sampleContainer;

    /**
     * The body dereferences plot, sampleContainer and legendProvider, which are assigned only in
     * createContentPanel and createPlotPanel, so those must already have run by the time
     * super(model) returns. Each of the three setting groups is optional and applied on its own; a
     * null settings container leaves the freshly built plot unchanged.
     */
    public ScatterPlotDialog(StatisticDialogModel model, SettingsContainer settings) {
        super(model);
        if (settings != null) {
            boolean applySettings = false;
            ChartProperties chartProperties = settings.getChartProperties();
            if (chartProperties != null) {
                plot.setProperties(chartProperties);
                sampleContainer.setGroupType(chartProperties.getGroupType());
                applySettings = true;
            }
            if (settings.getLegendProperties() != null) {
                legendProvider.getLegend().setProperties(settings.getLegendProperties());
                applySettings = true;
            }
            if (settings.getPointProperties() != null) {
                plot.setMapPointProperties(settings.getPointProperties());
                applySettings = true;
            }
            // The plot is restyled and redrawn only if at least one setting group was applied.
            // refresh is false so the Y title restored with the chart properties is kept, rather
            // than recomputed from scale and experiment type.
            if (applySettings) {
                plot.applyChartStyle();
                updatePlot(false);
            }
        }
    }

    @Override
    public JPanel createContentPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        // createPlotPanel runs first because it assigns plot and legendProvider, which updatePlot
        // below needs along with sampleContainer and plotPanel.
        plotPanel = createPlotPanel();
        sampleContainer = new LeftHandScatterPlotContainer(this, getModel().getItems());
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sampleContainer, plotPanel);
        splitPane.getLeftComponent().setPreferredSize(new Dimension(200, 400));
        splitPane.setBorder(null);
        contentPanel.add(splitPane, BorderLayout.CENTER);
        // With refresh true, the first Y axis title is derived from the model's scale type and
        // experiment type.
        updatePlot(true);
        return contentPanel;
    }

    private JPanel createPlotPanel() {
        // getItems lazily builds one item per data cube id. getScatterPlotData then replaces the
        // model's item list with the sorted lines of the returned data.
        List<DictionaryItem> linesToShow = model.getItems();
        plot = new ScatterPlot(model.getDataCube(), model.getAnalysis().getExperiment(), model.getScatterPlotData(linesToShow));
        customizeLegendProvider();
        JPanel plotPanel = new JPanel(new BorderLayout());
        plotPanel.add(plot, BorderLayout.CENTER);
        return plotPanel;
    }

    private void customizeLegendProvider() {
        StyledLegend legend = new StyledLegend(plot);
        legend.setBackground(Color.WHITE);
        JLabel titleLabel = new JLabel("Legend");
        Font font = legend.getFont();
        titleLabel.setFont(new Font(font.getFontName(), Font.BOLD, font.getSize()));
        legend.setTitleLabel(titleLabel);
        legendProvider = new LegendProvider(legend);
    }

    @Override
    public JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(createComboBox(), BorderLayout.WEST);

        JButton cancelButton = new JButton();
        cancelButton.setName("Close");
        buttonPanel.add(cancelButton, BorderLayout.EAST);
        cancelButton.setAction(new AbstractAction("Close") {
            @Override
            public void actionPerformed(ActionEvent e) {
                ScatterPlotDialog.this.setVisible(false);
                ScatterPlotDialog.this.dispose();
            }
        });
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        return buttonPanel;
    }

    private Component createComboBox() {
        JPanel result = new JPanel();
        result.setLayout(new JideBoxLayout(result, JideBoxLayout.X_AXIS, 5));
        List<DictionaryItem> items = getModel().getItems();
        comboBoxSampleXAxis = new JComboBox<>(new Vector<>(items));
        // Reads the current X axis label from plot, so createButtonPanel depends on
        // createContentPanel having run first.
        String label = plot.getXAxis().getLabel().getLabel();
        // Preselects the item whose name equals the axis label. If several match, the last one
        // wins; if none match, the combo keeps the selection it was created with.
        for (DictionaryItem item : items) {
            if (item.getName().equals(label)) {
                comboBoxSampleXAxis.setSelectedItem(item);
            }
        }
        result.add(new JLabel("Sample for X axis:"), JideBoxLayout.FIX);
        result.add(comboBoxSampleXAxis, JideBoxLayout.FIX);
        comboBoxSampleXAxis.addActionListener(new ActionListener() {
            // Cached when the listener is created, after the preselection above, so an event does
            // work only when a different sample is picked.
            private DictionaryItem selectedItem = (DictionaryItem) comboBoxSampleXAxis.getSelectedItem();

            @Override
            public void actionPerformed(ActionEvent e) {
                DictionaryItem selectedItem = (DictionaryItem) comboBoxSampleXAxis.getSelectedItem();
                // Re-selecting the same item does not re-run updatePlot, for instance when
                // updateComboBoxSampleXAxis restores the selection after swapping models. On a
                // real change, the sample id is stored on the analysis, the X title follows the
                // item name, and the plot is refreshed with a recomputed Y title.
                if (!selectedItem.equals(this.selectedItem)) {
                    this.selectedItem = selectedItem;
                    getModel().setIdSampleXAxis(selectedItem.getId());
                    plot.getProperties().setXTitle(selectedItem.getName());
                    updatePlot(true);
                }
            }
        });
        return result;
    }

    /**
     * Relabels the existing combo items in place to the given label type. A point's custom name is
     * copied only when that point's own label type matches. The method then installs a new model
     * with the same items and reselects the previous one. It does nothing if updatePlot runs
     * before createButtonPanel has built the combo box.
     */
    public void updateComboBoxSampleXAxis(LineLabelType lineLabelType, Map<DictionaryItem, PointProperties> pointPropertiesMap) {
        if (comboBoxSampleXAxis != null) {
            DictionaryItem selectedItem = (DictionaryItem) comboBoxSampleXAxis.getSelectedItem();
            DefaultComboBoxModel<DictionaryItem> model = new DefaultComboBoxModel<>();
            for (int i = 0; i < comboBoxSampleXAxis.getItemCount(); i++) {
                DictionaryItem xAxisItem = comboBoxSampleXAxis.getItemAt(i);
                PointProperties pointProperties = pointPropertiesMap.get(xAxisItem);
                xAxisItem.setLineLabelType(lineLabelType);
                if (pointProperties != null && lineLabelType == pointProperties.getLineLabelType()) {
                    xAxisItem.setName(pointProperties.getName());
                }
                model.addElement(xAxisItem);
            }
            // The new model selects the first element added to it, so the previous selection is
            // put back explicitly.
            comboBoxSampleXAxis.setModel(model);
            comboBoxSampleXAxis.setSelectedItem(selectedItem);
        }
    }

    /**
     * Places the legend according to position. The only handle on a previous floating legend is
     * wrapperLegendOnChart, so it is removed and cleared first; otherwise a stale overlay would
     * stay on the plot.
     */
    private void setLegend(StyledLegend legend, LegendPosition position) {
        if (wrapperLegendOnChart != null) {
            wrapperLegendOnChart.remove();
            wrapperLegendOnChart = null;
        }
        switch (position) {
            case ON_CHART:
                // A floating legend lives in a MovingLegend over the plot, not in the panel. A
                // hidden legend gets no wrapper, so nothing is shown.
                plotPanel.remove(legend);
                if (legend.isVisible()) {
                    legend.setColumns(1);
                    legend.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK, 1), BorderFactory.createEmptyBorder(10, 5, 15, 5)));
                    wrapperLegendOnChart = new MovingLegend(plot, legend);
                }
                break;
            case LEFT:
                // The LEFT and RIGHT positions stack entries in one column, while TOP and BOTTOM
                // spread them over four columns.
                legend.setColumns(1);
                legend.setBorder(new EmptyBorder(0, 0, 0, 0));
                plotPanel.add(legend, BorderLayout.WEST);
                break;
            case RIGHT:
                legend.setColumns(1);
                legend.setBorder(new EmptyBorder(0, 0, 0, 0));
                plotPanel.add(legend, BorderLayout.EAST);
                break;
            case TOP:
                legend.setColumns(4);
                legend.setBorder(new EmptyBorder(0, 0, 0, 0));
                plotPanel.add(legend, BorderLayout.NORTH);
                break;
            case BOTTOM:
                legend.setColumns(4);
                legend.setBorder(new EmptyBorder(0, 0, 0, 0));
                plotPanel.add(legend, BorderLayout.SOUTH);
                break;
        }
    }

    @Override
    public String getTitleText() {
        return "Scatter Plots";
    }

    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Rebuilds the plot from the lines, groups and group type currently chosen in sampleContainer.
     * With refresh true, the Y title is recomputed from the model's scale and experiment type;
     * otherwise the title already on the chart is kept.
     */
    @Override
    public void updatePlot(boolean refresh) {
        ScatterPlotData data = getModel().getScatterPlotData(sampleContainer.getLinesToShow());
        String titleAxis;
        if (refresh) {
            titleAxis = getChart().getAxisName(getModel().getScaleType(), getModel().getExperimentType());
        } else {
            titleAxis = getChart().getProperties().getYTitle();
        }

        GroupType groupType = sampleContainer.getGroupType();
        plot.init(getModel().getDataCube(), data, sampleContainer.getLinesToShow(), sampleContainer.getGroupsToShow(), groupType, titleAxis);

        ChartProperties properties = plot.getProperties();
        LineLabelType lineLabelType;
        // Falls back to RCC_FILE_NAME when the chart has no properties or no label type, so the
        // side list and combo box always receive a non-null label type.
        if (properties != null && properties.getLineLabelType() != null) {
            lineLabelType = properties.getLineLabelType();
        } else {
            lineLabelType = LineLabelType.RCC_FILE_NAME;
        }
        Map<DictionaryItem, PointProperties> mapPointProperties = plot.getMapPointProperties();
        sampleContainer.updateLinesToShowCheckBoxList(lineLabelType, mapPointProperties);
        updateComboBoxSampleXAxis(lineLabelType, mapPointProperties);

        // The old legend is taken out of the panel, and a new one is built from the re-initialised
        // plot and placed at the position it reports. It is then indented and stored back in
        // legendProvider, which the legend menu, saving and printing all read.
        StyledLegend legend = legendProvider.getLegend();
        plotPanel.remove(legend);
        legend = legend.createNewLegend(plot);
        setLegend(legend, legend.getPosition());
        updateIndent(legend, 1);
        legendProvider.setLegend(legend);
    }

    /**
     * Pads each legend row so its label lines up with a marker drawn at the point's configured
     * size plus the integer part of scalingFactor. The first child of the legend is skipped, and
     * every other child must hold the marker shape first and its JLabel second. A row is matched
     * to its point by comparing the label text with item names; the first match wins, and rows
     * without matching properties are left untouched.
     */
    private void updateIndent(StyledLegend legend, double scalingFactor) {
        Map<DictionaryItem, PointProperties> mapPointProperties = plot.getMapPointProperties();
        for (int i = 1; i < legend.getComponentCount(); i++) {
            JComponent comp = (JComponent) legend.getComponent(i);
            Component[] components = comp.getComponents();
            JComponent shape = (JComponent) components[0];
            JLabel label = (JLabel) components[1];
            String name = label.getText();
            DictionaryItem item = null;
            for (DictionaryItem dictionaryItem : mapPointProperties.keySet()) {
                if (dictionaryItem.getName().equals(name)) {
                    item = dictionaryItem;
                    break;
                }
            }
            PointProperties properties = mapPointProperties.get(item);
            if (properties != null) {
                // Example: point size 8 at scalingFactor 1 gives size 9. With a 6 by 6 marker,
                // height 3 becomes 1 pixel above and 1 below by integer division, and width 3
                // becomes the label's left inset. At scalingFactor 2 the size is 10, so width is
                // 4, plus 10, for an inset of 14.
                int size = properties.getSize() + (int) scalingFactor;
                int height = size - shape.getPreferredSize().height;
                int width = size - shape.getPreferredSize().width;
                if (height > 0) {
                    comp.setBorder(new EmptyBorder(height / 2, 0, height / 2, 0));
                }
                // Only at a scale other than 1 is a negative gap clamped to zero and 5 pixels per
                // unit of scale added. At scale 1, a marker wider than the point leaves the label
                // with no inset.
                if (scalingFactor != 1) {
                    if (width < 0) {
                        width = 0;
                    }
                    width += 5 * scalingFactor;
                }
                if (width > 0) {
                    label.setBorder(new EmptyBorder(0, width, 0, 0));
                    label.setSize(new Dimension(label.getPreferredSize().width + width, label.getPreferredSize().height));
                }
            }
        }
        // Sizing the legend to its new preferred size lets the added insets take effect before it
        // repaints.
        legend.setSize(legend.getPreferredSize());
        legend.repaint();
    }

    public JComboBox<DictionaryItem> getComboBoxSampleXAxis() {
        return comboBoxSampleXAxis;
    }

    /**
     * Builds an export copy: a chart scaled by scalingFactor, with a separately scaled legend
     * attached as a drawable. Every legend row after the first gets fixed padding. Label and shape
     * heights are set to the shape's preferred height times the factor; for example, a 6-pixel
     * shape at factor 2 gives 12-pixel rows.
     */
    @Override
    public JComponent getComponentForSave(double scalingFactor) {
        Chart result = plot.createScaledChart(scalingFactor);
        StyledLegend legend = legendProvider.getLegend().createNewScaledLegend(result, scalingFactor);
        result.addDrawable(legend);
        for (int i = 1; i < legend.getComponentCount(); i++) {
            JComponent comp = (JComponent) legend.getComponent(i);
            Component[] components = comp.getComponents();
            Component shape = components[0];
            JLabel label = (JLabel) components[1];
            comp.setBorder(new EmptyBorder(20, 0, 20, 0));
            label.setBorder(new EmptyBorder(-10, 20, 0, 10));
            int height = (int) (shape.getPreferredSize().height * scalingFactor);
            label.setSize(new Dimension(label.getPreferredSize().width + 100, height));
            shape.setSize(new Dimension(shape.getPreferredSize().width + 20, height));
        }

        legend.setSize(legend.getPreferredSize());
        return result;
    }

    /**
     * Prints the scaled chart, shifted to the page's imageable origin through an empty border.
     * When the on-screen legend is visible, it then draws a fresh legend directly below the chart
     * at the imageable left edge, indented for the same scaling factor.
     */
    @Override
    protected void printComponent(Graphics graphics, PageFormat pageFormat, double scalingFactor) {
        Chart chart = (Chart) getComponentForSave(scalingFactor);
        chart.setBackground(Color.WHITE);
        chart.setBorder(new EmptyBorder((int) pageFormat.getImageableY(), (int) pageFormat.getImageableX(), 0, 0));
        // Drops the legend that getComponentForSave attached, since printing draws the legend
        // below the chart rather than over it.
        chart.removeDrawables();
        chart.print(graphics);
        if (legendProvider.getLegend().isVisible()) {
            StyledLegend legend = legendProvider.getLegend().createNewLegend(plot);
            legend.setSize(legend.getPreferredSize());
            legend.setLocation((int) pageFormat.getImageableX(), chart.getHeight());
            updateIndent(legend, scalingFactor);
            legend.draw(graphics);
        }
    }

    @Override
    public StyledChart getChart() {
        return plot;
    }

    @Override
    public JMenuItem getLegendMenu() {
        JMenuItem legendMenu = new JMenuItem("Legend and data point setting");
        legendMenu.addActionListener(new ConfigureLegendAction(getApplication(), this, plot, legendProvider));
        return legendMenu;
    }

    /**
     * Serialises the chart, legend and point settings to JSON on the analysis, then saves the
     * analysis. The group type selected in the plot is copied into the chart properties first;
     * otherwise the stored JSON would carry the previous group type.
     */
    @Override
    protected void saveSettings() {
        Gson gson = new GsonBuilder().create();
        Analysis analysis = getModel().getAnalysis();
        ChartProperties chartProperties = plot.getProperties();
        chartProperties.setGroupType(plot.getSelectedGroupType());
        LegendProperties legendProperties = legendProvider.getLegend().getProperties();
        Map<DictionaryItem, PointProperties> pointProperties = plot.getMapPointProperties();
        analysis.setPlotSettings(gson.toJson(chartProperties));
        analysis.setLegendSettings(gson.toJson(legendProperties));
        analysis.setPointSettings(gson.toJson(new PointPropertiesWrapper(pointProperties)));
        analysisService.save(analysis);
    }

    @Override
    public Dimension getDimension() {
        // Reports the current on-screen size of the plot, not of the whole dialog.
        return plot.getSize();
    }
}
