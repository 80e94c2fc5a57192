/*
 * Builds an abstract dialog with a gene table on the left and a numeric statistic plot on the
 * right, and redraws the plot from whichever table rows are selected. Subclasses supply the plot
 * and turn raw values into StatisticData. A selection change calls updatePlot, which fetches
 * values from the model, grouped by the checked factors when "Show by condition" is on, and
 * computes a Y range and axis name before initialising the plot. In grouped mode a grid of factor
 * level labels is rebuilt under the plot and shifted to line up with the plot's origin. Saving and
 * printing lay out a scaled copy of the plot and labels in an off-screen JDialog so they have real
 * sizes before being drawn.
 */
package com.lorrivik.ui.analysis.dialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanteno.common.utils.datacube.DataCube;
import com.jidesoft.chart.Chart;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.range.NumericRange;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.analysis.LevelContainer;
import com.lorrivik.services.analysis.NumericPlotDataContainer;
import com.lorrivik.services.pipeline.algorithm.DataCubeAttribute;
import com.lorrivik.services.pipeline.algorithm.RowType;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.comparator.CodesetRecordComparator;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.IdenticalCheckBox;
import com.lorrivik.ui.component.chart.statisticPlot.ChartProperties;
import com.lorrivik.ui.component.chart.statisticPlot.NumericPlot;
import com.lorrivik.ui.component.chart.statisticPlot.SettingsContainer;
import com.lorrivik.ui.component.chart.statisticPlot.StatisticData;
import com.lorrivik.ui.component.chart.statisticPlot.StyledChart;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.table.TableFilter;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.CodesetRecordTableModel;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModel;
import com.lorrivik.ui.component.tableModel.IdenticalTableModel;
import com.lorrivik.ui.component.tableModel.ProbeTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Subclasses provide createPlot and calculateStatisticData; everything else about layout,
 * selection and export is handled here.
 */
public abstract class NumericDataDialog extends AnalysisDataDialog implements UIConstants {

	private NumericPlot plot;
	private WithRowNumberTable withRowNumberTable;
	/**
	 * Holds a ProbeTableModel or a CodesetRecordTableModel depending on the data cube's row type;
	 * both are cast to DataChangeSupportTableModel and IdenticalTableModel.
	 */
	private TableModel tableModel;
	/**
	 * Stays null unless the experiment type is NORMALIZED or RAW, so every read of it checks for
	 * null first.
	 */
	private JCheckBox groupsSelector;
	private FactorPanelContainer factorPanelContainer;
	private JPanel plotPanel;
	/**
	 * Assigned only in the PROBE and CODESET_RECORD branches of createSelectionTable.
	 */
	private JPanel filterPane;

	protected NumericDataDialog(StatisticDialogModel model) {
		super(model);
	}

	/**
	 * plot must already be set when this body runs, or the first plot call throws
	 * NullPointerException. Stored chart properties replace the defaults and the style is
	 * reapplied; the X title is then made visible whatever the stored settings said.
	 */
	protected NumericDataDialog(StatisticDialogModel model, final SettingsContainer settings) {
		super(model);
		if (settings != null && settings.getChartProperties() != null) {
			plot.setProperties(settings.getChartProperties());
			plot.applyChartStyle();
		}
		plot.getProperties().setVisibleXTitle(true);
	}

	@Override
	public JPanel createContentPanel() {
		// The plot is created first because createPlotPanel and the FactorPanelContainer both take
		// it.
		plot = createPlot();
		JPanel content = new JPanel();
		content.setBorder(new EmptyBorder(10, 10, 10, 10));
		content.setLayout(new JideBoxLayout(content, JideBoxLayout.Y_AXIS, 5));
		// The left component is built by createSelectedPanel, which also creates filterPane, so
		// this constructor call must run before filterPane is added below.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				createSelectedPanel(), createPlotSelectionFactorsPanel());
		splitPane.getLeftComponent().setPreferredSize(new Dimension(350, 400));
		splitPane.setBorder(null);
		content.add(filterPane, JideBoxLayout.FIX);
		content.add(splitPane, JideBoxLayout.VARY);

		// The condition grouping toggle is offered only for normalized and raw data.
		if (model.getExperimentType() == ExperimentDataKind.NORMALIZED
				|| model.getExperimentType() == ExperimentDataKind.RAW) {
			splitPane.setBorder(new EmptyBorder(0, 0, 10, 0));
			JPanel groupSelectionPanel = new JPanel();
			groupSelectionPanel.setBorder(
					BorderFactory.createCompoundBorder(ROUND_BORDER,
							BorderFactory.createEmptyBorder(8, 8, 8, 8)));
			groupSelectionPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
			groupSelectionPanel.setOpaque(true);
			groupSelectionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			groupsSelector = new JCheckBox("Show by condition");
			groupsSelector.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Grouped mode shows the factor rows, titles the X axis "Conditions" and hides
					// that title; ungrouped mode shows "Gene Names". updatePlot(true) then
					// recomputes both the range and the Y name.
					boolean selected = groupsSelector.isSelected();
					factorPanelContainer.setVisible(selected);
					plot.getProperties().setXTitle(selected ? "Conditions" : "Gene Names");
					plot.getProperties().setVisibleXTitle(!selected);
					updatePlot(true);
				}
			});
			groupsSelector.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
			groupSelectionPanel.add(groupsSelector);
			content.add(groupSelectionPanel, JideBoxLayout.FIX);
			// With exactly one factor named "Default" there is nothing to group by, so the toggle
			// is disabled; with any other factor count it stays enabled.
			if (model.getFactors().size() == 1) {
				groupsSelector.setEnabled(!model.getFactors().get(0).getFactorName().equals("Default"));
			}
		}
		return content;
	}

	protected JPanel createPlotSelectionFactorsPanel() {
		JPanel result = new JPanel(new BorderLayout());
		result.add(createPlotPanel(), BorderLayout.CENTER);
		return result;
	}

	private JPanel createPlotPanel() {
		JPanel result = new JPanel(new BorderLayout());
		plotPanel = new JPanel(new BorderLayout());
		plotPanel.add(plot, BorderLayout.CENTER);
		result.add(plotPanel, BorderLayout.CENTER);
		// Builds one checkbox per model factor; its mainPanel sits below the plot and is replaced
		// on each grouped update.
		factorPanelContainer = new FactorPanelContainer(plot, getModel().getFactors());
		result.add(factorPanelContainer.mainPanel, BorderLayout.SOUTH);
		return result;
	}

	protected abstract NumericPlot createPlot();

	private JPanel createSelectedPanel() {
		createSelectionTable();
		JPanel result = new JPanel(new BorderLayout());
		result.setBorder(new TitledBorder(ROUND_BORDER, "Gene"));
		result.add(withRowNumberTable, BorderLayout.CENTER);
		return result;
	}

	private void createSelectionTable() {
		DataCube dataCube = getModel().getDataCube();
		// The ROW_TYPE attribute of the data cube decides whether rows are probes or codeset
		// records.
		String key = dataCube.getAttributes().get(DataCubeAttribute.ROW_TYPE.toString()).toString();
		switch (RowType.getEnum(key)) {
			case PROBE:
				tableModel = new ProbeTableModel(getModel().getCodesets());
				withRowNumberTable = new WithRowNumberTable(getApplication(),
						(DataChangeSupportTableModel) tableModel);
				List<Probe> list = getModel().getFilteredProbes();
				((ProbeTableModel) tableModel).setData(list);
				((DataChangeSupportTableModel) tableModel).showAll();
				TableFilter filter = new TableFilter(getModel().getApplication(), tableModel,
						withRowNumberTable.getFilterableTableModel());
				filterPane = new JPanel(new BorderLayout());
				filterPane.add(filter, BorderLayout.CENTER);
				break;
			case CODESET_RECORD:
				List<CodesetRecord> codesetRecords = getModel().getFilteredCodesetRecords();
				// The comparator is built from the first record's codeset, so this branch needs at
				// least one filtered codeset record.
				CodesetRecordComparator comparator =
						CodesetRecordComparator.create(CodesetUtil.getAnalyteTypeDetailsList(codesetRecords.get(0).getCodeset()));
				Collections.sort(codesetRecords, comparator);
				// Percent-above-threshold values are filled in before the table model is created,
				// so the table sees them.
				CodesetRecordUtil.populateCodesetRecordsWithPercentSamplesAboveThreshold(codesetRecords, dataCube);
				tableModel = new CodesetRecordTableModel(getApplication(), codesetRecords, false,
						model.isRatioData());
				withRowNumberTable = new WithRowNumberTable(getApplication(),
						(DataChangeSupportTableModel) tableModel);
				((DataChangeSupportTableModel) tableModel).showAll();
				filter = new TableFilter(getModel().getApplication(), tableModel,
						withRowNumberTable.getFilterableTableModel());
				filterPane = new JPanel(new BorderLayout());
				filterPane.add(filter, BorderLayout.CENTER);
				break;
			default:
				break;
		}
		// The following steps run for both row types and use the table and filter pane just built.
		withRowNumberTable.setSelectColumn(false);
		TitledBorder titledBorder = new TitledBorder("Data Filtering");
		titledBorder.setTitleJustification(TitledBorder.LEFT);
		// Limits the filter pane's height to 100 pixels so the split pane below takes the
		// remaining space.
		filterPane.setMaximumSize(new Dimension(0, 100));
		filterPane.setBorder(
				BorderFactory.createCompoundBorder(titledBorder,
						BorderFactory.createEmptyBorder(6, 6, 6, 6))
		);
		SortableTable table = withRowNumberTable.getTable();
		table.setRowSelectionAllowed(true);
		// Adjusting events are skipped so a drag selection redraws once. refresh is true, so the
		// range is recomputed, but the Y title the user may have edited is kept.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					updatePlot(true, false);
				}
			}
		});

	}

	@Override
	public void updatePlot(boolean refresh) {
		// The one-flag form resets the Y axis name exactly when it resets the range.
		updatePlot(refresh, refresh);
	}

	/**
	 * Selected view rows are mapped to row IDs; more than 100 are cut to the first 100 after a
	 * warning, and an empty selection returns early, leaving the previous plot drawn. The data
	 * maps outer key to inner name to the raw float values that the subclass summarises.
	 */
	public void updatePlot(boolean refresh, boolean changeYName) {
		int[] selectedRows = withRowNumberTable.getActualSelectedRows();
		ArrayLongList selectedIDs = ((IdenticalTableModel) tableModel).getSelectedIDs(selectedRows);
		if (selectedIDs.size() > 100) {
			DialogUtil.showWarning(this, "Too many genes were selected",
					"Max count of selected genes is 100"
			);
			selectedIDs = new ArrayLongList(selectedIDs.subList(0, 100));
		}

		if (selectedIDs.isEmpty()) {
			return;
		}
		Map<String, Map<String, List<Float>>> data;
		Map<Long, List<LevelContainer>> factorMap = null;
		if (groupsSelector != null && groupsSelector.isSelected()) {
			// In grouped mode only the checked factors' IDs are passed, and the returned factor
			// map drives the label grid below the plot.
			NumericPlotDataContainer numericData =
					getModel().getNumericDataForGroup(selectedIDs, factorPanelContainer.getSelected());
			data = numericData.getValues();
			factorMap = numericData.getFactorsMap();
		} else {
			data = getModel().getNumericData(selectedIDs).getValues();
		}
		Map<String, Map<String, StatisticData>> statisticData = calculateStatisticData(data);
		ChartProperties properties = plot.getProperties();
		NumericRange range = getNumericRange(statisticData);
		// keep a user-resized Y range unless a refresh is requested
		if (properties != null && properties.isResized() && !refresh) {
			double yStart = properties.getYStart();
			double yEnd = properties.getYEnd();
			// A stored range is used only when its start is below its end; otherwise the computed
			// range stands.
			if (yStart < yEnd) {
				range = new NumericRange(properties.getYStart(), properties.getYEnd());
			}
		}
		String axisName = getAxisName(changeYName, properties);
		plot.setGroupSelection(groupsSelector != null && groupsSelector.isSelected());
		plot.init(statisticData, range, axisName);
		if (factorMap != null) {
			// The width passed for empty factor rows is the number of inner entries in the first
			// outer map entry, so data must hold at least one entry.
			factorPanelContainer.update(getModel().getLevelContainers(factorMap),
					data.values().iterator().next().size());
		}
	}

	/**
	 * The flag passed in is changeYName from updatePlot. When it is true the name comes from the
	 * chart for the model's scale and experiment type; otherwise the plot's current Y title is
	 * kept, falling back to the derived name when it is null or empty.
	 */
	private String getAxisName(boolean refresh, ChartProperties properties) {
		String axisName;
		if (refresh) {
			axisName = getChart().getAxisName(getModel().getScaleType(), getModel().getExperimentType());
		} else {
			axisName = properties.getYTitle();
		}
		if (axisName == null || axisName.length() == 0) {
			axisName = getChart().getAxisName(getModel().getScaleType(), getModel().getExperimentType());
		}
		return axisName;
	}

	/**
	 * Takes the overall min and max across every series; an empty series counts as 0, which pulls
	 * 0 into the range. Unequal bounds are stretched by 2.1. Equal bounds get half a unit each
	 * side, e.g. all values 3 give 2.5 to 3.5.
	 */
	private NumericRange getNumericRange(Map<String, Map<String, StatisticData>> statisticData) {
		float max = -Float.MAX_VALUE;
		float min = Float.MAX_VALUE;
		for (String key : statisticData.keySet()) {
			Map<String, StatisticData> innerMap = statisticData.get(key);
			for (String name : innerMap.keySet()) {
				StatisticData data = innerMap.get(name);
				float maxValue = data.getValues().isEmpty() ? 0 : Collections.max(data.getValues()).floatValue();
				float minValue = data.getValues().isEmpty() ? 0 : Collections.min(data.getValues()).floatValue();
				max = max < maxValue ? maxValue : max;
				min = min > minValue ? minValue : min;
			}
		}
		NumericRange range;
		if (min != max) {
			range = new NumericRange(min, max).stretch(2.1);
		} else {
			range = new NumericRange(min - .5, max + .5);
		}
		return range;
	}

	protected abstract Map<String, Map<String, StatisticData>> calculateStatisticData(
			Map<String, Map<String, List<Float>>> data);

	@Override
	public JComponent getComponentForSave(double scalingFactor) {
		NumericPlot result = (NumericPlot)plot.createScaledChart(scalingFactor);
		JPanel plotForSavePanel = new JPanel(new BorderLayout());
		plotForSavePanel.add(result, BorderLayout.CENTER);
		JPanel resultPanel = new JPanel(new BorderLayout());
		resultPanel.add(plotForSavePanel, BorderLayout.CENTER);
		JPanel mainPanel = factorPanelContainer.getScaledPanel(scalingFactor);
		resultPanel.add(mainPanel, BorderLayout.SOUTH);
		resultPanel.setSize(new Dimension((int) (plot.getWidth() * scalingFactor),
				(int) (plot.getHeight() * scalingFactor + mainPanel.getPreferredSize().getHeight())));

		int indent = result.calculatePixelPoint(new Point2D.Double(0,0)).x - factorPanelContainer.maxWidthScaledFirstColumn;
		if (indent > 0)
			mainPanel.setBorder(BorderFactory.createEmptyBorder(0, indent, 0, 0));
		else
			plotForSavePanel.setBorder(BorderFactory.createEmptyBorder(0, Math.abs(indent), 0, 0));
		// realize the layout off-screen so the panel gets its final size
		JDialog dialog = new JDialog();
		dialog.setSize(resultPanel.getSize());
		// The dialog is placed far off-screen so showing it briefly to realise the layout is not
		// seen.
		dialog.setLocation(-50000, -50000);
		dialog.setContentPane(resultPanel);
		dialog.setVisible(true);
		dialog.dispose();

		return resultPanel;

	}

	@Override
	protected void printComponent(Graphics graphics, PageFormat pageFormat, double scalingFactor) {
		// The border offsets the content by the page's imageable origin. Dividing by 90 over
		// screen DPI enlarges the layout dialog; at 120 DPI the scale is 0.75, so a 600-pixel-wide
		// panel is laid out at 800 pixels before printing.
		JComponent component = getComponentForSave(scalingFactor);
		component.setBackground(Color.WHITE);
		component.setBorder(new EmptyBorder((int)pageFormat.getImageableY(),(int)pageFormat.getImageableX(),0,0));
		JDialog dialog = new JDialog();
		double scale = 90.0 / Toolkit.getDefaultToolkit().getScreenResolution();
		dialog.setSize(new Dimension(((int) (component.getSize().getWidth() / scale)),(int) (component.getSize().getHeight() / scale)));
		dialog.setLocation(-50000, -50000);
		dialog.setContentPane(component);
		dialog.setVisible(true);
		dialog.dispose();
		component.print(graphics);
	}

	@Override
	public StyledChart getChart() {
		return plot;
	}

	@Override
	public JMenuItem getLegendMenu() {
		// This dialog offers no legend menu.
		return null;
	}

	@Override
	protected void saveSettings() {
		// The plot's chart properties are stored on the analysis as a Gson JSON string and saved
		// through analysisService.
		Gson gson = new GsonBuilder().create();
		Analysis analysis = getModel().getAnalysis();
		ChartProperties chartProperties = plot.getProperties();
		analysis.setPlotSettings(gson.toJson(chartProperties));
		analysisService.save(analysis);
	}


	@Override
	public Dimension getDimension() {
		return plot.getSize();
	}

	/**
	 * Row i of the level grid belongs to checkbox i, so level container lists must come in the
	 * same order as the factors and have no more rows than there are factors.
	 */
	private final class FactorPanelContainer {

		final List<IdenticalCheckBox> checkBoxes = new ArrayList<>();
		final JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel minorPanel = new JPanel();
		List<List<LevelContainer>> levelContainers;
		final NumericPlot plot;
		private int maxWidthFirstColumn;
		private int maxWidthScaledFirstColumn;

		FactorPanelContainer(final NumericPlot plot, List<Factor> factors) {
			for (final Factor factor : factors) {
				final IdenticalCheckBox checkBox = new IdenticalCheckBox(factor.getFactorName(), factor.getId());
				checkBox.addActionListener(new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// at least one factor must stay selected
						if (getSelected().size() != 0) {
							updatePlot(true);
						} else {
							// Unchecking the last factor is undone at once and no redraw happens.
							checkBox.setSelected(true);
						}
					}
				});
				checkBox.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
				// Text is placed left of the box so the box sits next to the level cells.
				checkBox.setHorizontalTextPosition(SwingConstants.LEFT);
				// Every factor starts checked, so the first grouped view includes all factors.
				checkBox.setSelected(true);
				checkBoxes.add(checkBox);
			}
			this.plot = plot;
			mainPanel.add(minorPanel, BorderLayout.CENTER);

		}

		/**
		 * Builds a scaled label copy of the grid for export, using plain labels in place of
		 * checkboxes and skipping null rows. Outside grouped mode it returns an empty panel and
		 * leaves maxWidthScaledFirstColumn unchanged. It reads levelContainers as last changed by
		 * createFactorsPanel, including the widest row already split.
		 */
		JPanel getScaledPanel(double scalingFactor) {
			JPanel result = new JPanel();
			if (groupsSelector != null && groupsSelector.isSelected()) {
				result.setLayout(new GridBagLayout());
				GridBagConstraints c = new GridBagConstraints();
				maxWidthScaledFirstColumn = -1;
				for (int indexRow = 0; indexRow < levelContainers.size(); indexRow++) {
					if (levelContainers.get(indexRow)!=null) {
						c.gridx = 0;
						c.gridy = indexRow;
						c.gridwidth = 1;
						c.weightx = 0;
						c.anchor = GridBagConstraints.LINE_END;
						c.fill = GridBagConstraints.NONE;
						JLabel label = createLabel(checkBoxes.get(indexRow).getText(), scalingFactor);
						label.setBorder(BorderFactory.createEmptyBorder());
						result.add(label, c);
						int width = (int) label.getPreferredSize().getWidth();
						if (width > maxWidthScaledFirstColumn)
							maxWidthScaledFirstColumn = width;
						int indexColumn = 1;
						c.weightx = 1;
						c.fill = GridBagConstraints.HORIZONTAL;
						for (LevelContainer levelContainer : levelContainers.get(indexRow)) {
							c.gridy = indexRow;
							c.gridx = indexColumn;
							c.gridwidth = levelContainer.getLabelSize();
							result.add(createLabel(levelContainer.getLevelName(), scalingFactor), c);
							indexColumn += levelContainer.getLabelSize();
						}
					}
				}
				return result;
			}
			return result;
		}

		void setVisible(boolean aFlag) {
			mainPanel.setVisible(aFlag);
		}

		/**
		 * createFactorsPanel runs before setBorder because it updates maxWidthFirstColumn, which
		 * setBorder uses to compute the indent.
		 */
		void update(List<List<LevelContainer>> levelContainers, int length) {
			this.levelContainers = levelContainers;
			JPanel content = createFactorsPanel(levelContainers, length);
			mainPanel.remove(minorPanel);
			minorPanel = new JPanel(new BorderLayout());
			setBorder(plot);
			minorPanel.add(content, BorderLayout.SOUTH);
			mainPanel.add(minorPanel, BorderLayout.CENTER);

		}

		/**
		 * Finds the row with the most levels, taking the first on a tie, and splits it into
		 * width-one cells so every column gets its own grid cell. For example, levels A spanning 2
		 * and B spanning 1 become A, A, B. That split is written back into the caller's list.
		 * Column 0 holds the checkbox; level labels start at column 1, and a null row gets one
		 * blank label spanning length columns.
		 */
		private JPanel createFactorsPanel(List<List<LevelContainer>> levelContainers, int length) {
			JPanel result = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			int max = -1;
			int maxIndex = 0;
			for (int indexRow = 0; indexRow < levelContainers.size(); indexRow++) {
				if (levelContainers.get(indexRow)!=null) {
					if (levelContainers.get(indexRow).size() > max) {
						max = levelContainers.get(indexRow).size();
						maxIndex = indexRow;
					}
				}
			}
			// split the row with the most levels into single-width cells
			List<LevelContainer> newList = new ArrayList<>();
			for (LevelContainer levelContainer : levelContainers.get(maxIndex)) {
				for (int i=0;i<levelContainer.getLabelSize();i++)
					newList.add(new LevelContainer(levelContainer.getLevelName(),1));
			}
			levelContainers.set(maxIndex,newList);
			for (int indexRow = 0; indexRow < levelContainers.size(); indexRow++) {
				c.gridx = 0;
				c.gridy = indexRow;
				c.gridwidth = 1;
				c.weightx = 0;
				c.anchor = GridBagConstraints.LINE_END;
				c.fill = GridBagConstraints.NONE;
				result.add(checkBoxes.get(indexRow), c);
				int width = (int) checkBoxes.get(indexRow).getPreferredSize().getWidth();
				// maxWidthFirstColumn only grows and is never reset, so it tracks the widest
				// checkbox seen on any update.
				if (width > maxWidthFirstColumn)
					maxWidthFirstColumn = width;
				int indexColumn = 1;
				c.weightx = 1;
				c.fill = GridBagConstraints.HORIZONTAL;
				if (levelContainers.get(indexRow) != null) {
					for (LevelContainer levelContainer : levelContainers.get(indexRow)) {
						c.gridy = indexRow;
						c.gridx = indexColumn;
						c.gridwidth = levelContainer.getLabelSize();
						result.add(createLabel(levelContainer.getLevelName(), 1), c);
						indexColumn += levelContainer.getLabelSize();
					}
				} else {
					c.gridy = indexRow;
					c.gridx = indexColumn;
					c.gridwidth = length;
					result.add(createLabel(" ", 1), c);
				}

			}
			return result;
		}

		/**
		 * The font size is multiplied by the factor and truncated to an int, so 12 at 1.5 becomes
		 * 18; a factor of 1 keeps the on-screen size.
		 */
		private JLabel createLabel(String levelName, double scalingFactor) {
			JLabel result = new JLabel(levelName, JLabel.CENTER);
			result.setBorder(new LineBorder(Color.BLACK));
			result.setFont(new Font(result.getFont().getName(), result.getFont().getStyle(),
					(int) (result.getFont().getSize() * scalingFactor)));
			return result;
		}

		/**
		 * The indent is the plot origin's pixel x minus the widest checkbox. With the origin at 80
		 * and a 60-pixel checkbox the labels move right 20; with a 100-pixel checkbox the plot
		 * moves right 20 instead.
		 */
		private void setBorder(Chart plot) {
			// align the factor labels with the plot's origin
			int indent = plot.calculatePixelPoint(new Point(0, 0)).x - maxWidthFirstColumn;
			if (indent > 0) {
				mainPanel.setBorder(BorderFactory.createEmptyBorder(0, indent, 0, 0));
				plotPanel.setBorder(BorderFactory.createEmptyBorder());
			} else {
				plotPanel.setBorder(BorderFactory.createEmptyBorder(0, Math.abs(indent), 0, 0));
				mainPanel.setBorder(BorderFactory.createEmptyBorder());
			}
		}

		/**
		 * Returns the IDs of the checked factors in checkbox order; the click handler treats an
		 * empty result as not allowed.
		 */
		private List<Long> getSelected() {
			List<Long> result = new ArrayLongList();
			for (IdenticalCheckBox checkBox : checkBoxes) {
				if (checkBox.isSelected()) {
					result.add(checkBox.getId());
				}
			}
			return result;
		}

	}
}
