/*
 * Shows details of whatever is selected in the raw-data tree as a two-tab pane, List and
 * Properties, where each tab is a card panel keyed by ViewState names. The constructor subscribes
 * to the raw tree selection. Each change picks one properties card from the entity's concrete type
 * and, separately, one list card from the provider interface the entity implements. listViewState
 * records which list card is shown, so the two table panels can ask whether they are the one on
 * screen.
 */
package com.lorrivik.ui.view;

import com.jidesoft.swing.JideTabbedPane;
import com.lorrivik.model.CodesetListProvider;
import com.lorrivik.model.Entity;
import com.lorrivik.model.LanesProvider;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.ComponentVisibilityIndicator;
import com.lorrivik.ui.component.TabbedPane;
import com.lorrivik.ui.component.panel.CodesetPropertiesPanel;
import com.lorrivik.ui.component.panel.CodesetTablePanel;
import com.lorrivik.ui.component.panel.LanePropertiesPanel;
import com.lorrivik.ui.component.panel.RawDetailsViewLanesTablePanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

public class RawDataDetailsView extends JPanel implements Texts, UIConstants {
    /**
     * All the possible states of the view
     * Views for main details panel and list are different
     *
     */
    private enum ViewState {
        /** Nothing selected */
        NOTHING,
        /** Lane selected */
        LANE,
        /** Codeset selected */
        CODESET;
    }

    private JPanel propertiesPanel;
    private JPanel tablePanel;
    /**
     * Starts as NOTHING, which has no list card, so until the first provider is selected the LANE
     * card (added first) is displayed while neither visibility indicator reports true.
     */
    private ViewState listViewState = ViewState.NOTHING;

    public RawDataDetailsView(Application application) {
        final AppSingleSelectionModel<Entity> rawDataSelection = application.getSelection().getRawTreeSelection();
        rawDataSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
            @Override
            public void selectionChanged(Entity newSelection) {
                rawDataSelectionChanged(newSelection);
            }
        });
        setLayout(new BorderLayout());
        add(createContent(application), BorderLayout.CENTER);
    }

    private void rawDataSelectionChanged(Entity selectedObject) {
        if (selectedObject instanceof Codeset) {
            changePropertiesState(ViewState.CODESET);
        } else if (selectedObject instanceof Lane) {
            changePropertiesState(ViewState.LANE);
        } else {
            changePropertiesState(ViewState.NOTHING);
        }
        // Checked independently of the properties card: a selection that implements neither
        // provider interface, including null, leaves the list card and listViewState as they were.
        if (selectedObject instanceof CodesetListProvider) {
            changeListState(ViewState.CODESET);
        } else if (selectedObject instanceof LanesProvider) {
            changeListState(ViewState.LANE);
        }
    }

    private void changePropertiesState(ViewState viewState) {
        ((CardLayout)propertiesPanel.getLayout()).show(propertiesPanel, viewState.name());
    }

    private void changeListState(ViewState viewState) {
        // Guards against NOTHING, for which tablePanel has no card; e.g. NOTHING has ordinal 0 and
        // LANE 1, so the comparison is negative and an exception is thrown.
        if (viewState.compareTo(ViewState.LANE) < 0) {
            throw new IllegalStateException(viewState.name());
        }
        // Set before the card switch, so the indicators created in createContent already read the
        // new state.
        listViewState = viewState;
        ((CardLayout)tablePanel.getLayout()).show(tablePanel, viewState.name());
    }

    /**
     * @return Content panel
     */
    private JComponent createContent(Application application) {
        JPanel emptyPanel = new JPanel();
        emptyPanel.setBorder(VIEW_DEFAULT_BORDER);

        // Card names must equal ViewState.name() values because the state-change methods show
        // cards by those strings.
        propertiesPanel = new JPanel(new CardLayout());
        propertiesPanel.add(emptyPanel, ViewState.NOTHING.name());
        propertiesPanel.add(new LanePropertiesPanel(application), ViewState.LANE.name());
        propertiesPanel.add(new CodesetPropertiesPanel(application), ViewState.CODESET.name());

        JideTabbedPane tabbedPane = new TabbedPane();

        tablePanel = new JPanel(new CardLayout());
        tablePanel.setBorder(new CompoundBorder(VIEW_DEFAULT_BORDER, BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        tablePanel.add(new RawDetailsViewLanesTablePanel(application, new ComponentVisibilityIndicator() {
            @Override
            public boolean isCurrentlyVisible() {
                return (listViewState == ViewState.LANE);
            }
        }), ViewState.LANE.name());
        tablePanel.add(new CodesetTablePanel(application, new ComponentVisibilityIndicator() {
            @Override
            public boolean isCurrentlyVisible() {
                return (listViewState == ViewState.CODESET);
            }
        }), ViewState.CODESET.name());

        tabbedPane.addTab("List", AppIconTheme.loadIcon(Icons.MAIN_VIEW_TAB_LIST), tablePanel);
        // Mnemonic indexes follow tab insertion order: List at 0, Properties at 1.
        tabbedPane.setMnemonicAt(0, 'L');
        tabbedPane.addTab("Properties", AppIconTheme.loadIcon(Icons.MAIN_VIEW_TAB_PROPERTIES), propertiesPanel);
        tabbedPane.setMnemonicAt(1, 'P');
        return tabbedPane;
    }

}
