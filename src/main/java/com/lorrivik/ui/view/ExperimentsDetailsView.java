/*
 * Shows details for the experiment tree selection as two tabs, "List" and "Properties", each a
 * CardLayout panel whose cards are keyed by ViewState names. A selection change picks a properties
 * card from the entity's own type and a list card from the kind of data it provides, then brings
 * the List tab to the front. The current list state is kept in listViewState, which each table
 * panel reads through its ComponentVisibilityIndicator to learn whether it is the card on show.
 */
package com.lorrivik.ui.view;

import com.jidesoft.swing.JideTabbedPane;
import com.lorrivik.model.Entity;
import com.lorrivik.model.ExperimentsProvider;
import com.lorrivik.model.StudiesProvider;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Study;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.ComponentVisibilityIndicator;
import com.lorrivik.ui.component.TabbedPane;
import com.lorrivik.ui.component.panel.AnalysisDataPanel;
import com.lorrivik.ui.component.panel.ExperimentCombinedDataPanel;
import com.lorrivik.ui.component.panel.ExperimentDataLanesTablePanel;
import com.lorrivik.ui.component.panel.ExperimentNormalizedDataPanel;
import com.lorrivik.ui.component.panel.ExperimentPropertiesPanel;
import com.lorrivik.ui.component.panel.ExperimentRatioDataPanel;
import com.lorrivik.ui.component.panel.ExperimentsTablePanel;
import com.lorrivik.ui.component.panel.StudiesTablePanel;
import com.lorrivik.ui.component.panel.StudyPropertiesPanel;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

public class ExperimentsDetailsView extends JPanel implements Texts, UIConstants {

    /**
     * Built by createContent; the selection handler uses these three fields, so createContent must
     * run before any selection event reaches it.
     */
    private JPanel tablePanel;
    private JPanel propertiesPanel;
    private JideTabbedPane tabbedPane;

    /**
     * Constant order matters: changePropertiesState relies on NOTHING, STUDY and EXPERIMENT coming
     * first, since propertiesPanel has cards only for those.
     */
    private enum ViewState {
        NOTHING,
        STUDY,
        EXPERIMENT,
        EXPERIMENT_RAW_DATA,
        EXPERIMENT_NORMALIZED_DATA,
        EXPERIMENT_COMBINED_DATA,
        EXPERIMENT_RATIO_DATA,
        ANALYSIS_DATA
    }

    /**
     * Starts as NOTHING, which has no card in tablePanel, so every visibility indicator reports
     * false until a list state is chosen.
     */
    private ViewState listViewState = ViewState.NOTHING;

    public ExperimentsDetailsView(Application application) {
        final AppSingleSelectionModel<Entity> experimentTreeSelection = application.getSelection().getExperimentTreeSelection();
        experimentTreeSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
            @Override
            public void selectionChanged(Entity newSelection) {
                experimentTreeSelectionChanged(newSelection);
            }
        });

        // The listener was registered above, before the panels exist; it only works once
        // createContent below has filled the fields.
        setLayout(new BorderLayout());
        add(createContent(application), BorderLayout.CENTER);
    }

    private void experimentTreeSelectionChanged(Entity selectedObject) {
        // A null or unmatched selection shows the empty NOTHING card in the Properties tab.
        if (selectedObject instanceof Study) changePropertiesState(ViewState.STUDY);
        else if (selectedObject instanceof Experiment) changePropertiesState(ViewState.EXPERIMENT);
        else changePropertiesState(ViewState.NOTHING);

        // The checks run in order, so an entity that is both a StudiesProvider and an
        // ExperimentsProvider gets the STUDY list; an entity matching none leaves the list card
        // and listViewState as they were.
        if (selectedObject instanceof StudiesProvider) changeListState(ViewState.STUDY);
        else if (selectedObject instanceof ExperimentData) {
            ExperimentData experimentData = (ExperimentData) selectedObject;
            // Without a default, a kind not matched by a case leaves the list card unchanged.
            switch (experimentData.getKind()) {
                case RAW:
                    changeListState(ViewState.EXPERIMENT_RAW_DATA);
                    break;
                case NORMALIZED:
                    changeListState(ViewState.EXPERIMENT_NORMALIZED_DATA);
                    break;
                case COMBINED:
                    changeListState(ViewState.EXPERIMENT_COMBINED_DATA);
                    break;
                case RATIO:
                    changeListState(ViewState.EXPERIMENT_RATIO_DATA);
                    break;
                case ANALYSIS:
                    changeListState(ViewState.ANALYSIS_DATA);
                    break;
            }
        } else if (selectedObject instanceof ExperimentsProvider) changeListState(ViewState.EXPERIMENT);

        // Every selection change brings the List tab (index 0) to the front, even when the list
        // card did not change.
        tabbedPane.setSelectedIndex(0);
    }

    private void changePropertiesState(ViewState viewState) {
        // compareTo follows declaration order, so any state after EXPERIMENT (for example
        // EXPERIMENT_RAW_DATA) throws instead of asking CardLayout for a card that propertiesPanel
        // lacks.
        if (viewState.compareTo(ViewState.EXPERIMENT) > 0) throw new IllegalStateException(viewState.name());

        ((CardLayout) propertiesPanel.getLayout()).show(propertiesPanel, viewState.name());
    }

    private void changeListState(ViewState viewState) {
        // Updated before the card is shown, so the indicators already report the new state.
        listViewState = viewState;
        ((CardLayout) tablePanel.getLayout()).show(tablePanel, viewState.name());
    }

    /**
     * Cards are added under ViewState names, which must match the names passed to show() in the
     * change methods.
     */
    private JComponent createContent(Application application) {

        final JPanel emptyPanel = new JPanel();
        emptyPanel.setBorder(VIEW_DEFAULT_BORDER);

        propertiesPanel = new JPanel(new CardLayout());
        propertiesPanel.add(emptyPanel, ViewState.NOTHING.name());
        propertiesPanel.add(new StudyPropertiesPanel(application), ViewState.STUDY.name());
        propertiesPanel.add(new ExperimentPropertiesPanel(application), ViewState.EXPERIMENT.name());

        tabbedPane = new TabbedPane();
        tablePanel = new JPanel(new CardLayout());
        tablePanel.setBorder(new CompoundBorder(VIEW_DEFAULT_BORDER, BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        // Each indicator compares listViewState with the card's own state, e.g. this one is true
        // only after changeListState(STUDY).
        tablePanel.add(new StudiesTablePanel(application, new ComponentVisibilityIndicator() {
            @Override
            public boolean isCurrentlyVisible() {
                return listViewState == ViewState.STUDY;
            }
        }), ViewState.STUDY.name());
        // The only table card given no visibility indicator.
        tablePanel.add(new ExperimentsTablePanel(application), ViewState.EXPERIMENT.name());
        tablePanel.add(new ExperimentDataLanesTablePanel(application, new ComponentVisibilityIndicator() {
            @Override
            public boolean isCurrentlyVisible() {
                return listViewState == ViewState.EXPERIMENT_RAW_DATA;
            }
        }), ViewState.EXPERIMENT_RAW_DATA.name());
        tablePanel.add(new ExperimentNormalizedDataPanel(application, new ComponentVisibilityIndicator() {
            @Override
            public boolean isCurrentlyVisible() {
                return listViewState == ViewState.EXPERIMENT_NORMALIZED_DATA;
            }
        }), ViewState.EXPERIMENT_NORMALIZED_DATA.name());
        tablePanel.add(new ExperimentCombinedDataPanel(application, new ComponentVisibilityIndicator() {
            @Override
            public boolean isCurrentlyVisible() {
                return listViewState == ViewState.EXPERIMENT_COMBINED_DATA;
            }
        }), ViewState.EXPERIMENT_COMBINED_DATA.name());
        tablePanel.add(new ExperimentRatioDataPanel(application, new ComponentVisibilityIndicator() {
            @Override
            public boolean isCurrentlyVisible() {
                return listViewState == ViewState.EXPERIMENT_RATIO_DATA;
            }
        }), ViewState.EXPERIMENT_RATIO_DATA.name());

        tablePanel.add(new AnalysisDataPanel(application, new ComponentVisibilityIndicator() {
            @Override
            public boolean isCurrentlyVisible() {
                return listViewState == ViewState.ANALYSIS_DATA;
            }
        }), ViewState.ANALYSIS_DATA.name());


        tabbedPane.addTab("List", AppIconTheme.loadIcon(Icons.MAIN_VIEW_TAB_LIST), tablePanel);
        // Mnemonic indices follow addTab order: 0 is List (Alt+L), 1 is Properties (Alt+P).
        tabbedPane.setMnemonicAt(0, KeyEvent.VK_L);
        tabbedPane.addTab("Properties", AppIconTheme.loadIcon(Icons.MAIN_VIEW_TAB_PROPERTIES), propertiesPanel);
        tabbedPane.setMnemonicAt(1, KeyEvent.VK_P);

        return tabbedPane;
    }

}
