/*
 * Dialog made from AbstractDialog's create hooks: a banner, one ChooseCodesetPage inside a
 * CardLayout panel, and OK and Cancel buttons. The OK action passes the page's chosen lane samples
 * to the model under the key given at construction and records RESULT_AFFIRMED. Cancel records
 * RESULT_CANCELLED. Both actions hide and dispose the dialog.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.AbstractDialog;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Dialog that let user to add samples to the existing Reference Samples from user selected codeset
 */
public class ReferenceSamplesSelectionDialog extends AbstractDialog {

    private static final String ADD_REFERENCE_SAMPLES_TEXT = "Add Reference Samples from selected Codeset";
    private static final String ADD_REFERENCE_SAMPLES_TITLE = "Reference Samples Selection";
    private static final String TITLE = "Select Reference Samples";
    private static final String ADD_SELECTED_REFERENCE_SAMPLES = "Add selected reference samples";
    /**
     * Filled once in the constructor with the model's lane samples at that time.
     */
    private final List<LaneSample> laneSamples = new ArrayList<>();
    private final ExperimentDesignModel model;
    private JPanel mainPanel;
    private BannerPanel bannerPanel;
    private JButton okButton;
    private ChooseCodesetPage chooseCodesetPage;
    /**
     * Passed to ChooseCodesetPage when the content panel is built.
     */
    private String batchId;
    /**
     * Tells the model under which entry the added lane samples are stored.
     */
    private String key;

    /**
     * Constructs a new dialog.
     *
     * @param model current model
     */
    public ReferenceSamplesSelectionDialog(ExperimentDesignModel model, String batchId, String key) {
        super(model.getApplication().getFrame(), model.getApplication(), ADD_REFERENCE_SAMPLES_TITLE);
        this.model = model;
        laneSamples.addAll(model.getLaneSamples());
        this.batchId = batchId;
        this.key = key;
    }

    @Override
    public JComponent createBannerPanel() {
        bannerPanel = new BannerPanel(ADD_REFERENCE_SAMPLES_TITLE, ADD_REFERENCE_SAMPLES_TEXT,
                AppIconTheme.loadIcon(Icons.APP_ICON_LARGE));
        // Replaces the title given to the BannerPanel constructor, so the banner shows TITLE.
        bannerPanel.setTitle(TITLE);
        setupBannerPanel(bannerPanel);
        return bannerPanel;
    }


    @Override
    public JComponent createContentPanel() {
        chooseCodesetPage = new ChooseCodesetPage(model
                , batchId);

        // A CardLayout panel holding the codeset page as its only card.
        mainPanel = new JPanel(new CardLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0,
                10));
        mainPanel.add(chooseCodesetPage);

        return mainPanel;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        final ButtonPanel buttonPanel = new ButtonPanel();
        okButton = new JButton();
        final JButton cancelButton = new JButton();
        okButton.setName("OK");
        cancelButton.setName("CANCEL");
        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

        okButton.setAction(new AbstractAction(ADD_SELECTED_REFERENCE_SAMPLES) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The page is read at click time, so the samples are whatever is selected when OK
                // is pressed.
                model.setAdditionalLaneSamples(chooseCodesetPage.getLaneSamples(), key);
                setDialogResult(RESULT_AFFIRMED);
                setVisible(false);
                dispose();
            }
        });
        cancelButton.setAction(new AbstractAction("Cancel") {
            @Override
            public void actionPerformed(final ActionEvent e) {
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });
        okButton.setVisible(true);
        // Cancel's action becomes the dialog's default cancel action as well.
        setDefaultCancelAction(cancelButton.getAction());
        // In Swing, Enter activates the default button, so Enter runs the OK action.
        getRootPane().setDefaultButton(okButton);
        // The inner button panel is wrapped in an outer one so that each can carry its own border
        // spacing.
        final ButtonPanel result = new ButtonPanel();
        result.add(buttonPanel, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(7, 0, 0, 0));
        result.setBorder(BorderFactory.createEmptyBorder(3, 10, 10, 10));
        return result;
    }
}
