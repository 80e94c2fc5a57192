/*
 * Shows a modal table of genes whose counts fall below a threshold and reports whether the user
 * chose to continue. The constructor takes the gene container for that threshold from the design
 * model and creates a dialog owned by the wizard's dialog. showDialog returns true at once when
 * the container holds no genes. Otherwise it sizes, centers and builds the content, then blocks
 * until a button listener hides and disposes the dialog. The listeners write the shared state
 * field, which showDialog returns once setVisible comes back.
 */
package com.lorrivik.ui.experimentDesign.subcodenormalization;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.Texts;
import com.lorrivik.services.experiment.ExpressedGenesContainer;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.AbstractDialog;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.experimentDesign.ExperimentDesignModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ExpressedGenesDialog implements Texts {

    /**
     * Written true by Continue and false by Cancel; if the window is closed without a button it
     * keeps its initial false, so that counts as cancel.
     */
    private boolean state;
    private final JDialog dialog;
    private final ExperimentDesignModel model;
    private final ExpressedGenesContainer container;

    public ExpressedGenesDialog(ExperimentDesignModel model, float threshold) {
        this.model = model;
        // The container is computed once here for the given threshold, so the table reflects the
        // threshold at construction time only.
        this.container = model.getExpressedGenesContainer(threshold);
        this.dialog = new JDialog(model.getWizard().getDialog(), "Low Count Genes");
    }

    public boolean showDialog() {
        // With no low-count genes there is nothing to warn about, so the caller proceeds without a
        // dialog ever appearing.
        if (container.getNameGene().size() == 0) {
            return true;
        }
        dialog.setSize(getSize());
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        Point center = new Point(dimension.width / 2, dimension.height / 2);
        // Centers on the screen, e.g. a 1920x1080 screen and an 800x600 dialog give a top-left
        // corner of (560, 240); the size must be set first or getWidth and getHeight would be
        // zero.
        Point position = new Point(center.x - dialog.getWidth() / 2, center.y - dialog.getHeight() / 2);
        dialog.setLocation(position);
        dialog.setContentPane(createContentPanel());
        // Being modal makes setVisible block until a listener hides the dialog, so the state read
        // on the next lines is the user's choice.
        dialog.setModal(true);
        dialog.setVisible(true);
        return state;
    }

    private Dimension getSize() {
        return DialogUtil.getLargeDialogSize();
    }

    private JPanel createContentPanel() {
        JPanel result = new JPanel();
        result.setLayout(new JideBoxLayout(result, JideBoxLayout.Y_AXIS));
        result.add(createBannerPanel(), JideBoxLayout.FIX);
        // VARY lets the table take the spare height while the banner and buttons keep their fixed
        // size.
        result.add(createTablePanel(), JideBoxLayout.VARY);
        result.add(createButtonPanel(), JideBoxLayout.FIX);
        return result;
    }

    private JPanel createTablePanel() {
        ExpressedGenesTableModel tableModel = new ExpressedGenesTableModel(container);
        WithRowNumberTable table = new WithRowNumberTable(model.getApplication(), tableModel);
        tableModel.showAll();
        JPanel result = new JPanel(new BorderLayout());
        result.add(table, BorderLayout.CENTER);
        return result;
    }

    public JPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.setAlignment(SwingConstants.CENTER);
        JButton cancelButton = new JButton("Cancel");
        JButton continueButton = new JButton("Continue");
        // ButtonPanel orders buttons by their declared type rather than by the order they are
        // added.
        buttonPanel.addButton(continueButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                state = false;
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
        continueButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                state = true;
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 4));
        return buttonPanel;
    }

    private JPanel createBannerPanel() {
        BannerPanel bannerPanel = new BannerPanel("Low Count Genes", "The following genes have low count levels for at least one reference sample(s). This cross RLF experiment may not support accurate comparisons. Press cancel to adjust reference sample(s), or proceed to continue with the selected reference samples.", AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_BANNER_ICON));
        AbstractDialog.setupBannerPanel(bannerPanel);
        return bannerPanel;
    }

}
