/*
 * Base for statistic charts with categories on x and numbers on y. Subclasses implement init;
 * BoxPlot's init fills mapGraphicsBorder through calculateBorderGraphics and builds the axes
 * through initializeAxis. initializeAxis makes a sorted category x axis whose ticks are shifted
 * half a unit left, and a numeric y axis over the given range. ToolTipListener reads
 * mapGraphicsBorder on each mouse move and shows the name of the area under the cursor.
 */
package com.lorrivik.ui.component.chart.statisticPlot;

import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.CategoryAxis;
import com.jidesoft.chart.axis.DefaultCategoryTickCalculator;
import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.axis.Tick;
import com.jidesoft.range.Category;
import com.jidesoft.range.CategoryRange;
import com.jidesoft.range.NumericRange;
import com.jidesoft.range.Range;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.border.LineBorder;

public abstract class NumericPlot extends StyledChart {
	/**
	 * Written by calculateBorderGraphics during init and read by ToolTipListener on every mouse
	 * move.
	 */
	protected Map<String, List<GraphicsBorder>> mapGraphicsBorder; // Map <geneName,
																	// list of border
																	// graphics>
	private boolean isGroupSelection;

	/**
	 * Initialise the axes and models of the chart
	 * @param inputData data need for initialisation
	 * @param range interval of values at y axis
	 * @param titleXAxis title passed to the axis initialisation
	 * @return link to this instance of chart
	 */
	public abstract NumericPlot init(Map<String, Map<String, StatisticData>> inputData, NumericRange range,
			String titleXAxis);

	protected Map<String, List<GraphicsBorder>> calculateBorderGraphics(
			Map<String, Map<String, StatisticData>> inputData) {
		Map<String, List<GraphicsBorder>> result = new HashMap<String, List<GraphicsBorder>>();
		// Group selection: one list per outer key, holding one area per inner entry at x = 0.5,
		// 1.5, … in the inner map's iteration order.
		if (isGroupSelection) {
			for (String key : inputData.keySet()) {
				List<GraphicsBorder> list = new ArrayList<GraphicsBorder>();
				float i = 0.5f;
				for (String innerKey : inputData.get(key).keySet()) {
					StatisticData statisticData = inputData.get(key).get(innerKey);
					// Each area is half a unit wide around the slot centre and spans the
					// statistic's min to max vertically.
					list.add(new GraphicsBorder(i - 0.25f, i + 0.25f, statisticData.getMin(), statisticData.getMax()));
					i++;
				}
				result.put(key, list);
			}
		} else {
			// Otherwise lists are keyed by inner key and gather one area per outer key. Each
			// area's x comes from the inner key's place in its map; an inner key iterated second
			// gets 1.25 to 1.75 for every outer key.
			for (String key : inputData.keySet()) {
				float i = 0.5f;
				List<GraphicsBorder> list;
				for (String innerKey : inputData.get(key).keySet()) {
					list = result.get(innerKey);
					if (list == null) {
						list = new ArrayList<GraphicsBorder>();
					}
					StatisticData statisticData = inputData.get(key).get(innerKey);
					list.add(new GraphicsBorder(i - 0.25f, i + 0.25f, statisticData.getMin(), statisticData.getMax()));
					i++;
					result.put(innerKey, list);
				}
			}
		}
		return result;

	}

	public static class ShortCategoryRange<T> extends CategoryRange<T> {
		@Override
		public double maximum() {
			// Reports one less than the stored maximum unless the range spans exactly one step.
			// For example, minimum 1 and maximum 4 give 3, while minimum 1 and maximum 2 stay 2.
			if (super.minimum() != super.maximum() - 1) {
				return super.maximum() - 1;
			}
			return super.maximum();
		}
	}

	public static class NumericTickCalculator extends DefaultCategoryTickCalculator {
		@Override
		public Tick[] calculateTicks(Range range) {
			Tick[] result = super.calculateTicks(range);
			for (Tick tick : result) {
				// Moves every tick half a unit left; a tick at 2.0 becomes 1.5.
				tick.setPosition(tick.getPosition() - 0.5);
			}
			return result;
		}
	}

	protected void initializeAxis(List<String> names, NumericRange range, String title) {
		ShortCategoryRange<String> categories = new ShortCategoryRange<String>();

		for (String name : names) {
			// Text from " /" on is cut for the label, so "ABC / 1" becomes "ABC". If that short
			// label already exists, the full name is added instead, so the second name keeps its
			// own category.
			int endIndex = name.indexOf(" /");
			String cutName = (endIndex != -1) ? name.substring(0, endIndex) : name;

			if (!categories.contains(cutName)) {
				categories.add(new Category(cutName));
			} else {
				categories.add(new Category(name));
			}
		}

		categories.setSorted(true);
		ChartProperties properties = getProperties();
		// Falls back to "Gene Names" only when getProperties() returns null.
		String xName = (properties != null) ? properties.getXTitle() : "Gene Names";
		Axis xAxis = new CategoryAxis(categories, xName);
		xAxis.setTickCalculator(new NumericTickCalculator());

		Axis yAxis = new NumericAxis(range.getMin(), range.getMax(), title);

		applyAxisesStyle(xAxis, yAxis);

		setXAxis(xAxis);
		setYAxis(yAxis);
	}

	@Override
	public boolean isXAxisNumeric() {
		return false;
	}

	@Override
	public boolean isYAxisNumeric() {
		return true;
	}

	@Override
	public boolean isRegressionAvailable() {
		return false;
	}

	/**
	 * A rectangle in chart data coordinates: left and right in x units, lower and upper in y
	 * values.
	 */
	protected class GraphicsBorder {
		float left;
		float right;
		float lower;
		float upper;

		public GraphicsBorder(float left, float right, float lower, float upper) {
			this.left = left;
			this.right = right;
			this.lower = lower;
			this.upper = upper;
		}
	}

	class ToolTipListener implements MouseMotionListener {
		/**
		 * Label offset in pixels to the right of and below the cursor.
		 */
		public final static int INDENT_FROM_CURSOR = 15;
		private JLabel label;

		ToolTipListener() {
			super();
			label = new JLabel();
			label.setBackground(new Color(227, 227, 227));
			label.setOpaque(true);
			label.setBorder(new LineBorder(Color.BLACK));
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			// don't use
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			Point point = e.getPoint();
			String title = getTitle(point);

			// With no hit, the label is removed and the chart refreshed. Otherwise the label is
			// sized to its text and placed beside the cursor.
			if (title == null) {
				remove(label);
				update();
			} else {
				label.setText(title);
				label.setLocation(point.x + INDENT_FROM_CURSOR, point.y + INDENT_FROM_CURSOR);
				label.setSize(label.getPreferredSize());
				add(label);
			}
		}

		private String getTitle(Point e) {
			// Converts the mouse position to data coordinates before testing areas. Bounds are
			// exclusive, the first matching area in map order wins, and its title is cut at " /"
			// like the axis labels.
			Point2D point = calculateUserPoint(e);
			Map<String, List<GraphicsBorder>> map = mapGraphicsBorder;

			if (map == null || map.size() == 0) {
				return null;
			}

			for (String title : map.keySet()) {
				for (GraphicsBorder border : map.get(title)) {
					if ((point.getX() < border.right) && (point.getX() > border.left)
							&& (point.getY() < border.upper) && (point.getY() > border.lower)) {
						int endIndex = title.indexOf(" /");
						return (endIndex != -1) ? title.substring(0, endIndex)
								: title;
					}
				}
			}

			return null;
		}
	}
	
	/**
	 * Read by calculateBorderGraphics, so a change takes effect at the next init.
	 */
	public void setGroupSelection(boolean isGroupSelection) {
		this.isGroupSelection = isGroupSelection;
	}

}
