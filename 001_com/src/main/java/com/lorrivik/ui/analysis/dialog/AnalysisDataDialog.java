/*
 * Builds a frame that shows one statistic chart for an analysis, with a banner, a
 * subclass-supplied content panel, a Close button and a status bar, and a menu for saving,
 * printing, plot settings and the y-axis scale. Subclasses supply the chart, content, titles, save
 * behaviour and the plot refresh through the abstract methods. The constructor calls several of
 * these hooks, so subclasses must be able to answer them before their own constructor bodies run.
 * Choosing a scale in the menu writes it to the shared StatisticDialogModel and to the chart
 * properties, then asks the subclass to redraw. The frame is also its own Printable, rendering the
 * chart onto a single printed page.
 */
package com.lorrivik.ui.analysis.dialog;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.jidesoft.status.TimeStatusBarItem;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.ScaleType;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.analysis.AnalysisService;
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
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.HashMap;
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

import org.hibernate.Session;

/**
 * Class represents dialog which visualizes the RCC data.
 */
public abstract class AnalysisDataDialog extends JFrame implements Texts, UIConstants, Printable {

    /**
     * Created from the application's service factory in the constructor, so subclasses can use it
     * from their overridden hooks.
     */
    protected AnalysisService analysisService;
    /**
     * Shared dialog state, including the analysis, its type, the experiment data kind and the
     * currently chosen scale type.
     */
    protected final StatisticDialogModel model;
    /**
     * Set only when createStatusBar runs inside the constructor; setStatusMessage depends on it.
     */
    private LabelStatusBarItem statusBarActionLabel;
    private final Application application;

    public AnalysisDataDialog(StatisticDialogModel model) {
        this.model = model;
        this.application = model.getApplication();
        analysisService = application.getServiceFactory().createAnalysisService();

        // Set title
        this.setTitle(application.getName() + " - " + getTitleText());
        setIconImage(application.getFrame().getIconImage());

        // Create content panel
        Container contentPane = getContentPane();
        // Stacks the four sections vertically. FIX sections keep their preferred height, and the
        // single VARY section, the content, takes the remaining space.
        contentPane.setLayout(new JideBoxLayout(contentPane, JideBoxLayout.Y_AXIS));

        contentPane.add(createBannerPanel(), JideBoxLayout.FIX);
        // createContentPanel is abstract and runs during superclass construction, before any
        // subclass field initializers have executed.
        contentPane.add(createContentPanel(), JideBoxLayout.VARY);
        contentPane.add(createButtonPanel(), JideBoxLayout.FIX);
        contentPane.add(createStatusBar(), JideBoxLayout.FIX);

        // createMenuBar calls getChart and getLegendMenu, so the subclass chart must already be
        // available at this point in construction.
        setJMenuBar(createMenuBar());

        // Setup
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // The same size is used as the minimum, so the window can grow but cannot shrink below its
        // initial size.
        Dimension size = DialogUtil.getLargeDialogSize();
        setSize(size);
        setMinimumSize(size);

        setLocationRelativeTo(application.getFrame());
    }

    private JPanel createBannerPanel() {
        BannerPanel bannerPanel = new BannerPanel(getTitleText(), getDescription(), AppIconTheme.loadIcon(Icons.ANALYSIS_WIZARD));
        AbstractDialog.setupBannerPanel(bannerPanel);
        return bannerPanel;
    }

    private StatusBar createStatusBar() {
        // The status text starts as "Line" and is replaced through setStatusMessage.
        statusBarActionLabel = new LabelStatusBarItem("Line");
        statusBarActionLabel.setAlignment(SwingConstants.LEFT);
        StatusBar statusBar = new StatusBar();
        statusBar.add(statusBarActionLabel, JideBoxLayout.VARY);
        statusBar.add(new TimeStatusBarItem(), JideBoxLayout.FLEXIBLE);
        return statusBar;
    }

    public JPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();

        JButton cancelButton = new JButton();
        cancelButton.setName("Close");
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

        cancelButton.setAction(new AbstractAction("Close") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The frame is hidden first and then disposed, which releases its native resources
                // in the same way as the DISPOSE_ON_CLOSE window close.
                setVisible(false);
                dispose();
            }
        });

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 4));

        return buttonPanel;
    }

    protected void setStatusMessage(String text) {
        statusBarActionLabel.setText(text);
    }

    public abstract JPanel createContentPanel();

    public abstract String getTitleText();

    public abstract String getDescription();

    public StatisticDialogModel getModel() {
        return model;
    }

    public Application getApplication() {
        return getModel().getApplication();
    }

    public JMenuBar createMenuBar() {
        // Every scale item is stored here even when it is left out of the submenu, so
        // populateScaleTypeSelection can look up each of the four types by key.
        Map<ScaleType, JRadioButtonMenuItem> mapScaleType = new HashMap<ScaleType, JRadioButtonMenuItem>();
        JMenuBar menuBar = new JMenuBar();
        JMenu menu = new JMenu("File");
        menuBar.add(menu);

        JMenuItem saveItem = new JMenuItem("Save Image");
        menu.add(saveItem);

        JMenuItem saveSettingsItem = new JMenuItem("Save Settings");
        menu.add(saveSettingsItem);

        JMenuItem printItem = new JMenuItem("Print");
        menu.add(printItem);

        menu = new JMenu("Settings");
        menuBar.add(menu);

        JMenuItem commonSettingsItem = new JMenuItem("Common Settings");
        menu.add(commonSettingsItem);

        // A null legend menu means the subclass has no legend settings, and the item is simply
        // omitted.
        JMenuItem legendMenu = getLegendMenu();
        if (legendMenu != null) {
            menu.add(legendMenu);
        }

        JMenu submenu = new JMenu("Scale type");
        menu.add(submenu);

        // The group makes the visible scale items mutually exclusive, so only one can be selected
        // at a time.
        ButtonGroup group = new ButtonGroup();

        JRadioButtonMenuItem rb_menu_item = new JRadioButtonMenuItem(ScaleType.LINEAR.toString());
        mapScaleType.put(ScaleType.LINEAR, rb_menu_item);

        // Violin plots do not offer the linear scale.
        if (model.getAnalysisType() != AnalysisType.VIOLIN_PLOT) {
            submenu.add(rb_menu_item);
            group.add(rb_menu_item);
        }

        Experiment experiment = model.getAnalysis().getExperiment();
        // The experiment is refreshed in a new session so that its codeset type is read from the
        // database rather than from a possibly stale entity. The session is closed once that check
        // is done.
        Session session = application.getServiceFactory().openSession();
        session.refresh(experiment);
        rb_menu_item = new JRadioButtonMenuItem(ScaleType.COPY_NUMBER.toString());
        mapScaleType.put(ScaleType.COPY_NUMBER, rb_menu_item);
        // Copy-number scaling is offered only when the codeset is CNV and the data kind is RATIO.
        // For any other combination, only LOG2 and LOG10, plus LINEAR for non-violin plots,
        // appear.
        if (experiment.getCodesetType() == CodesetType.CNV
                && model.getExperimentType() == ExperimentDataKind.RATIO) {
            submenu.add(rb_menu_item);
            group.add(rb_menu_item);
        }
        session.close();

        rb_menu_item = new JRadioButtonMenuItem(ScaleType.LOG2.toString());
        mapScaleType.put(ScaleType.LOG2, rb_menu_item);
        submenu.add(rb_menu_item);
        group.add(rb_menu_item);

        rb_menu_item = new JRadioButtonMenuItem(ScaleType.LOG10.toString());
        mapScaleType.put(ScaleType.LOG10, rb_menu_item);
        submenu.add(rb_menu_item);
        group.add(rb_menu_item);

        saveItem.addActionListener(new SaveAction(this, this.application.getPreferences()));

        saveSettingsItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveSettings();
            }
        });

        printItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PrinterJob printerJob = PrinterJob.getPrinterJob();

                Book book = new Book();
                // The user first picks a page format. The Book then holds one page that is
                // rendered by this frame's print method.
                book.append(AnalysisDataDialog.this, printerJob.pageDialog(printerJob.defaultPage()));

                printerJob.setPageable(book);

                // Printing starts only if the user confirms the print dialog.
                if (printerJob.printDialog())
                    try {
                        printerJob.print();
                    } catch (PrinterException e1) {
                        //TODO handle exception
                    }
            }
        });

        // The plot configuration action is bound to the chart that exists when the menu is built.
        commonSettingsItem.addActionListener(new ConfigurePlotAction(this.application, this, getChart()));

        // Runs last, after all items exist, so it can mark the current scale and attach handlers.
        populateScaleTypeSelection(mapScaleType);

        return menuBar;
    }

    protected abstract void saveSettings();

    private void populateScaleTypeSelection(Map<ScaleType, JRadioButtonMenuItem> mapScaleType){
        // Default chart properties are created before any scale change can write into them through
        // updateProperties.
        getChart().createDefaultProperties();
        // The current scale is marked before any listeners are attached, so this initial selection
        // does not trigger an update or a redraw.
        mapScaleType.get(getModel().getScaleType()).setSelected(true);

        // Each handler follows the same order: it stores the scale in the model, rewrites the
        // chart properties, and then redraws with refresh set to true.
        if (model.getAnalysisType() != AnalysisType.VIOLIN_PLOT) {
            mapScaleType.get(ScaleType.LINEAR).addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    ScaleType scaleType = ScaleType.LINEAR;
                    getModel().setScaleType(scaleType);
                    updateProperties(scaleType);
                    updatePlot(true);
                }
            });
        }

        mapScaleType.get(ScaleType.COPY_NUMBER).addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ScaleType scaleType = ScaleType.COPY_NUMBER;
                getModel().setScaleType(scaleType);
                updateProperties(scaleType);
                updatePlot(true);
            }
        });

        mapScaleType.get(ScaleType.LOG2).addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ScaleType scaleType = ScaleType.LOG2;
                getModel().setScaleType(scaleType);
                updateProperties(scaleType);
                updatePlot(true);
            }
        });
        mapScaleType.get(ScaleType.LOG10).addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ScaleType scaleType = ScaleType.LOG10;
                getModel().setScaleType(scaleType);
                updateProperties(scaleType);
                updatePlot(true);
            }
        });
    }

    private void updateProperties(ScaleType scaleType) {
        // Clears the resized flag and stores the scale, then derives the y-axis title from both
        // the new scale and the experiment data kind. The chart therefore relabels the axis
        // whenever the scale changes.
        getChart().getProperties().setResized(false);
        getChart().getProperties().setScaleType(scaleType);
		String yTitle = getChart().getAxisName(scaleType, model.getExperimentType());
		getChart().getProperties().setYTitle(yTitle);
    }

    /**
     * Updates the plot.
     */
    public abstract void updatePlot(boolean refresh);

    public abstract StyledChart getChart();

    public abstract Dimension getDimension();

    /**
     * Creates and returns component for saving to file.
     */
    public abstract JComponent getComponentForSave(double riDimension);

    /**
     * Sets parameters required for printing.
     */
    protected abstract void printComponent(Graphics g, PageFormat pageFormat, double widthriDimension);

    public abstract JMenuItem getLegendMenu();

    @Override
    public int print(Graphics g, PageFormat pageFormat, int page) throws
            PrinterException {
        // Only page 0 exists, so the chart always prints on exactly one page.
        if (page > 0) {
            return NO_SUCH_PAGE;
        }
        Dimension dim = getChart().getSize();
        double cHeight = dim.getHeight();
        double cWidth = dim.getWidth();
        double pHeight = pageFormat.getImageableHeight();
        double pWidth = pageFormat.getImageableWidth();
        double pXStart = pageFormat.getImageableX();
        double pYStart = pageFormat.getImageableY();
        // These ratios map the chart's on-screen size to the printable area. For example, an
        // 800-pixel-wide chart on a 468-point imageable width gives an xRatio of 0.585.
        double xRatio = pWidth / cWidth;
        double yRatio = pHeight / cHeight;
        Graphics2D g2 = (Graphics2D) (g);
        // The graphics are shifted to the imageable origin and then scaled by the width ratio on
        // both axes, which keeps the chart's aspect ratio while it is painted.
        g2.translate(pXStart, pYStart);
        g2.scale(xRatio, xRatio);
        this.getChart().paint(g2);
        return PAGE_EXISTS;
    }
}
