/*
 * Builds a form for a chart's title, fonts, axis titles, axis ranges, tick label alignment and
 * regression display, and copies values between that form and the chart's ChartProperties. The
 * chart given to the constructor decides which rows exist: label type only for a ScatterPlot,
 * range spinners only for numeric axes, and the regression group only when regression is
 * available. setChart loads properties into the controls and stores the chart, and applyNewValues
 * writes the controls back to that chart, so setChart must come first and must get a chart of the
 * same kind.
 */
package com.lorrivik.ui.component.panel;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.Texts;
import com.lorrivik.model.scatterplot.LineLabelType;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.chart.TickPosition;
import com.lorrivik.ui.component.chart.statisticPlot.ChartProperties;
import com.lorrivik.ui.component.chart.statisticPlot.StyledChart;
import com.lorrivik.ui.component.chart.statisticPlot.scatterplot.ScatterPlot;
import com.lorrivik.ui.component.chart.statisticPlot.scatterplot.ShowRegressionType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import say.swing.JFontChooser;

public class PlotPropertiesEditor extends AbstractPropertiesPanel implements Texts, UIConstants
{
  /**
   * Each chooser holds the font currently picked. A Change button replaces it with the chooser
   * returned by createFontBox, and applyNewValues reads the font from it.
   */
  private JFontChooser titleFont = new JFontChooser();
  private JFontChooser axisLabelFont = new JFontChooser();
  private JFontChooser axisFont = new JFontChooser();

  private JTextField selectedTitleFont;
  private JTextField selectedLabelFont;
  private JTextField selectedAxisFont;
  private JButton selectTitleFont;

  private JCheckBox showTitle;
  private JTextField chartTitle;
  private JTextField xTitle;
  private JTextField yTitle;

  private JSpinner xStart;
  private JSpinner xEnd;

  private JSpinner yStart;
  private JSpinner yEnd;

  private JComboBox<LineLabelType> labelType;
  /**
   * Raised by setChart while it selects the stored label type, so that the item listener does not
   * overwrite the x-axis title loaded from the properties.
   */
  private boolean lineLabelTypeChangedAutomatically = false;
  private JComboBox<String> xPosition;
  private StyledChart chart;

  private JComboBox<ShowRegressionType> showRegressionType;
  private JCheckBox showRegression;
  private JSpinner digitsAfterComa;

  public PlotPropertiesEditor(StyledChart chart)
  {
    setLayout(new BorderLayout());
    JPanel main = new JPanel();
    main.setLayout(new JideBoxLayout(main, BoxLayout.Y_AXIS, 10));
    // One constraints object is reused for every cell, so each value set for one row carries over
    // until it is changed. In the first group each label gets RELATIVE width and its control gets
    // REMAINDER, which ends the grid row.
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(0, 0, 20, 0);
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;

    Insets labelInsets = new Insets(5, 20, 5, 5);
    Insets controlInsets = new Insets(5, 5, 5, 20);

    JPanel chartTitlePanel = new JPanel();
    chartTitlePanel.setLayout(new GridBagLayout());
    chartTitlePanel.setBorder(new TitledBorder(ROUND_BORDER, "Chart settings"));
    c.insets = labelInsets;
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 0.0;
    c.gridwidth = GridBagConstraints.RELATIVE;
    chartTitlePanel.add(createLabel("Chart Title: "), c);
    c.insets = controlInsets;
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    chartTitle = createTextField();
    chartTitlePanel.add(chartTitle, c);

    c.insets = labelInsets;
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 0.0;
    c.gridwidth = GridBagConstraints.RELATIVE;
    chartTitlePanel.add(createLabel("Title font: "), c);

    JPanel titleFontPanel = new JPanel(new BorderLayout());
    c.insets = controlInsets;
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    selectedTitleFont = createTextField();
    // The font name fields start with the text field's own font name until setChart fills in the
    // chart's fonts.
    selectedTitleFont.setText(chartTitle.getFont().getFontName());
    selectedTitleFont.setEditable(false);
    selectTitleFont = new JButton("Change");
    selectTitleFont.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // The dialog opens on the current font. If it is cancelled, createFontBox restores that
        // font, so the name shown does not change.
        titleFont = createFontBox(titleFont.getSelectedFont());
        selectedTitleFont.setText(titleFont.getSelectedFont().getName());
      }
    });
    titleFontPanel.add(selectedTitleFont, BorderLayout.CENTER);
    titleFontPanel.add(selectTitleFont, BorderLayout.EAST);
    chartTitlePanel.add(titleFontPanel, c);

    c.insets = labelInsets;
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 0.0;
    c.gridwidth = GridBagConstraints.RELATIVE;
    chartTitlePanel.add(createLabel("Show title: "), c);
    c.insets = controlInsets;
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    // createCheckBox also stores the box in showTitle, which setEnableForTitle reads.
    chartTitlePanel.add(createCheckBox(), c);

    c.insets = labelInsets;
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 0.0;
    c.gridwidth = GridBagConstraints.RELATIVE;
    chartTitlePanel.add(createLabel("Axis Labels Font: "), c);

    JPanel axisLabelFontPanel = new JPanel(new BorderLayout());
    c.insets = controlInsets;
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    selectedLabelFont = createTextField();
    selectedLabelFont.setText(chartTitle.getFont().getFontName());
    selectedLabelFont.setEditable(false);
    JButton selectLabelFont = new JButton("Change");
    selectLabelFont.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        axisLabelFont = createFontBox(axisLabelFont.getSelectedFont());
        selectedLabelFont.setText(axisLabelFont.getSelectedFont().getName());
      }
    });
    axisLabelFontPanel.add(selectedLabelFont, BorderLayout.CENTER);
    axisLabelFontPanel.add(selectLabelFont, BorderLayout.EAST);
    chartTitlePanel.add(axisLabelFontPanel, c);

    c.insets = labelInsets;
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 0.0;
    c.gridwidth = GridBagConstraints.RELATIVE;
    chartTitlePanel.add(createLabel("Font: "), c);

    JPanel axisFontPanel = new JPanel(new BorderLayout());
    c.insets = controlInsets;
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    selectedAxisFont = createTextField();
    selectedAxisFont.setText(chartTitle.getFont().getFontName());
    selectedAxisFont.setEditable(false);
    JButton selectAxisFont = new JButton("Change");
    selectAxisFont.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        axisFont = createFontBox(axisFont.getSelectedFont());
        selectedAxisFont.setText(axisFont.getSelectedFont().getName());
      }
    });
    axisFontPanel.add(selectedAxisFont, BorderLayout.CENTER);
    axisFontPanel.add(selectAxisFont, BorderLayout.EAST);
    chartTitlePanel.add(axisFontPanel, c);

    main.add(chartTitlePanel, "fix");

    JPanel xPanel = new JPanel();
    xPanel.setLayout(new GridBagLayout());
    xPanel.setBorder(new TitledBorder(ROUND_BORDER, "Axis"));
    // offset starts at -1 and is raised before each row, giving explicit rows 0, 1, 2 and so on.
    // For a ScatterPlot with both axes numeric the rows are: label type 0, x title 1, x range 2,
    // alignment 3, y title 4, y range 5. With neither condition true they are: x title 0,
    // alignment 1, y title 2.
    int offset = -1;
    if (chart instanceof ScatterPlot)
    {
      c.insets = labelInsets;
      c.anchor = GridBagConstraints.WEST;
      c.weightx = 0;
      c.gridwidth = 1;
      offset++;
      c.gridy = offset;
      xPanel.add(createLabel("Select Labels: "), c);
      c.insets = controlInsets;
      c.weightx = 1.0;
      // The grid has three columns. Labels take one column and single controls span two, so the
      // two range spinners can sit side by side in one-column cells.
      c.gridwidth = 2;
      Vector<LineLabelType> lineLabelTypes = ((ScatterPlot)chart).getLineLabelTypes();
      labelType = new JComboBox<>(lineLabelTypes);
      labelType.addItemListener(new ItemListener()
      {
        @Override
        public void itemStateChanged(ItemEvent e)
        {
          // Only a user selection fills the x-axis title with the chart's axis name for that label
          // type. Selections made by setChart are ignored through the flag, and deselection events
          // are skipped.
          if (!lineLabelTypeChangedAutomatically && e.getStateChange() == ItemEvent.SELECTED)
          {
            LineLabelType lineLabelType = (LineLabelType)labelType.getSelectedItem();
            xTitle.setText(((ScatterPlot)chart).getXAxisName(lineLabelType));
          }
        }
      });
      labelType.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
        }
      });
      xPanel.add(labelType, c);
    }

    c.insets = labelInsets;
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 0.0;
    c.gridwidth = 1;
    offset++;
    c.gridy = offset;
    xPanel.add(createLabel("X-Axis Title: "), c);
    c.insets = controlInsets;
    c.weightx = 1.0;
    c.gridwidth = 2;
    xTitle = createTextField();
    xPanel.add(xTitle, c);

    if (chart.isXAxisNumeric())
    {
      offset++;
      c.gridy = offset;
      c.insets = labelInsets;
      c.anchor = GridBagConstraints.WEST;
      c.weightx = 0;
      c.gridwidth = 1;
      xPanel.add(createLabel("X-Axis range: "), c);

      // fill NONE keeps the spinners at the size set by setSpinnerSize. It stays NONE for the
      // alignment row too, until the y-title row sets HORIZONTAL again.
      c.fill = GridBagConstraints.NONE;
      c.insets = controlInsets;
      xStart = new JSpinner(new SpinnerNumberModel(0.0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0.1));
      setSpinnerSize(xStart);
      xPanel.add(xStart, c);
      xEnd = new JSpinner(new SpinnerNumberModel(0.0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0.1));
      setSpinnerSize(xEnd);
      xPanel.add(xEnd, c);
    }
    offset++;
    c.gridy = offset;
    c.insets = labelInsets;
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 0;
    c.gridwidth = 1;
    xPanel.add(createLabel("X-Axis Label Alignment: "), c);

    c.insets = controlInsets;
    xPosition = new JComboBox<>();
    xPosition.setFont(chartTitle.getFont());
    // The items are label strings, not TickPosition values; applyNewValues and setChart convert
    // between the two.
    xPosition.addItem(TickPosition.HORIZONTAL.getLabel());
    xPosition.addItem(TickPosition.VERTICAL.getLabel());
    xPanel.add(xPosition, c);

    c.insets = labelInsets;
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 0.0;
    offset++;
    c.gridy = offset;
    c.gridwidth = 1;
    xPanel.add(createLabel("Y-Axis Title: "), c);
    yTitle = createTextField();
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = controlInsets;
    c.weightx = 1.0;
    c.gridwidth = 2;
    xPanel.add(yTitle, c);

    if (chart.isYAxisNumeric())
    {
      offset++;
      c.gridy = offset;
      c.insets = labelInsets;
      c.anchor = GridBagConstraints.WEST;
      c.weightx = 0;
      c.gridwidth = 1;
      xPanel.add(createLabel("Y-Axis range: "), c);

      c.insets = controlInsets;
      c.fill = GridBagConstraints.NONE;
      yStart = new JSpinner(new SpinnerNumberModel(0.0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0.1));
      setSpinnerSize(yStart);
      xPanel.add(yStart, c);

      c.anchor = GridBagConstraints.LINE_START;
      yEnd = new JSpinner(new SpinnerNumberModel(0.0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0.1));
      setSpinnerSize(yEnd);
      xPanel.add(yEnd, c);
    }

    main.add(xPanel, "fix");

    if (chart.isRegressionAvailable())
    {
      JPanel regressionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 5));
      regressionPanel.setBorder(new TitledBorder(ROUND_BORDER, "Regression"));

      showRegression = new JCheckBox("Show regression");
      showRegression.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          if (showRegressionType != null)
            showRegressionType.setEnabled(showRegression.isSelected());
          if (digitsAfterComa != null)
            digitsAfterComa.setEnabled(showRegression.isSelected());
        }
      });
      regressionPanel.add(showRegression);
      showRegressionType = new JComboBox<>(ShowRegressionType.values());
      // The checkbox starts unchecked, so both regression controls start disabled until the user
      // or setChart turns regression on.
      showRegressionType.setEnabled(showRegression.isSelected());
      regressionPanel.add(showRegressionType);
      // Number of decimal places for R², from 0 to 10; applyNewValues stores it through
      // setDigitsAfterComa.
      digitsAfterComa = new JSpinner(new SpinnerNumberModel(5, 0, 10, 1));
      digitsAfterComa.setEnabled(showRegression.isSelected());
      regressionPanel.add(digitsAfterComa);
      regressionPanel.add(new JLabel("decimal places for R\u00b2"));
      main.add(regressionPanel, "fix");
    }

    add(main, BorderLayout.CENTER);
  }

  private void setSpinnerSize(JSpinner spinner)
  {
    // 80 by 20 pixels is used as both minimum and preferred size, which is the size a spinner gets
    // when laid out with fill NONE.
    Dimension spinnerSize = new Dimension(80, 20);
    spinner.setMinimumSize(spinnerSize);
    spinner.setPreferredSize(spinnerSize);
  }

  private JCheckBox createCheckBox()
  {
    showTitle = new JCheckBox();
    showTitle.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
          setEnableForTitle();
      }
    });
    return showTitle;
  }

  /**
   * The title text, the title font name and its Change button are enabled only while Show title is
   * ticked.
   */
  private void setEnableForTitle()
  {
    boolean show = showTitle.isSelected();
    chartTitle.setEnabled(show);
    selectedTitleFont.setEnabled(show);
    selectTitleFont.setEnabled(show);
  }

  /**
   * Opens the font dialog, seeded with font when font is not null. On any result other than OK the
   * chooser is reset to font, so cancelling keeps the previous choice. Either way a new chooser is
   * returned, and it replaces the caller's field.
   */
  private JFontChooser createFontBox(Font font)
  {
    JFontChooser jFontChooser = new JFontChooser();
    if (font != null)
      jFontChooser.setSelectedFont(font);
    int code = jFontChooser.showDialog(this);
    if (code != JFontChooser.OK_OPTION)
    {
      jFontChooser.setSelectedFont(font);
    }
    return jFontChooser;
  }

  public void applyNewValues()
  {
    // Writes the controls back to the properties of the chart stored by setChart. The conditional
    // controls are read only under the same tests that created them, since they exist only then.
    ChartProperties properties = chart.getProperties();
    properties.setShowTitle(showTitle.isSelected());
    properties.setTitle(chartTitle.getText());
    properties.setXTitle(xTitle.getText());
    properties.setYTitle(yTitle.getText());
    properties.setTitleFont(titleFont.getSelectedFont());
    properties.setAxisLabelFont(axisLabelFont.getSelectedFont());
    properties.setAxisFont(axisFont.getSelectedFont());
    if (chart instanceof ScatterPlot)
      properties.setLineLabelType((LineLabelType)labelType.getSelectedItem());
    if (chart.isXAxisNumeric())
    {
      // setResized(true) is set when either axis is numeric, together with that axis's range. The
      // spinners' number models were built from double values, so they return Double.
      properties.setResized(true);
      properties.setXStart((Double)xStart.getValue());
      properties.setXEnd((Double)xEnd.getValue());
    }
    // Maps the selected label back to its TickPosition. If neither comparison matches, the tick
    // position stays as it was.
    if (xPosition.getSelectedItem() == TickPosition.HORIZONTAL.getLabel())
      properties.setTickPosition(TickPosition.HORIZONTAL);
    if (xPosition.getSelectedItem() == TickPosition.VERTICAL.getLabel())
      properties.setTickPosition(TickPosition.VERTICAL);

    if (chart.isYAxisNumeric())
    {
      properties.setResized(true);
      properties.setYStart((Double)yStart.getValue());
      properties.setYEnd((Double)yEnd.getValue());
    }
    if (chart.isRegressionAvailable())
    {
      properties.setShowRegression(showRegression.isSelected());
      ShowRegressionType regressionType = (ShowRegressionType)showRegressionType.getSelectedItem();
      properties.setShowRegressionType(regressionType);
      // The spinner model was built from int values, so its value is an Integer.
      properties.setDigitsAfterComa((Integer)digitsAfterComa.getValue());
    }
  }

  public void setChart(StyledChart chart)
  {
    this.chart = chart;
    ChartProperties properties = chart.getProperties();
    // setSelected fires no action event, so setEnableForTitle is called directly to bring the
    // title controls into line.
    showTitle.setSelected(properties.isShowTitle());
    setEnableForTitle();
    chartTitle.setText(properties.getTitle());
    xTitle.setText(properties.getXTitle());
    yTitle.setText(properties.getYTitle());
    titleFont.setSelectedFont(properties.getTitleFont());
    selectedTitleFont.setText(properties.getTitleFont().getName());
    axisLabelFont.setSelectedFont(properties.getAxisLabelFont());
    selectedLabelFont.setText(properties.getAxisLabelFont().getName());
    axisFont.setSelectedFont(properties.getAxisFont());
    selectedAxisFont.setText(properties.getAxisFont().getName());
    if (chart instanceof ScatterPlot)
    {
      // The flag is raised around the selection so the item listener keeps the x title loaded
      // above.
      lineLabelTypeChangedAutomatically=true;
      labelType.setSelectedItem(properties.getLineLabelType());
      lineLabelTypeChangedAutomatically=false;
    }
    if (chart.isXAxisNumeric())
    {
      xStart.setValue(properties.getXStart());
      xEnd.setValue(properties.getXEnd());
    }
    xPosition.setSelectedItem(properties.getTickPosition().getLabel());
    if (chart.isYAxisNumeric())
    {
      yStart.setValue(properties.getYStart());
      yEnd.setValue(properties.getYEnd());
    }
    if (chart.isRegressionAvailable())
    {
      showRegression.setSelected(properties.isShowRegression());
      // Enabling is set here directly because setSelected does not fire the checkbox's action
      // listener. When regression is off, the type and digit controls keep their earlier values.
      showRegressionType.setEnabled(properties.isShowRegression());
      digitsAfterComa.setEnabled(properties.isShowRegression());
      if (properties.isShowRegression())
      {
        showRegressionType.setSelectedItem(properties.getShowRegressionType());
        digitsAfterComa.setValue(properties.getDigitsAfterComa());
      }
    }
  }
}
