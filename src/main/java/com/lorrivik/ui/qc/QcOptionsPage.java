/*
 * Shows one QC options page component per codeset, stacked as cards so only one is visible at a
 * time. For imported data a combo box of codeset names picks the card, using the codeset name as
 * the card key; otherwise no selector is built. setupState builds the cards from a codeset-to-file
 * map, and getParameters collects each card's QC details under the same names.
 */
package com.lorrivik.ui.qc;

import com.lorrivik.model.AnalyteTypeAware;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.ui.component.custom.CustomComponent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class QcOptionsPage extends CustomComponent {

  /**
   * Replaced by a HashMap on the first non-empty setupState call; until then it stays empty and
   * getParameters returns an empty map.
   */
  private Map<String, QcOptionsPageComponent> codesetNameToPageComponentMap = new TreeMap<>();
  private JComboBox<String> codesetSelector;
  private JPanel qcPanelsContainer;
  private boolean imported;

  public QcOptionsPage(boolean imported) {
    this.imported = imported;
    qcPanelsContainer = new JPanel(new CardLayout());
    add(createContent(), BorderLayout.CENTER);
  }

  @Override
  public JComponent createContent() {
    JPanel mainPanel = new JPanel(new BorderLayout(15, 5));
    if (imported) {
      JPanel codesetSelectorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      codesetSelector = new JComboBox<>();
      codesetSelector.addActionListener(e -> {
        String codesetName = codesetSelector.getSelectedItem().toString();
        activatePanel(codesetName);
      });
      codesetSelectorPanel.add(codesetSelector);
      codesetSelectorPanel.add(new JLabel("Select Codeset"));
      mainPanel.add(codesetSelectorPanel, BorderLayout.NORTH);
    }
    mainPanel.add(qcPanelsContainer, BorderLayout.CENTER);
    return mainPanel;
  }

  private void activatePanel(String codesetName) {
    ((CardLayout) qcPanelsContainer.getLayout()).show(qcPanelsContainer, codesetName);
  }

  public void setupState(Map<String, ? extends AnalyteTypeAware> codesetNameToFileMap) {
    // An empty map leaves the page unchanged. Each codeset gets its own page component holding
    // only its one file, wrapped in a single-element array.
    if (!codesetNameToFileMap.isEmpty()) {
      codesetNameToPageComponentMap = new HashMap<>();
      for (String codesetName : codesetNameToFileMap.keySet()) {
        QcOptionsPageComponent pageComponent = new QcOptionsPageComponent(imported);
        codesetNameToPageComponentMap.put(codesetName, pageComponent);
        AnalyteTypeAware[] filesArray = {codesetNameToFileMap.get(codesetName)};
        pageComponent.setupState(filesArray);
        qcPanelsContainer.add(pageComponent, codesetName);
      }
      if (imported) {
        codesetSelector.setModel(
            new DefaultComboBoxModel<>(new Vector<>(codesetNameToFileMap.keySet())));
        // Shows the first codeset in the new model. The guard is needed because codesetSelector
        // exists only for imported data.
        codesetSelector.setSelectedIndex(0);
      }
    }
  }

  public Map<String, List<QCDetails>> getParameters() {
    Map<String, List<QCDetails>> codesetNameToParametersMap = new HashMap<>();
    for (String codesetName : codesetNameToPageComponentMap.keySet()) {
      codesetNameToParametersMap
          .put(codesetName, codesetNameToPageComponentMap.get(codesetName).getParameters());
    }
    return codesetNameToParametersMap;
  }

}
