/*
 * Abstract window frame shared by the statistic plot dialogs, all driven by a
 * StatisticDialogModel. The constructor stacks a banner, a subclass-supplied content panel, a
 * close button and a status bar, then adds a File/Settings menu. Subclasses supply the chart,
 * title, description and plot refresh through the abstract methods. Picking a scale type in the
 * menu writes it into both the model and the chart's properties, then asks the subclass to redraw.
 * The frame is also its own Printable and paints the chart onto one page.
 */
package com.lorrivik.ui.analysis.dialog;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.jidesoft.status.TimeStatusBarItem;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.ScaleType;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.analysis.AnalysisService;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.action.ConfigurePlotAction;
import com.lorrivik.ui.analysis.dialog.save.SaveAction;
import com.lorrivik.ui.component.chart.statisticPlot.StyledChart;
import com.lorrivik.ui.component.dialog.AbstractDialog;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public abstract class AnalysisDataDialog extends JFrame implements Texts, UIConstants, Printable {

  protected AnalysisService analysisService;

  /**
   * Shared source of the application, analysis, analysis type, experiment type and current scale
   * type read throughout the dialog.
   */
  protected final StatisticDialogModel model;

  /**
   * Assigned only inside createStatusBar, so it stays null until the constructor reaches that
   * step.
   */
  private LabelStatusBarItem statusBarActionLabel;

  private final Application application;

  /**
   * Create dialog
   *
   * @param model the statistic dialog model aggregating the necessary data to display the dialog
   */
  public AnalysisDataDialog(final StatisticDialogModel model) {
    this.model = model;
    this.application=this.model.getApplication();
    this.analysisService = application.getServiceFactory().createAnalysisService();
    this.setTitle(application.getName() + " - " + getTitleText());
    this.setIconImage(application.getFrame().getIconImage());

    final Container contentPane = getContentPane();
    contentPane.setLayout(new JideBoxLayout(contentPane, JideBoxLayout.Y_AXIS));

    // Overrides invoked from here run before any subclass field initializer or constructor body,
    // so they can rely only on model, application and analysisService being set above.
    contentPane.add(createBannerPanel(), JideBoxLayout.FIX);
    contentPane.add(createContentPanel(), JideBoxLayout.VARY);
    contentPane.add(createButtonPanel(), JideBoxLayout.FIX);
    contentPane.add(createStatusBar(), JideBoxLayout.FIX);
    // The menu bar is built after the content panel because createMenuBar asks getChart() for the
    // chart to configure and to seed default properties.
    setJMenuBar(createMenuBar());
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    // Using the same Dimension as both size and minimum size stops the user shrinking the window
    // below its initial size.
    final Dimension size = DialogUtil.getLargeDialogSize();
    this.setSize(size);
    this.setMinimumSize(size);
    this.setLocationRelativeTo(application.getFrame());
  }

  private JPanel createBannerPanel() {
    final BannerPanel bannerPanel =
        new BannerPanel(getTitleText(), getDescription(), AppIconTheme.loadIcon(Icons.ANALYSIS_WIZARD));
    AbstractDialog.setupBannerPanel(bannerPanel);
    return bannerPanel;
  }

  private StatusBar createStatusBar() {
    // "Line" is only the placeholder text until setStatusMessage replaces it.
    statusBarActionLabel = new LabelStatusBarItem("Line");
    statusBarActionLabel.setAlignment(SwingConstants.LEFT);
    final StatusBar statusBar = new StatusBar();
    statusBar.add(statusBarActionLabel, JideBoxLayout.VARY);
    statusBar.add(new TimeStatusBarItem(), JideBoxLayout.FLEXIBLE);
    return statusBar;
  }

  public JPanel createButtonPanel() {

    final ButtonPanel buttonPanelCreator = new ButtonPanel();

    final JButton cancelButton = new JButton();
    cancelButton.setName("Close");

    buttonPanelCreator.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

    // setAction also replaces the button text with the action name. Closing hides and then
    // disposes the frame, the same result as the window's DISPOSE_ON_CLOSE.
    cancelButton.setAction(new AbstractAction("Close") {

      @Override
      public void actionPerformed(final ActionEvent e) {
        AnalysisDataDialog.this.setVisible(false);
        AnalysisDataDialog.this.dispose();
      }

    });

    buttonPanelCreator.setBorder(BorderFactory.createEmptyBorder(4 /*top*/, 0 /*left*/, 4 /*bottom*/, 4 /*right*/));
    return buttonPanelCreator;
  }


  /**
   * Works only once the constructor has created the status bar. A call made from
   * createContentPanel would find the label still null.
   */
  protected void setStatusMessage(final String text) {
    statusBarActionLabel.setText(text);
  }

  /**
   * Return the dialog model for this dialog
   *
   * @return the dialog model
   */
  public StatisticDialogModel getModel() {
    return model;
  }

  /**
   * Return the application containing the main UI for this program.
   *
   * @return Return the primary application this dialog is in
   */
  public Application getApplication() {
    return getModel().getApplication();
  }

  public JMenuBar createMenuBar() {

    // Holds every scale radio item, including those left out of the menu, so
    // populateScaleTypeSelection can look each one up by ScaleType.
    final Map<ScaleType, JRadioButtonMenuItem> mapScaleType = new HashMap<>();

    final JMenuBar menu = new JMenuBar();
    JMenu menuItem = new JMenu("File");
    menu.add(menuItem);

    final JMenuItem save = new JMenuItem("Save Image");
    menuItem.add(save);
    final JMenuItem saveSettings = new JMenuItem("Save Settings");
    menuItem.add(saveSettings);
    final JMenuItem print = new JMenuItem("Print");
    menuItem.add(print);

    menuItem = new JMenu("Settings");
    menu.add(menuItem);

    final JMenuItem commonSettings = new JMenuItem("Common Settings");
    menuItem.add(commonSettings);
    // Subclasses may return null to add no legend entry.
    JMenuItem legendMenuItem = getLegendMenu();
    if (legendMenuItem != null) {
      menuItem.add(legendMenuItem);
    }
    JRadioButtonMenuItem radio;
    final JMenu subMenu = new JMenu("Scale type");
    menuItem.add(subMenu);
    // Only radios added to this group are mutually exclusive. Items left out of the menu are also
    // left out of the group.
    final ButtonGroup scaleType = new ButtonGroup();
    radio = new JRadioButtonMenuItem(ScaleType.LINEAR.toString());
    mapScaleType.put(ScaleType.LINEAR, radio);
    // Violin plots offer no linear scale, so the LINEAR item is created and mapped but not shown.
    if (model.getAnalysisType() != AnalysisType.VIOLIN_PLOT) {
      subMenu.add(radio);
      scaleType.add(radio);

    }
    Experiment experiment = model.getAnalysis().getExperiment();
    final List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experiment);

    radio = new JRadioButtonMenuItem(ScaleType.COPY_NUMBER.toString());
    mapScaleType.put(ScaleType.COPY_NUMBER, radio);
    // Copy-number scale is offered only when the experiment has CNV analytes and the model's
    // experiment type is RATIO.
    if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.CNV)
        && model.getExperimentType() == ExperimentDataKind.RATIO) {
      subMenu.add(radio);
      scaleType.add(radio);
    }
    // LOG2 and LOG10 are offered for every analysis type.
    radio = new JRadioButtonMenuItem(ScaleType.LOG2.toString());
    mapScaleType.put(ScaleType.LOG2, radio);
    subMenu.add(radio);
    scaleType.add(radio);
    radio = new JRadioButtonMenuItem(ScaleType.LOG10.toString());
    mapScaleType.put(ScaleType.LOG10, radio);
    subMenu.add(radio);
    scaleType.add(radio);

    save.addActionListener(new SaveAction(this, application.getPreferences()));

    saveSettings.addActionListener(e -> {
      saveSettings();
    });

    print.addActionListener(e -> {
      PrinterJob printJob = PrinterJob.getPrinterJob();
      Book book = new Book();
      // The page dialog starts from the default page. Its result becomes the single page of the
      // Book, with this frame as the Printable.
      book.append(this, printJob.pageDialog(printJob.defaultPage()));
      printJob.setPageable(book);
      // Printing starts only if the user confirms the print dialog.
      if (printJob.printDialog()) {
        try {
          printJob.print();
        } catch (final PrinterException ex) {

        }
      }
    });
    commonSettings.addActionListener(new ConfigurePlotAction(application, this, getChart()));
    populateScaleTypeSelection(mapScaleType);
    return menu;
  }

  protected abstract void saveSettings();


  private void populateScaleTypeSelection(final Map<ScaleType, JRadioButtonMenuItem> mapScaleType) {

    getChart().createDefaultProperties();

    // The model's current scale is selected before any listener is registered, so this initial
    // selection does not trigger updateProperties or updatePlot.
    mapScaleType.get(getModel().getScaleType()).setSelected(true);

    if (model.getAnalysisType() != AnalysisType.VIOLIN_PLOT) {
      // The LINEAR item is wired only when it is actually in the menu, matching the VIOLIN_PLOT
      // check in createMenuBar.
      mapScaleType.get(ScaleType.LINEAR).addItemListener(e -> {

        final ScaleType scale = ScaleType.LINEAR;
        getModel().setScaleType(scale);
        updateProperties(scale);
        updatePlot(true);
      });
    }

    mapScaleType.get(ScaleType.COPY_NUMBER).addActionListener(e -> {

      final ScaleType scale = ScaleType.COPY_NUMBER;
      getModel().setScaleType(scale);
      updateProperties(scale);
      updatePlot(true);
    });

    mapScaleType.get(ScaleType.LOG2).addActionListener(e -> {

      final ScaleType scale = ScaleType.LOG2;
      getModel().setScaleType(scale);
      updateProperties(scale);
      updatePlot(true);
    });

    mapScaleType.get(ScaleType.LOG10).addActionListener(e -> {
      final ScaleType scaleType = ScaleType.LOG10;
      getModel().setScaleType(scaleType);
      updateProperties(scaleType);
      updatePlot(true);
    });
  }

  /**
   * Clears the chart's resized flag, stores the new scale and recomputes the y-axis title from
   * that scale and the model's experiment type. Every scale listener calls this before
   * updatePlot(true).
   */
  private void updateProperties(final ScaleType scaleType) {
    final boolean resized = false;
    getChart().getProperties().setResized(resized);
    getChart().getProperties().setScaleType(scaleType);
    final String yTitle = getChart().getAxisName(scaleType, model.getExperimentType());
    getChart().getProperties().setYTitle(yTitle);
  }

  public abstract void updatePlot(boolean updateLeft);

  public abstract JPanel createContentPanel();

  public abstract String getTitleText();

  public abstract String getDescription();

  public abstract StyledChart getChart();

  public abstract Dimension getDimension();

  public abstract JComponent getComponentForSave(double scalingFactor);

  protected abstract void printComponent(Graphics g, PageFormat pf, double scalingFactor);

  public abstract JMenuItem getLegendMenu();

  @Override
  public int print(final Graphics graphics, final PageFormat pageFormat, final int pageIndex) throws PrinterException {
    // The whole chart fits on page 0, so every later page index reports NO_SUCH_PAGE.
    if (pageIndex > 0) {
      return Printable.NO_SUCH_PAGE;
    }

    final Dimension dim = getChart().getSize();
    final double cHeight = dim.getHeight();
    final double cWidth = dim.getWidth();

    final double pHeight = pageFormat.getImageableHeight();
    final double pWidth = pageFormat.getImageableWidth();

    final double pXStart = pageFormat.getImageableX();
    final double pYStart = pageFormat.getImageableY();

    // Both axes are scaled by the width ratio, keeping the chart's aspect. For example, an
    // 800-pixel-wide chart on a 400-point imageable width gives 0.5, and a 600-high chart then
    // prints 300 high.
    final double xRatio = pWidth / cWidth;
    final double yRatio = pHeight / cHeight;

    final Graphics2D g2 = (Graphics2D) graphics;
    // Moving the origin to the imageable corner before scaling keeps the drawing inside the
    // printable margins.
    g2.translate(pXStart, pYStart);
    g2.scale(xRatio, xRatio);

    getChart().paint(g2);
    return Printable.PAGE_EXISTS;
  }

}
