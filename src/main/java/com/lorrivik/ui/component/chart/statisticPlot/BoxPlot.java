/*
 * Draws box plots from StatisticData. init reads the category names, builds the tooltip hit areas
 * and sets up the axes. It then turns each statistic into seven chart models: median, box outline,
 * whisker caps, dashed whisker stems and outlier points, each with its own style. A box for
 * category index i sits at x = i + 0.5, so the first is centred at 0.5, the second at 1.5 and so
 * on. A mouse-motion listener from the superclass shows the category name while the cursor is over
 * a box area.
 */
package com.lorrivik.ui.component.chart.statisticPlot;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.jidesoft.chart.Chart;
import com.jidesoft.chart.PointShape;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.NumericRange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoxPlot extends NumericPlot {
	/**
	 * Half-widths in x units: the box spans index ± 0.3 and the whisker caps span index ± 0.15.
	 * For the box at 0.5 that is 0.2 to 0.8 and 0.35 to 0.65.
	 */
	private static final float BOX_LENGTH_HALF = 0.3f;
	private static final float LINE_LENGTH_HALF = 0.15f;

	/**
	 * Starts with an empty category axis and a zero y range, so axes exist before init supplies
	 * data.
	 */
	public BoxPlot() {
		addMouseMotionListener(new ToolTipListener());
		initializeAxis(new ArrayList<String>(), new NumericRange(0, 0), null);
	}

	/**
	 * Builds the draw models for one box centred at index. The anonymous Function is applied at
	 * once to the passed statistic, so its parameter is the same object as the outer one.
	 */
	private BoxPlotDrawModel statisticDataTransformer(final float index, final StatisticData statisticData) {
		final float offsetRight = index + BOX_LENGTH_HALF;
		final float offsetLeft = index - BOX_LENGTH_HALF;
		final float offsetLineLeft = index - LINE_LENGTH_HALF;
		final float offsetLineRight = index + LINE_LENGTH_HALF;

		return new Function<StatisticData, BoxPlotDrawModel>() {
			@Override
			public BoxPlotDrawModel apply(StatisticData statisticData) {
				BoxPlotDrawModel drawModel = new BoxPlotDrawModel();

				// add Median data
				drawModel.median.addPoint(offsetRight, statisticData.getMedian()).addPoint(offsetLeft,
						statisticData.getMedian());

				// add box data
				Float lowerQuantile = statisticData.getLowerQuantile();
				Float upperQuantile = statisticData.getUpperQuantile();

				// Five points trace the rectangle from right-lower through left-lower, left-upper
				// and right-upper. The last point repeats the first to close the outline.
				drawModel.box.addPoint(offsetRight, lowerQuantile)
						.addPoint(offsetLeft, lowerQuantile)
						.addPoint(offsetLeft, upperQuantile)
						.addPoint(offsetRight, upperQuantile)
						.addPoint(offsetRight, lowerQuantile);

				// add Max value
				Float max = statisticData.getMax();
				drawModel.max.addPoint(offsetLineRight, max).addPoint(offsetLineLeft, max);

				// add Min value
				Float min = statisticData.getMin();
				drawModel.min.addPoint(offsetLineRight, min).addPoint(offsetLineLeft, min);

				// add minBox value
				drawModel.minBox.addPoint(index, min).addPoint(index, lowerQuantile);
                
                // add maxBox value
				drawModel.maxBox.addPoint(index, max).addPoint(index, upperQuantile);

				// add Anomaly values
				for (Float anomalyValue : statisticData.getAnomalyValues()) {
					// Outliers are drawn as dots stacked on the box's centre line.
					drawModel.anomalyValues.addPoint(index, anomalyValue);
				}

				return drawModel;
			}
		}.apply(statisticData);
	}

	@Override
	public BoxPlot init(Map<String, Map<String, StatisticData>> inputData, NumericRange range, String titleXAxis) {
		// Category names and their order come from the first inner map. An empty inputData makes
		// next() throw, and every inner map must hold each of these names or the transform
		// receives null.
		List<String> names = ImmutableList
				.copyOf(inputData.values().iterator().next().keySet());
		// Border areas are computed here and read the group-selection flag, so setGroupSelection
		// must be called before init for it to take effect.
		mapGraphicsBorder = calculateBorderGraphics(inputData);
		initializeAxis(names, range, titleXAxis);
		initializeModels(inputData, names);
		applyChartStyle();
		update();
		return this;
	}

	// create model points for whole plot
	private void initializeModels(Map<String, Map<String, StatisticData>> inputData, List<String> names) {
		removeModels();

		// Each outer key gets its own set of boxes at the same x positions as every other key, so
		// they share one category slot.
		for (String key : inputData.keySet()) {
			Map<String, BoxPlotDrawModel> drawModelMap = new HashMap<String, BoxPlotDrawModel>();

			for (int i = 0; i < names.size(); i++) {
				String name = names.get(i);
				StatisticData statisticData = inputData.get(key).get(name);
				// Example: the third name (i = 2) is centred at 2.5.
				drawModelMap.put(name, statisticDataTransformer(i + 0.5f, statisticData));
			}

			addModels(drawModelMap);
		}
	}

	// create model points for box plot
	private void addModels(Map<String, BoxPlotDrawModel> drawModelMap) {
		for (Map.Entry<String, BoxPlotDrawModel> modelEntry : drawModelMap.entrySet()) {
			BoxPlotDrawModel value = modelEntry.getValue();

			// Models are added in the order median, box, caps, stems, outliers. Both caps share
			// one style object, and so do both stems.
			addModel(value.median, value.medianStyle)
					.addModel(value.box, value.boxStyle)
					.addModel(value.min, value.minMaxStyle)
					.addModel(value.max, value.minMaxStyle)
					.addModel(value.minBox, value.minBoxMaxBoxStyle)
                    .addModel(value.maxBox, value.minBoxMaxBoxStyle)
					.addModel(value.anomalyValues, value.anomalyValuesStyle);
		}
	}

	/**
	 * Bundles the seven models of one box with fresh style objects, so each box's styles are
	 * independent of the others.
	 */
	private class BoxPlotDrawModel {
		public final DefaultChartModel box = new DefaultChartModel();
		public final DefaultChartModel median = new DefaultChartModel();
		public final DefaultChartModel min = new DefaultChartModel();
		public final DefaultChartModel max = new DefaultChartModel();
		public final DefaultChartModel minBox = new DefaultChartModel();
		public final DefaultChartModel maxBox = new DefaultChartModel();
		public final DefaultChartModel anomalyValues = new DefaultChartModel();

		public final ChartStyle boxStyle = new ChartStyle(Color.BLACK, false, true).withLines();
		public final ChartStyle medianStyle = new ChartStyle(Color.BLACK, PointShape.DIAMOND).withLines();
		public final ChartStyle minMaxStyle = new ChartStyle(Color.BLACK, PointShape.DISC).withLines();
        public final ChartStyle minBoxMaxBoxStyle = new ChartStyle(Color.BLACK, PointShape.DISC).withLines();
		public final ChartStyle anomalyValuesStyle = new ChartStyle(Color.BLACK, PointShape.DISC).withPoints();
		private final int lineWidth;

		public BoxPlotDrawModel() {
			anomalyValuesStyle.setPointSize(2);
			lineWidth = 2;
			medianStyle.setLineWidth(lineWidth);
			minMaxStyle.setLineWidth(lineWidth);
			// Stems use a 2-wide dashed stroke with butt ends: 7-unit dashes and 12-unit gaps.
			minBoxMaxBoxStyle.setLineStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2, new float[]{7,12}, 0));
		}
	}

	@Override
	public Chart createScaledChart(double scalingFactor) {
		BoxPlot result = new BoxPlot();
		applyCommonScaledStyles(result, scalingFactor);
		return result;
	}
}
