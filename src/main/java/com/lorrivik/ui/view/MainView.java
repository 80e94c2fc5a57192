/*
 * Builds the main window content: a proportional horizontal split with a tabbed pane holding the
 * raw-data and experiment trees on one side and the details view on the other, plus a status bar
 * underneath. Selecting a study or experiment in the experiment tree brings the Experiments tab
 * forward. Each updateView reloads both trees and resizes the split from the raw-data tree's
 * preferred width.
 */
package com.lorrivik.ui.view;

import com.jidesoft.app.framework.DataModel;
import com.jidesoft.app.framework.DataModelException;
import com.jidesoft.app.framework.gui.DataViewPane;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.JideTabbedPane;
import com.lorrivik.model.Entity;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Study;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.TabbedPane;
import com.lorrivik.ui.view.treeView.ExperimentsTreeView;
import com.lorrivik.ui.view.treeView.RawDataTreeView;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

public class MainView extends DataViewPane implements Texts, UIConstants {

    private JideTabbedPane tabbedPane;
    private MainViewStatusBar statusBar;
    private RawDataTreeView rawDataTreeView;
    private ExperimentsTreeView experimentsTreeView;
    private JideSplitPane splitPane;

    /**
     * Fails with ClassCastException unless the framework's application is an Application.
     */
    public Application getMainApplication() {
        return (Application) getApplication();
    }

    private enum ViewState {
        RAW_DATA, EXPERIMENTS
    }

    /**
     * Tab indices match the addTab order in createSplitPane: 0 is Raw Data, 1 is Experiments.
     */
    private void changeState(ViewState viewState) {
        switch (viewState) {
            case RAW_DATA:
                tabbedPane.setSelectedIndex(0);
                break;
            case EXPERIMENTS:
                tabbedPane.setSelectedIndex(1);
                break;
        }
    }

    /**
     * The status bar must exist before setStatusBarActionText is called, so this must run first.
     */
    protected void initializeComponents() {
        final Application application = getMainApplication();
        statusBar = new MainViewStatusBar(application);
        add(createSplitPane(), BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);

        final AppSingleSelectionModel<Entity> experimentTreeSelection = application.getSelection().getExperimentTreeSelection();
        // Registered as a forced listener on the experiment tree selection, unlike the plain
        // listeners the details views use.
        experimentTreeSelection.addForcedSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
            @Override
            public void selectionChanged(Entity newSelection) {
                selectAppropriateDetailsView(newSelection);
            }
        });

    }

    private JideSplitPane createSplitPane() {
        final Application application = getMainApplication();

        splitPane = new JideSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // Proportional layout lets updateView set the tree side's share through setProportions.
        splitPane.setProportionalLayout(true);
        splitPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        final DetailsView detailsViewPanel = new DetailsView(application);
        rawDataTreeView = new RawDataTreeView(application);
        experimentsTreeView = new ExperimentsTreeView(application);

        tabbedPane = new TabbedPane();
        tabbedPane.addTab("Raw Data", AppIconTheme.loadIcon(Icons.MAIN_VIEW_TAB_RAW_DATA), rawDataTreeView);
        tabbedPane.setMnemonicAt(0, KeyEvent.VK_R);
        tabbedPane.addTab("Experiments", AppIconTheme.loadIcon(Icons.MAIN_VIEW_TAB_EXPERIMENTS), experimentsTreeView);
        tabbedPane.setMnemonicAt(1, KeyEvent.VK_E);

        splitPane.add(tabbedPane, JideBoxLayout.FLEXIBLE);
        splitPane.add(detailsViewPanel, JideBoxLayout.VARY);

        return splitPane;
    }

    @Override
    public void updateView(DataModel dataModel) throws DataModelException {
        rawDataTreeView.reload();
        experimentsTreeView.reload();

        // Tree share = (preferred raw-tree width − 35) / split minimum width, capped at 0.35; e.g.
        // 235 / 1000 gives 0.2, while 535 / 1000 gives 0.5, which is cut to 0.35.
        double widthProportion;
        Double preferredWidth = rawDataTreeView.getPreferredSize().getWidth();
        widthProportion = (preferredWidth - 35) / splitPane.getMinimumSize().getWidth();
        
        if (widthProportion > 0.35) widthProportion = 0.35;

        splitPane.setProportions(new double[]{widthProportion});
    }

    /**
     * Only valid after initializeComponents has created statusBar.
     */
    public void setStatusBarActionText(String text) {
        statusBar.setActionText(text);
    }

    /**
     * Any other selection, null included, leaves the current tab alone.
     */
    private void selectAppropriateDetailsView(Entity newSelection) {
        if (newSelection instanceof Study) {
            changeState(ViewState.EXPERIMENTS);
        } else if (newSelection instanceof Experiment) {
            changeState(ViewState.EXPERIMENTS);
        }
    }

    public void expandExperimentNode(Experiment experiment) {
        experimentsTreeView.expandExperimentNode(experiment);
    }
}
