/*
 * Builds the wizard page where the user picks one export format and sets the shared option to drop
 * QC-flagged records. The format list is filled once from the model's providers. Selecting a
 * format shows its description, stores it in the model and switches NEXT and FINISH depending on
 * whether that format has parameters of its own. The exclusion checkbox starts from the model, is
 * overridden by any stored export preference, and each click writes both the model flag and the
 * stored preference. Validation requires a selected format and, when exclusion is on, at least one
 * unflagged record.
 */
package com.lorrivik.ui.export;

import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.wizard.WizardDialog;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Select export format page. It allows to select export type and export parameters.
 */
public class SelectExportTypePage extends ExportWizardPage {

  /** Supported export formats. */
  private ExportTypeProvider[] exportTypeProviders;

  /** List with available export formats. */
  private JList listExportType;

  /** Describe selected export format. */
  private JLabel descriptionLabel;

  /** Exclude QC flagged lanes from the export. */
  private JCheckBox checkBoxRemoveQC;

  /**
   * Create wizard page.
   *
   * @param model  export wizard model
   */
  public SelectExportTypePage(ExportWizardModel model) {
    super(model, "Select Export Format", "Please select export format.");
    // Providers are built once here, so the list reflects the data kind and experiment selection
    // at the time the page is created.
    this.exportTypeProviders = model.createExportTypeProviders();
  }

  /** {@inheritDoc} */
  public JComponent createWizardContent() {
    JPanel listPanel = new JPanel();
    listPanel.setLayout(new JideBoxLayout(listPanel, JideBoxLayout.Y_AXIS, 5));
    listPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

    listPanel.add(new JLabel("Select export format from the list below:"),
            JideBoxLayout.FIX);

    listExportType = new JList(exportTypeProviders);
    JScrollPane exportTypeListScroll = new JScrollPane(listExportType);
    listPanel.add(exportTypeListScroll, JideBoxLayout.VARY);

    JPanel descriptionPanel = new JPanel(new BorderLayout(5, 5));
    descriptionPanel.setBorder(new CompoundBorder(
            new TitledBorder(" Description "),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    descriptionPanel.setPreferredSize(new Dimension(300, 125));
    descriptionPanel.setMinimumSize(new Dimension(300, 125));
    descriptionLabel = new JLabel();
    descriptionPanel.add(descriptionLabel, BorderLayout.NORTH);
    listPanel.add(descriptionPanel, JideBoxLayout.FLEXIBLE);

    // The label only changes wording: raw data kinds say QC, all others say normalization.
    String removeFlaggedText = ExpressionDataKind.rawDataType.contains(getModel().getDataKind()) ?
            "Exclude lanes/samples flagged in QC" : "Exclude lanes/samples flagged in normalization";
    checkBoxRemoveQC = new JCheckBox(removeFlaggedText, getModel().isRemoveQcFlaggedRecords());
    checkBoxRemoveQC.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent e) {
        // The model flag is set first so that getData filters by the new state at once; the
        // preference is then saved so the choice carries over to later exports.
        getModel().setRemoveQcFlaggedRecords(checkBoxRemoveQC.isSelected());

        PreferenceExportProperties preferences =
                (PreferenceExportProperties) PreferencesUtil.get(
                        getModel().getApplication().getPreferences(), PreferenceExportProperties.key);

        // A null result from the stored preferences starts a fresh object before the flag is
        // written.
        if(preferences==null) {
          preferences=new PreferenceExportProperties();
        }
        preferences.setExcludeLanes(checkBoxRemoveQC.isSelected());
        PreferencesUtil.put(getModel().getApplication().getPreferences(), PreferenceExportProperties.key,
                preferences);
      }
    });

    PreferenceExportProperties preferences =
            (PreferenceExportProperties) PreferencesUtil.get(
                    getModel().getApplication().getPreferences(), PreferenceExportProperties.key);

    // A stored preference overrides the model's initial value. setSelected fires no action event,
    // so the listener above does not run and the model must be updated by hand to stay in step
    // with the box.
    if(preferences!=null) {
      checkBoxRemoveQC.setSelected(preferences.isExcludeLanes());
      getModel().setRemoveQcFlaggedRecords(checkBoxRemoveQC.isSelected());
    }

    JPanel optionsPanel = new JPanel(new BorderLayout(5, 5));
    optionsPanel.setBorder(new CompoundBorder(
            new TitledBorder(" Common Options "),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    optionsPanel.add(checkBoxRemoveQC, BorderLayout.WEST);
    listPanel.add(optionsPanel, JideBoxLayout.FIX);

    // Single selection guarantees that getSelectedValue names the one provider the model should
    // hold.
    listExportType.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    listExportType.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        ExportTypeProvider exportTypeProvider = (ExportTypeProvider) listExportType.getSelectedValue();

        // A null value comes from a cleared selection; the description is then emptied and the
        // model's provider becomes null.
        if (exportTypeProvider != null) {
          descriptionLabel.setText(exportTypeProvider.getDescription());
        } else {
          descriptionLabel.setText("");
        }

        getModel().setExportTypeProvider(exportTypeProvider);
        // Example: a format with no parameters gives canFinish true, so NEXT is disabled and
        // FINISH enabled; a format with parameters, or no selection, gives the reverse.
        boolean canFinish = exportTypeProvider != null && !exportTypeProvider.hasParameters();
        fireButtonEvent(canFinish ? ButtonEvent.DISABLE_BUTTON : ButtonEvent.ENABLE_BUTTON, "NEXT");
        fireButtonEvent(canFinish ? ButtonEvent.ENABLE_BUTTON : ButtonEvent.DISABLE_BUTTON, "FINISH");
      }
    });

    return listPanel;
  }

  /** {@inheritDoc} */
  protected boolean isPageValid(ExportWizardModel model) {
    boolean valid = model.getExportTypeProvider() != null;
    WizardDialog wizard = model.getWizard().getDialog();

    if (!valid) {
      DialogUtil.showWarning(wizard, "No Export Format Selected",
              "Please select export format.",
              AppIconTheme.loadIcon(Icons.ACTION_EXPORT_LARGE));
    } else if (checkBoxRemoveQC.isSelected()) {
      // getData filters out flagged items only because the checkbox is selected, so an empty list
      // here means every record was flagged.
      List data = model.getData();
      if (data.size() == 0) {
        DialogUtil.showWarning(wizard, "Nothing To Export",
                "There is nothing to export, since all data is flagged and excluded.",
                AppIconTheme.loadIcon(Icons.ACTION_EXPORT_LARGE));
        valid = false;
      }
    }

    return valid;
  }

  /** {@inheritDoc} */
  public void setupWizardButtons() {
    // Unlike the base page, BACK is disabled here; FINISH stays off until the list listener
    // enables it for a format without parameters.
    fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "BACK");
    fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
    fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "FINISH");
  }
}
