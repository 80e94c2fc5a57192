/*
 * Holds a ChartProperties object that is the link between a chart and its editable styling:
 * createDefaultProperties fills it from the current chart, updateTitlesProperties syncs it back
 * after the chart changes, and applyChartStyle and applyAxisesStyle push it onto the chart. Each
 * of these returns early or does nothing while the properties are still null, so
 * createDefaultProperties or setProperties has to run first. Subclasses supply the axis kind and
 * regression flags and createScaledChart, which usually delegates to applyCommonScaledStyles to
 * copy models, fonts, axes and size into a larger copy.
 */
package com.lorrivik.ui.component.chart.statisticPlot;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.annotation.AbstractLabel;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.CategoryAxis;
import com.jidesoft.chart.axis.Tick;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.Category;
import com.jidesoft.range.CategoryRange;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.ScaleType;
import com.lorrivik.ui.component.chart.TickPosition;
import com.lorrivik.ui.component.chart.statisticPlot.scatterplot.ScatterPlot;

import java.awt.Dimension;
import java.awt.Font;

/**
 * This class is a parent class for styled charts such as {@link NumericPlot}.
 * It implements common logic for these elements.
 *
 */
@SuppressWarnings("serial")
public abstract class StyledChart extends Chart {
	private ChartProperties properties;

	/**
	 * Apply new style parameters for {@link Axis}.
	 */
	protected void applyAxisesStyle(Axis xAxis, Axis yAxis) {
		// Without properties there is nothing to apply, so the axes keep whatever style they
		// already have.
		if (properties == null) {
			return;
		}
		xAxis.getLabel().setFont(properties.getAxisLabelFont());
		yAxis.getLabel().setFont(properties.getAxisLabelFont());

		xAxis.getLabel().setColor(getAxisColor());
		yAxis.getLabel().setColor(getAxisColor());
		xAxis.setAxisColor(getAxisColor());
		yAxis.setAxisColor(getAxisColor());
		// Only the x axis visibility is driven by the properties; the y axis visibility is left
		// unchanged.
		xAxis.setVisible(properties.isVisibleXTitle());
	}

	/**
	 * Apply new style parameters for {@link Chart}.
	 */
	@SuppressWarnings({ "unchecked" })
	public void applyChartStyle() {
		if (properties == null) {
			return;
		}
		if (properties.isShowTitle()) {
			// The title is set before the cast so that getTitle returns the label just created,
			// and the title font can then be applied to it.
			setTitle(properties.getTitle());
			AbstractLabel chartLabel = (AbstractLabel) getTitle();
			if (chartLabel != null) {
				chartLabel.setFont(properties.getTitleFont());
			}
		} else {
			// An empty string is how a hidden title is represented.
			setTitle("");
		}

		setTickFont(properties.getAxisFont());
		getXAxis().getLabel().setFont(properties.getAxisLabelFont());
		getYAxis().getLabel().setFont(properties.getAxisLabelFont());

		// The rotation comes from the TickPosition value, so category charts default to vertical
		// tick labels as chosen in createDefaultProperties.
		getXAxis().setTickLabelRotation(properties.getTickPosition().getValue());
		repaint();
	}

	public ChartProperties getProperties() {
		return properties;
	}

	public void setProperties(ChartProperties properties) {
		this.properties = properties;
	}

	/**
	 * Creates default properties for {@link StyledChart}.
	 */
	@SuppressWarnings("unchecked")
	public void createDefaultProperties() {
		// Only the first call builds the object from the chart's current fonts, title and axis
		// visibility; later calls keep these user settings.
		if (properties == null) {
			properties = new ChartProperties();
			properties.setAxisFont(getFont());
			properties.setVisibleXTitle(getXAxis().isVisible());
			properties.setAxisLabelFont(getXAxis().getLabel().getFont());

			AbstractLabel title = (AbstractLabel) getTitle();
			if (title == null) {
				properties.setShowTitle(false);
				properties.setTitle("");
				properties.setTitleFont(getFont());
			} else {
				properties.setTitle(title.getLabel());
				properties.setTitleFont(title.getFont());
			}
			// A numeric x axis gets horizontal tick labels and a category axis gets vertical ones.
			properties.setTickPosition(isXAxisNumeric() ? TickPosition.HORIZONTAL : TickPosition.VERTICAL);
		}
		// These lines run on every call, so the scale type is reset to LOG2 and the axis titles
		// and ranges are reread from the chart each time.
		properties.setScaleType(ScaleType.LOG2);
		properties.setXTitle(getXAxis().getLabel().getLabel());
		properties.setYTitle(getYAxis().getLabel().getLabel());
		properties.setXStart(getXAxis().getRange().minimum());
		properties.setXEnd(getXAxis().getRange().maximum());
		properties.setYStart(getYAxis().getRange().minimum());
		properties.setYEnd(getYAxis().getRange().maximum());
	}

	/**
	 * Update properties for title, label x and label y.
	 */
	@SuppressWarnings("unchecked")
	public void updateTitlesProperties() {
		// Does nothing until properties exist; an absent chart title leaves the stored title and
		// font untouched.
		if (properties != null) {
			AbstractLabel title = (AbstractLabel) getTitle();
			if (title != null) {
				properties.setTitle(title.getLabel());
				properties.setTitleFont(title.getFont());
			}
			properties.setXTitle(getXAxis().getLabel().getLabel());
			properties.setYTitle(getYAxis().getLabel().getLabel());
			properties.setXStart(getXAxis().getRange().minimum());
			properties.setXEnd(getXAxis().getRange().maximum());
			properties.setYStart(getYAxis().getRange().minimum());
			properties.setYEnd(getYAxis().getRange().maximum());
		}
	}

	public abstract boolean isXAxisNumeric();

	public abstract boolean isYAxisNumeric();

	public abstract boolean isRegressionAvailable();

	/**
	 * Creates new {@link Chart} with given values and scales.
	 * 
	 * @param scalingFactor
	 *            Scaling factor.
	 * @return {@link Chart}.
	 */
	public abstract Chart createScaledChart(double scalingFactor);

	/**
	 * Create new {@link Chart} object, and applies it to the styles, font and
	 * text. Set the content and size for new element.
	 * 
	 * @param newChart
	 *            Object of {@link Chart}.
	 * @param scalingFactor
	 *            Scaling factor.
	 */
	@SuppressWarnings("unchecked")
	protected void applyCommonScaledStyles(Chart newChart, double scalingFactor) {
		// Point size and line width grow by adding the factor rather than multiplying it, so a
		// point size of 5 with factor 2 becomes 7.
		for (ChartModel model : getModels()) {
			ChartStyle oldStyle = getStyle(model);
			ChartStyle newStyle = new ChartStyle(oldStyle);
			newStyle.setPointSize((int) (oldStyle.getPointSize() + scalingFactor));
			newStyle.setLineStroke(oldStyle.getLineStroke());
			newStyle.setLineWidth((int) (oldStyle.getLineWidth() + scalingFactor));

			// A ScatterPlot target only gets the style set for the model with setStyle, while any
			// other target gets the model added through addModel together with its style.
			if (newChart instanceof ScatterPlot) {
				newChart.setStyle(model, newStyle);
			} else {
				newChart.addModel(model, newStyle);
			}
		}

		AbstractLabel title = (AbstractLabel) getTitle();
		if (title != null) {
			newChart.setTitle(title.getLabel());
			AbstractLabel chartLabel = (AbstractLabel) getTitle();
			((AbstractLabel) newChart.getTitle()).setFont(getNewFont(chartLabel.getFont(), scalingFactor));
		} else {
			newChart.setTitle("");
		}
		update();
		// Pixel size is multiplied, so a 400 by 300 chart with factor 2 becomes 800 by 600.
		newChart.setSize(new Dimension((int) (getWidth() * scalingFactor), (int) (getHeight() * scalingFactor)));
		newChart.setAnimateOnShow(false);
		String xAxisLabel = getXAxis().getLabel().getLabel();

		// For a category x axis the new axis is rebuilt from the labels of the ticks currently
		// shown, so the copy shows the same category names in the same order.
		if (getXAxis() instanceof CategoryAxis) {
			Axis axis = getXAxis();
			Tick[] oldTicks = axis.getTicks();
			CategoryRange<String> categories = new NumericPlot.ShortCategoryRange<>();
			for (Tick tick : oldTicks) {
				Category<String> category = new Category<>(tick.getLabel());
				categories.add(category);
			}
			newChart.setXAxis(new CategoryAxis(categories, xAxisLabel));
			newChart.getXAxis().setTickCalculator(new NumericPlot.NumericTickCalculator());
		} else {
			newChart.setXAxis(new Axis(getXAxis().getRange(), xAxisLabel));
		}
		// Falls back to the component font when no tick font has been set.
		Font tickFont = getTickFont() == null ? getFont() : getTickFont();
		newChart.setTickFont(getNewFont(tickFont, scalingFactor));
		newChart.getXAxis().setTickLabelRotation(getXAxis().getTickLabelRotation());
		newChart.getXAxis().setVisible(getXAxis().isVisible());
		newChart.setYAxis(new Axis(getYAxis().getRange(), getYAxis().getLabel().getLabel()));
		// Both axis labels of the copy get the x axis label font, scaled.
		Font newFont = getNewFont(getXAxis().getLabel().getFont(), scalingFactor);
		newChart.getXAxis().getLabel().setFont(newFont);
		newChart.getYAxis().getLabel().setFont(newFont);
		newChart.setBackground(getBackground());
		newChart.update();
		newChart.repaint();
	}

	/**
	 * Returns the new font.
	 */
	protected Font getNewFont(Font font, double scalingFactor) {
		// The size is truncated to an int, so a 12 point font with factor 1.5 becomes 18 and with
		// factor 1.1 becomes 13.
		return new Font(font.getFontName(), font.getStyle(), (int) (font.getSize() * scalingFactor));
	}

	/**
	 * Returns {@code String} representation of {@link ScaleType}
	 *
	 * @param scaleType
	 *            Scale type
	 * 
	 * @param dataKind
	 *            Data kind
	 * @return string representation
	 */
	public String getAxisName(ScaleType scaleType, ExperimentDataKind dataKind) {
		// Only RATIO gives "Ratio"; every other data kind gives "Counts", so LOG2 with RATIO
		// yields "Log2 Ratio".
		String valueName = dataKind == ExperimentDataKind.RATIO ? "Ratio" : "Counts";
		switch (scaleType) {
		case LINEAR:
			return "Linear " + valueName;
		case COPY_NUMBER:
			// Copy number ignores the data kind.
			return "Copy Number";
		case LOG2:
			return "Log2 " + valueName;
		case LOG10:
			return "Log10 " + valueName;
		default:
			// Any scale type without its own case yields null.
			return null;
		}
	}
}
