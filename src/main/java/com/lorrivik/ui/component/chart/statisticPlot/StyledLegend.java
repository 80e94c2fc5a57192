/*
 * Extends the JIDE Legend with a LegendProperties object and a LegendPosition, and creates copies
 * of itself for other charts. createNewLegend copies this legend's look onto a new legend and
 * then, when properties exist, lets them override it, while createNewScaledLegend builds a larger
 * copy for export-style rendering. Both copies leave out any chart model whose name contains the
 * "%hide on legend%" marker.
 */
package com.lorrivik.ui.component.chart.statisticPlot;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.Legend;
import com.jidesoft.chart.model.ChartModel;
import com.lorrivik.ui.component.chart.LegendPosition;

import java.awt.Font;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

@SuppressWarnings({ "serial", "unchecked" })
public class StyledLegend extends Legend {
	private LegendProperties properties;
	// Starts as ON_CHART until setPosition or applied properties change it.
	private LegendPosition position = LegendPosition.ON_CHART;

	public StyledLegend(final Chart chart) {
		super(chart);
	}

	/**
	 * Set new properties for {@link Legend}.
	 * 
	 * @param properties
	 *            {@link LegendProperties}
	 */
	public void setProperties(LegendProperties properties) {
		this.properties = properties;
	}

	/**
	 * Apply changes from properties objects to {@link Legend}.
	 * 
	 * @param legend
	 *            {@link Legend}
	 */
	private void applyLegendStyle(StyledLegend legend) {
		// The target first mirrors this legend's location, position, title and background, so it
		// still looks like this one when no properties are set.
		legend.setLocation(getLocation());
		legend.setPosition(getPosition());
		legend.setTitleLabel(getTitleLabel());
		legend.setBackground(getBackground());
		if (properties == null) {
			return;
		}

		JLabel label = new JLabel(properties.getTitle());
		label.setFont(properties.getTitleFont());
		legend.setTitleLabel(label);
		label.setVisible(properties.isVisibleTitle());
		legend.setBackground(properties.getBackground());
		legend.setFont(properties.getGeneralFont());
		legend.setPosition(properties.getPosition());
		legend.setVisible(properties.isVisible());
		// The target receives the same properties object, so later changes to it affect both
		// legends.
		legend.setProperties(properties);
	}

	public LegendProperties getProperties() {
		return properties;
	}

	/**
	 * Creates default properties for {@link StyledLegend}.
	 */
	public void createDefaultProperties() {
		// Replaces any existing properties on every call, capturing the current font, title,
		// background, position and visibility.
		properties = new LegendProperties();
		properties.setGeneralFont(getFont());
		properties.setTitle(getTitleLabel().getText());
		properties.setTitleFont(getTitleLabel().getFont());
		properties.setVisibleTitle(getTitleLabel().isVisible());
		properties.setBackground(getBackground());
		properties.setPosition(getPosition());
		properties.setVisible(isVisible());
	}

	/**
	 * Create new {@link StyledLegend} object for new {@link Chart}.
	 * 
	 * @param plot
	 *            {@link Chart}
	 * @return {@link StyledLegend}
	 */
	public StyledLegend createNewLegend(Chart plot) {
		StyledLegend newLegend = new StyledLegend(plot);
		List<ChartModel> allModels = plot.getModels();
		for (ChartModel chartModel : allModels) {
			// Models whose name contains this marker are listed as excluded and get no legend
			// entry.
			if (chartModel.getName().contains("%hide on legend%")) {
				newLegend.addExcludedModels(chartModel);
			}
		}
		applyLegendStyle(newLegend);
		return newLegend;
	}

	/**
	 * Creates new {@link StyledLegend} object for new {@link Chart},
	 * according to the given scaling factor.
	 * 
	 * @param plot
	 *            {@link Chart}
	 * @param scalingFactor
	 *            scaling factor
	 * @return {@link StyledLegend}
	 */
	public StyledLegend createNewScaledLegend(Chart plot, double scalingFactor) {
		StyledLegend newLegend = new StyledLegend();
		// Fonts grow by two less than the layout factor, so factor 3 keeps a 12 point font at 12
		// while the location and padding triple.
		double fontScalingFactor = scalingFactor - 2;
		newLegend.setFont(getNewFont(getFont(), fontScalingFactor));
		JLabel label = new JLabel(getTitleLabel().getText());
		label.setFont(getNewFont(getTitleLabel().getFont(), fontScalingFactor));
		newLegend.setTitleLabel(label);
		label.setVisible(getTitleLabel().isVisible());
		newLegend.setBackground(getBackground());
		newLegend.setVisible(true);
		// Location is scaled, so a legend at (20, 30) with factor 2 moves to (40, 60).
		newLegend.setLocation((int) (getX() * scalingFactor), (int) (getY() * scalingFactor));
		newLegend.addChart(plot);

		List<ChartModel> allModels = plot.getModels();
		for (ChartModel chartModel : allModels) {
			if (chartModel.getName().contains("%hide on legend%")) {
				newLegend.addExcludedModels(chartModel);
			}
		}

		// Padding is 5 pixels times the factor on every side, added inside the existing border;
		// factor 2 gives 10 pixels.
		int gap = (int) (5 * scalingFactor);
		newLegend.setBorder(new CompoundBorder(newLegend.getBorder(), new EmptyBorder(gap, gap, gap, gap)));
		return newLegend;
	}

	public LegendPosition getPosition() {
		return position;
	}

	public StyledLegend() {
	}

	/**
	 * Returns the new font.
	 */
	private Font getNewFont(Font font, double scalingFactor) {
		return new Font(font.getFontName(), font.getStyle(), (int) (font.getSize() * scalingFactor));
	}

	public void setPosition(final LegendPosition position) {
		this.position = position;
	}

}
