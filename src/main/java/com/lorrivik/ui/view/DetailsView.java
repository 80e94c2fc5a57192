/*
 * Switches the details area between a welcome card, a raw-data details card and an experiments
 * details card, driven by the raw-data tree selection and the experiment tree selection. A
 * non-null selection in either tree shows its card at once, and every change restarts a short
 * timer. The welcome card comes back only when that timer fires while both trees are empty.
 */
package com.lorrivik.ui.view;

import com.lorrivik.model.Entity;
import com.lorrivik.ui.AppSelection;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class DetailsView extends JPanel implements ActionListener, UIConstants {

    private enum ViewState {
        WELCOME, RAW_DATA, EXPERIMENTS
    }

    /**
     * Independent flags, one per tree, written only by the listeners below; a selection kept in
     * one tree holds off the welcome card even while the other tree is empty.
     */
    private boolean rawDataSelected = false;
    private boolean experimentDataSelected = false;

    /**
     * With the 50 ms delay, clearing one tree and selecting in the other moments later does not
     * briefly show the welcome card, because each restart() postpones the check.
     */
    private final Timer timer = new Timer(50, this);

    public DetailsView(Application application) {
        super(new CardLayout());

        final AppSelection appSelection = application.getSelection();
        final AppSingleSelectionModel<Entity> rawDataSelection = appSelection.getRawTreeSelection();
        rawDataSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
            @Override
            public void selectionChanged(Entity newSelection) {
                rawDataSelected = newSelection != null;
                if (rawDataSelected) changeState(ViewState.RAW_DATA);
                // Restarted even for a non-null selection, so a pending welcome check is pushed
                // back.
                timer.restart();
            }
        });

        final AppSingleSelectionModel<Entity> experimentsSelection = appSelection.getExperimentTreeSelection();
        experimentsSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
            @Override
            public void selectionChanged(Entity newSelection) {
                experimentDataSelected = newSelection != null;
                if (experimentDataSelected) changeState(ViewState.EXPERIMENTS);
                timer.restart();

            }
        });

        final JPanel welcomePanel = new JPanel(new BorderLayout());
        welcomePanel.setBorder(new CompoundBorder(new EmptyBorder(22, 0, 0, 0), VIEW_DEFAULT_BORDER));
        welcomePanel.add(new WelcomeView(application), BorderLayout.CENTER);
        add(welcomePanel, ViewState.WELCOME.name());
        add(new RawDataDetailsView(application), ViewState.RAW_DATA.name());
        add(new ExperimentsDetailsView(application), ViewState.EXPERIMENTS.name());
    }

    public void actionPerformed(ActionEvent e) {
        checkForWelcomeViewState();
        // Swing timers repeat by default; stopping here makes each restart a single delayed check.
        timer.stop();
    }

    /**
     * Leaves whichever card is showing unless both flags are false.
     */
    private void checkForWelcomeViewState() {
        if (rawDataSelected == false &&
                experimentDataSelected == false) {
            changeState(ViewState.WELCOME);
        }
    }

    private void changeState(ViewState viewState) {
        ((CardLayout) getLayout()).show(this, viewState.name());
    }

}
