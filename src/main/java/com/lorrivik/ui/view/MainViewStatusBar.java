/*
 * Status bar with three items: a free-text action label, a selection-count label and a clock. The
 * action label starts with a welcome line naming the application and is later replaced through
 * setActionText. Seven list selection models (lanes, codesets, studies, experiments, ratio,
 * normalized and combined data) all write the one shared selection label, so it shows whichever
 * list reported a change most recently. The text is built by generateTableSelectionText from the
 * selected items and the row count of the table.
 */
package com.lorrivik.ui.view;

import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.jidesoft.status.TimeStatusBarItem;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.Study;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSelection;
import com.lorrivik.ui.Application;

import java.util.List;

import javax.swing.SwingConstants;

public class MainViewStatusBar extends StatusBar implements Texts {

    /**
     * Field rather than local so that setActionText can replace its text after construction.
     */
    private LabelStatusBarItem statusBarActionLabel = new LabelStatusBarItem("Line");

    public MainViewStatusBar(Application application) {
        statusBarActionLabel.setText("Welcome to " + application.getName());
        statusBarActionLabel.setAlignment(SwingConstants.LEFT);

        final LabelStatusBarItem statusBarSelectionLabel = new LabelStatusBarItem("Line");
        // Fixed preferred width of 150 for the selection label, such as "3 of 20 rows selected".
        statusBarSelectionLabel.setPreferredWidth(150);

        final AppSelection selection = application.getSelection();

        final AppListSelectionModel<Lane> lanesListSelection = selection.getLanesListSelection();
        // Each of the seven listeners below follows the same pattern, overwriting the shared label
        // with no record of which list it came from.
        lanesListSelection.addSelectionListener(new AppListSelectionModel.Listener<Lane>() {
            public void selectionChanged(List<Lane> newSelection, int viewRowCount) {
                final String text = generateTableSelectionText(newSelection, viewRowCount);
                statusBarSelectionLabel.setText(text);
            }
        });

        final AppListSelectionModel<Codeset> codesetListSelection = selection.getCodesetListSelection();
        codesetListSelection.addSelectionListener(new AppListSelectionModel.Listener<Codeset>() {
            public void selectionChanged(List<Codeset> newSelection, int viewRowCount) {
                final String text = generateTableSelectionText(newSelection, viewRowCount);
                statusBarSelectionLabel.setText(text);
            }
        });

        final AppListSelectionModel<Study> studiesListSelection = selection.getStudiesListSelection();
        studiesListSelection.addSelectionListener(new AppListSelectionModel.Listener<Study>() {
            public void selectionChanged(List<Study> newSelection, int viewRowCount) {
                final String text = generateTableSelectionText(newSelection, viewRowCount);
                statusBarSelectionLabel.setText(text);
            }
        });

        final AppListSelectionModel<Experiment> experimentsListSelection = selection.getExperimentsListSelection();
        experimentsListSelection.addSelectionListener(new AppListSelectionModel.Listener<Experiment>() {
            public void selectionChanged(List<Experiment> newSelection, int viewRowCount) {
                final String text = generateTableSelectionText(newSelection, viewRowCount);
                statusBarSelectionLabel.setText(text);
            }
        });

        final AppListSelectionModel<RatioData> ratioDataListSelection = selection.getRatioDataListSelection();
        ratioDataListSelection.addSelectionListener(new AppListSelectionModel.Listener<RatioData>() {
            public void selectionChanged(List<RatioData> newSelection, int viewRowCount) {
                final String text = generateTableSelectionText(newSelection, viewRowCount);
                statusBarSelectionLabel.setText(text);
            }
        });

        final AppListSelectionModel<NormalizedData> normalizedDataListSelection = selection.getNormalizedDataListSelection();
        normalizedDataListSelection.addSelectionListener(new AppListSelectionModel.Listener<NormalizedData>() {
            public void selectionChanged(List<NormalizedData> newSelection, int viewRowCount) {
                final String text = generateTableSelectionText(newSelection, viewRowCount);
                statusBarSelectionLabel.setText(text);
            }
        });

        final AppListSelectionModel<CombinedData> combinedDataListSelection = selection.getCombinedDataListSelection();
        combinedDataListSelection.addSelectionListener(new AppListSelectionModel.Listener<CombinedData>() {
            public void selectionChanged(List<CombinedData> newSelection, int viewRowCount) {
                final String text = generateTableSelectionText(newSelection, viewRowCount);
                statusBarSelectionLabel.setText(text);
            }
        });


        // VARY gives the action label the space left after the two FLEXIBLE items.
        add(statusBarActionLabel, JideBoxLayout.VARY);

        add(statusBarSelectionLabel, JideBoxLayout.FLEXIBLE);

        add(new TimeStatusBarItem(), JideBoxLayout.FLEXIBLE);
    }

    public void setActionText(String text) {
        statusBarActionLabel.setText(text);
    }

    /**
     * Raw List so that the seven differently typed selection lists share one helper; only size()
     * is read, so newSelection must not be null.
     */
    private static String generateTableSelectionText(List newSelection, int viewRowCount) {
        final int selectedRowCount = newSelection.size();
        // Gives an empty label when the table shows no rows, even if the selection is not empty;
        // otherwise 3 selected of 20 shown rows reads "3 of 20 rows selected".
        return (viewRowCount == 0) ? "" : selectedRowCount + " of " + viewRowCount + " rows selected";
    }

}
