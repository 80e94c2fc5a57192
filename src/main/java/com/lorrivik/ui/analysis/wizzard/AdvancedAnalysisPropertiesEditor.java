/*
 * Swing form for the first step of an advanced analysis: analysis name, a list of analysis
 * plugins, a read-only description, and an output directory. The name is revalidated on every
 * caret change: it must be non-blank, free of special characters, and not already used by another
 * analysis in the experiment. Choosing a plugin sets it on the model, clears the model's warnings
 * and rebuilds the wizard's plugin pages. initialization fills the list, blocks and greys out
 * unavailable plugins, and selects the only available plugin when there is exactly one.
 * applyNewExperimentValues copies the form into an Analysis, and isRVersionCompatible checks the
 * chosen plugin against the installed R.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.PluginInfo;
import com.lorrivik.model.Texts;
import com.lorrivik.model.Version;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.analysis.AnalysisDataService;
import com.lorrivik.services.analysis.impl.AdvancedAnalysisIntegrationService;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.services.util.StringUtil;
import com.lorrivik.ui.analysis.AdvancedAnalysisPreferences;
import com.lorrivik.ui.component.panel.AbstractPropertiesPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings({"WeakerAccess", "unchecked"})
public class AdvancedAnalysisPropertiesEditor extends AbstractPropertiesPanel implements Texts {

    protected final AnalysisWizardModel model;
    protected final AnalysisDataService analysisDataService;
    protected JTextField fieldName;
    protected JList<PluginInfo> analysisType;
    protected JTextArea fieldDescription;
    // Starts from the saved preference path, if a preference exists; Browse replaces it. It stays
    // null when there is no preference and nothing has been picked.
    private File selectedDirectory;
    // Set only while still -1, so it holds the index of the first available plugin;
    // hasValidRScript reads it.
    private int firstAvailableIndex = -1;

    public AdvancedAnalysisPropertiesEditor(final AnalysisWizardModel model) {
        this.model = model;
        final ServiceFactory serviceFactory = model.getApplication().getServiceFactory();
        this.analysisDataService = serviceFactory.createAnalysisDataService();

        setLayout(new GridBagLayout());

        final GridBagConstraints c = new GridBagConstraints();

        final Insets labelInsets = new Insets(5, 5, 5, 20);
        final Insets controlInsets = new Insets(5, 5, 5, 5);

        // Each row puts a label at RELATIVE width with no horizontal weight and a control at
        // REMAINDER width with weight 1, so the control takes the extra width and ends the row.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = labelInsets;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0;
        c.gridwidth = GridBagConstraints.RELATIVE;

        add(createLabel("Name:"), c);

        c.insets = controlInsets;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        fieldName = createTextField();
        // Revalidates on every caret move, so the field's valid state follows typing.
        fieldName.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                isAnalysisNameValid();
            }
        });

        add(fieldName, c);

        c.insets = labelInsets;
        c.weightx = 0;
        c.gridwidth = GridBagConstraints.RELATIVE;

        add(createLabel("Analysis Type:"), c);

        c.insets = controlInsets;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        analysisType = new JList<PluginInfo>();
        customizeJList(analysisType);
        analysisType.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // A null selection changes nothing. The plugin is set on the model before
                // updatePluginPages, and any pending select-other-module flag is cleared.
                final PluginInfo selectedPlugin = getSelectedPlugin();
                if (selectedPlugin != null) {
                    fieldDescription.setText(selectedPlugin.getDescription());

                    final AdvancedAnalysisWizard wizard = (AdvancedAnalysisWizard) model.getWizard();
                    model.setPluginInfo(selectedPlugin);
                    model.getWarnings().clear();
                    wizard.updatePluginPages(selectedPlugin);

                    if (model.isSelectOtherModule()) {
                        model.setSelectOtherModule(false);
                    }
                }
            }
        });
        c.fill = GridBagConstraints.HORIZONTAL;
        add(analysisType, c);
        c.insets = controlInsets;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;

        c.insets = labelInsets;
        c.weightx = 0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.anchor = GridBagConstraints.NORTHWEST;

        add(createLabel("Description:"), c);

        c.insets = controlInsets;
        c.weightx = 1;
        // Vertical weight 1 lets the description row take the extra height; it is reset to 0 for
        // the directory row below.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        fieldDescription = createTextArea();
        fieldDescription.setEditable(false);
        fieldDescription.setHighlighter(null);
        fieldDescription.setBackground(getBackground());
        final JScrollPane descriptionScrollPane = createScrollPane(fieldDescription);
        descriptionScrollPane.setBackground(getBackground());

        add(descriptionScrollPane, c);

        c.insets = labelInsets;
        c.weightx = 0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.weighty = 0;

        // HTML with a fixed 175px div makes the long label wrap instead of widening the label
        // column.
        add(createLabel("<html><div width='175px'>" +
                "Specify path where output files should be written:" +
                "</div></html>"), c);

        c.insets = controlInsets;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;

        final JPanel pathPanel = new JPanel(new BorderLayout());
        final JTextField pathField = new JTextField();
        // The path field is read-only, so the preference or the Browse dialog is the only source
        // of the directory.
        final AdvancedAnalysisPreferences preferences = (AdvancedAnalysisPreferences)
                PreferencesUtil.get(model.getApplication().getPreferences(), "advancedAnalysisPropertiesKey");
        if (preferences != null) {
            pathField.setText(preferences.getSpecifiedPath());
            this.selectedDirectory = new File(preferences.getSpecifiedPath());
        }
        pathField.setEditable(false);
        final JButton browseButton = new JButton("Browse");
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final JFileChooser fileChooser = new JFileChooser();
                // Only directories can be chosen; cancelling leaves the previous path unchanged.
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                final int status = fileChooser.showOpenDialog(model.getWizard().wizard);
                if (status == JFileChooser.APPROVE_OPTION) {
                    AdvancedAnalysisPropertiesEditor.this.selectedDirectory = fileChooser.getSelectedFile();
                    pathField.setText(AdvancedAnalysisPropertiesEditor.this.selectedDirectory.getPath());
                }
            }
        });
        pathPanel.add(pathField, BorderLayout.CENTER);
        pathPanel.add(browseButton, BorderLayout.EAST);
        add(pathPanel, c);
    }

    /**
     * @return true - if field is valid
     */
    public boolean isAnalysisNameValid() {
        // Checks run in order, and the last failing check sets the message. Blank text gives
        // "Empty Analysis Name"; special characters give "Invalid Analysis Name"; a name is a
        // duplicate only when an analysis with that name exists in the experiment and is not the
        // one being edited.
        final String name = fieldName.getText();
        boolean valid = name != null && name.trim().length() > 0;
        String error = "Empty Analysis Name";

        if (StringUtil.containsSpecialCharacters(name)) {
            valid = false;
            error = "Invalid Analysis Name";
        }

        if (valid) {
            final Analysis analysesByName = analysisDataService.findAnalysesByName(name, model.getExperiment());
            valid = analysesByName == null || model.getAnalysis().equals(analysesByName);
            error = "Duplicate Analysis Name";
        }
        setupFieldValidState(fieldName, valid, error);
        return valid;
    }

    public void focusNameField() {
        fieldName.requestFocus();
    }

    public void focusAnalysisTypeJList() {
        analysisType.requestFocus();
    }

    // Returns the name field's tooltip; isAnalysisNameValid hands its message to
    // setupFieldValidState for that field.
    public String getAnalysisNameValidationError() {
        return fieldName.getToolTipText();
    }

    public boolean isAnalysisTypeSelected() {
        return analysisType.getSelectedValue() != null;
    }

    // Requires a selected plugin (see isAnalysisTypeSelected), since its toString is stored as the
    // plugin name.
    public void applyNewExperimentValues(final Analysis analysis) {
        analysis.setName(fieldName.getText());
        analysis.setAnalysisType(AnalysisType.ADVANCED_ANALYSIS);
        analysis.setDescription(fieldDescription.getText());
        analysis.setPluginName(analysisType.getSelectedValue().toString());
    }

    public PluginInfo getSelectedPlugin() {
        return analysisType.getSelectedValue();
    }

    // Puts every plugin in the list, available or not, then counts the available ones and
    // remembers the first.
    public void initialization(Analysis analysis) {
        fieldName.setText(analysis.getName());

        int countOfAvailablePlugins = 0;
        final DefaultComboBoxModel<PluginInfo> comboBoxModel = new DefaultComboBoxModel<PluginInfo>();
        final List<PluginInfo> availablePlugins = model.getAvailablePlugins();
        for (final PluginInfo pluginInfo : availablePlugins) {
            comboBoxModel.addElement(pluginInfo);
        }
        analysisType.setModel(comboBoxModel);
        for (int i = 0; i < availablePlugins.size(); i++) {
            final PluginInfo info = availablePlugins.get(i);
            if (info.isAvailable() && firstAvailableIndex == -1) {
                firstAvailableIndex = i;
            }
            if (info.isAvailable()) {
                countOfAvailablePlugins++;
            }
        }

        // Selecting an unavailable plugin is silently ignored. The model keeps single selection,
        // which selects index1 alone and routes addSelectionInterval here, so only index1 is checked.
        analysisType.setSelectionModel(new DefaultListSelectionModel() {
            @Override
            public void setSelectionInterval(int index0, int index1) {
                final PluginInfo elementAt = analysisType.getModel().getElementAt(index1);
                if (elementAt.isAvailable()) {
                    super.setSelectionInterval(index0, index1);
                }
            }
        });
        analysisType.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Unavailable plugins are drawn grey on light grey, matching the selection model that
        // refuses them.
        analysisType.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component listCellRendererComponent = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                PluginInfo elementAt = analysisType.getModel().getElementAt(index);
                if (!elementAt.isAvailable()) {
                    listCellRendererComponent.setBackground(Color.lightGray);
                    listCellRendererComponent.setForeground(Color.gray);
                }
                return listCellRendererComponent;
            }
        });
        // Auto-selects only when exactly one plugin is available; setSelectedIndex goes through
        // the custom selection model, and the selection listener then updates the model and
        // wizard.
        if (countOfAvailablePlugins == 1) {
            analysisType.setSelectedIndex(firstAvailableIndex);
        }
    }

    public File getSelectedDirectory() {
        return this.selectedDirectory;
    }

    // True once initialization has found at least one available plugin.
    public boolean hasValidRScript() {
        return firstAvailableIndex != -1;
    }

    // True when any plugin exists, even if none of them is available.
    public boolean hasRScript() {
        return model.getAvailablePlugins().size() != 0;
    }

    // A plugin with no version accepts any R. Otherwise major and minor must match and the
    // remaining parts are ignored; for example, a required 3.4 accepts R 3.4.x and rejects R
    // 3.5.x. Requires a selected plugin.
    public boolean isRVersionCompatible() {
        final Version compatibleVersion = analysisType.getSelectedValue().getCompatibleVersion();
        if (!compatibleVersion.isNoVersion()) {
            AdvancedAnalysisIntegrationService rIntegrationService =
                    ServiceFactory.getInstance().createRIntegrationService();
            final Version rVersion = rIntegrationService.getRVersion();
            if (rVersion.getMajor() != compatibleVersion.getMajor() ||
                    rVersion.getMinor() != compatibleVersion.getMinor()) {
                return false;
            }
        }
        return true;
    }

    // Returns the selected plugin's required version, not the installed R version.
    public String getRVersion() {
        final Version compatibleVersion = analysisType.getSelectedValue().getCompatibleVersion();
        return compatibleVersion.toString();
    }
}
