/*
 * Draws one violin per category on a shared numeric y axis. init clears old models, sets up the
 * axes from the category names of the first inner map and then, for each statistic, builds a
 * median point, two whisker lines and a closed density outline. A single static KernelDensity is
 * shared by all instances, so its results are read right after each compute call. Category i is
 * centered at i + 0.5.
 */
package com.lorrivik.ui.component.chart.statisticPlot;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.PointShape;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.NumericRange;
import com.lorrivik.ui.component.chart.statisticPlot.kernel.KernelDensity;
import com.lorrivik.ui.component.chart.statisticPlot.kernel.Kernels;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is used to draw a violin plot.
 *
 */
public class ViolinPlot extends NumericPlot {
	/**
	 * The largest density maps to a half-width of 1 / 2.5 = 0.4, so a violin at 0.5 spans 0.1 to
	 * 0.9 and never reaches its neighbours.
	 */
	private final double COEFFICIENT_WIDTH = 2.5;
	private static final float BANDWIDTH = 0.6f;
	private static final KernelDensity kernelDensity = new KernelDensity(Kernels.GAUSSIAN, BANDWIDTH);

	public ViolinPlot() {
		super();
		addMouseMotionListener(new ToolTipListener());
		// Empty categories and a zero range give the chart working axes before any data arrives.
		initializeAxis(new ArrayList<String>(), new NumericRange(0d, 0d), null);
	}

	/**
	 * Initialize data for {@link ViolinPlot} according to the input data.
	 * 
	 * @param inputData
	 *            Model Data
	 * @param range
	 * Range for axis.
	 * @param titleYAxis
	 *            Title for the Y axis.
	 * 
	 * @return {@link ViolinPlot}
	 */
	@Override
	public ViolinPlot init(Map<String, Map<String, StatisticData>> inputData, NumericRange range, String titleYAxis) {
		// Old models are removed first so that calling init again does not stack violins on top of
		// the previous ones.
		removeModels();
		// Category names come from the first inner map only; an empty outer map makes next() throw
		// NoSuchElementException.
		List<String> names = new ArrayList<>(inputData.values().iterator().next().keySet());
		mapGraphicsBorder = calculateBorderGraphics(inputData);
		initializeAxis(names, range, titleYAxis);
		initializationModels(inputData);
		applyChartStyle();
		update();
		return this;
	}

	/**
	 * Initialize models for drawing the {@link ViolinPlot}.
	 */
	private void initializationModels(Map<String, Map<String, StatisticData>> inputData) {
		// Every outer key draws its own set of violins at the same positions, so several groups
		// overlay one another on each category.
		for (String key : inputData.keySet()) {
			List<ViolinPlotDrawModel> drawModels = new ArrayList<>();
			List<String> names = new ArrayList<>(inputData.get(key).keySet());
			for (int i = 0; i < names.size(); i++) {
				ViolinPlotDrawModel drawModel = new ViolinPlotDrawModel();
				drawModels.add(drawModel);
				StatisticData violinData = inputData.get(key).get(names.get(i));
				// Three names give centers 0.5, 1.5 and 2.5.
				float position = i + 0.5f;
				initStatisticModel(violinData, position, drawModel);
				initializationDensityModel(violinData, position, drawModel);
			}
			addModels(drawModels);
		}
	}

	private void initializationDensityModel(StatisticData violinData, float position, ViolinPlotDrawModel drawModel) {
		// The densities and steps read below belong to this compute call, since the shared
		// instance is overwritten by the next one.
		kernelDensity.compute(violinData);
		DefaultChartModel densityModel = new DefaultChartModel();
		double max = kernelDensity.yRange();
		float densities[] = kernelDensity.getDensities();
		float steps[] = kernelDensity.getSteps();
		for (int j = 0; j < densities.length; j++) {
			// Width is relative to yRange, so with a yRange of 0.8 a density of 0.4 gives 0.4 /
			// (0.8 * 2.5) = 0.2 on each side of the center.
			double range = densities[j] / (max * COEFFICIENT_WIDTH);
			densityModel.addPoint(position - range, steps[j]);
		}
		// The right side is walked back down the steps so that the points form one continuous
		// outline.
		for (int j = densities.length - 1; j >= 0; j--) {
			double range = densities[j] / (max * COEFFICIENT_WIDTH);
			densityModel.addPoint(position + range, steps[j]);
		}
		// Repeating the first left point closes the outline.
		double range = densities[0] / (max * COEFFICIENT_WIDTH);
		densityModel.addPoint(position - range, steps[0]);
		drawModel.setDensities(densityModel);
	}

	/**
	 * Add all models to the Plot and specify style for each of them
	 */
	private void addModels(List<ViolinPlotDrawModel> drawModels) {
		// Each violin contributes four models in this order: median, lower whisker, upper whisker,
		// density outline.
		for (ViolinPlotDrawModel drawModel : drawModels) {
			addModel(drawModel.median, drawModel.medianStyle);
			addModel(drawModel.minAndLowerQuantile, drawModel.lineStyle);
			addModel(drawModel.maxAndUpperQuantile, drawModel.lineStyle);
			addModel(drawModel.densities, drawModel.densityStyle);
		}
	}

	private void initStatisticModel(StatisticData violinData, float position, ViolinPlotDrawModel drawModel) {
		DefaultChartModel model = new DefaultChartModel();
		// The median is a single point drawn as a red disc.
		model.addPoint(position, violinData.getMedian());
		drawModel.setMedian(model);
		model = new DefaultChartModel();
		// Each whisker is a two-point vertical line at the center, from the extreme to the
		// quartile.
		model.addPoint(position, violinData.getMin()).addPoint(position, violinData.getLowerQuantile());
		drawModel.setMinAndLowerQuantile(model);
		model = new DefaultChartModel();
		model.addPoint(position, violinData.getMax()).addPoint(position, violinData.getUpperQuantile());
		drawModel.setMaxAndUpperQuantile(model);
	}

	/**
	 * Groups the four models of one violin with their styles, which each instance creates afresh.
	 */
	private class ViolinPlotDrawModel {
		private static final int LINE_WIDTH = 3;
		private static final int SIZE_POINT = 7;
		private DefaultChartModel median;
		private DefaultChartModel minAndLowerQuantile;
		private DefaultChartModel maxAndUpperQuantile;
		private DefaultChartModel densities;
		private final ChartStyle medianStyle = new ChartStyle(Color.RED, PointShape.DISC);
		private final ChartStyle lineStyle = new ChartStyle(Color.BLUE, PointShape.HORIZONTAL_LINE).withLines();
		private final ChartStyle densityStyle = new ChartStyle(Color.BLACK).withLines();

		private ViolinPlotDrawModel() {
			medianStyle.setPointSize(SIZE_POINT);
			lineStyle.setLineWidth(LINE_WIDTH);
			densityStyle.setLineStroke(new BasicStroke());
		}

		private void setMedian(DefaultChartModel median) {
			this.median = median;
		}

		private void setMinAndLowerQuantile(DefaultChartModel minAndLowerQuantile) {
			this.minAndLowerQuantile = minAndLowerQuantile;
		}

		private void setMaxAndUpperQuantile(DefaultChartModel maxAndUpperQuantile) {
			this.maxAndUpperQuantile = maxAndUpperQuantile;
		}

		private void setDensities(DefaultChartModel densities) {
			this.densities = densities;
		}
	}

	/**
	 * Creates new {@link Chart} with given values and scales.
	 * 
	 * @param scalingFactor
	 *            Scaling factor.
	 * @return {@link Chart}.
	 */
	@Override
	public Chart createScaledChart(double scalingFactor) {
		// The new plot starts with empty axes, and applyCommonScaledStyles then adds this plot's
		// models, axes and fonts to it.
		ViolinPlot result = new ViolinPlot();
		applyCommonScaledStyles(result, scalingFactor);
		return result;
	}
}
