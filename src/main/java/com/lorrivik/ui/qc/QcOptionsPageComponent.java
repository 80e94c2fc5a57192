/*
 * Builds a QC settings page with one options panel per analyte type. The SYSTEM panel sits
 * permanently above a card stack holding every other type's panel, and a selector on the left
 * switches which card shows. setupState fills the panels from lanes, codesets or other
 * analyte-type-aware inputs. It pre-fills a QC parameter only where all relevant inputs agree, and
 * tells the selector which types were found. getParameters then reads back one QCDetails per
 * detected type plus SYSTEM.
 */
package com.lorrivik.ui.qc;

import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideScrollPane;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.AnalyteTypeAware;
import com.lorrivik.model.QCParameterAware;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.selector.AnalyteTypeSelector;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JPanel;

import org.apache.commons.lang3.ArrayUtils;

public class QcOptionsPageComponent extends JPanel implements UIConstants {
    /**
     * Keyed by an enum, so iteration follows AnalyteType declaration order. It holds a panel for
     * every type including SYSTEM, which is the only one not also placed in qcPanelsContainer.
     */
    private final Map<AnalyteType, QCOptionsPanelAbstract> qcPanels = new TreeMap<>();
    private final JPanel qcPanelsContainer;
    private final AnalyteTypeSelector analyteTypeSelector;

    public QcOptionsPageComponent(boolean imported) {
        super(new BorderLayout(5, 5));

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new JideBoxLayout(contentPanel, JideBoxLayout.Y_AXIS, 5));
        qcPanelsContainer = new JPanel(new CardLayout());

        QCOptionPanelFactory qcOptionPanelFactory = new QCOptionPanelFactory();

        for (AnalyteType analyteType : AnalyteType.values()) {
            if (analyteType != AnalyteType.SYSTEM) {
                QCOptionsPanelAbstract qcOptionsPanel = qcOptionPanelFactory.getQCOptionPanel(analyteType, imported);

                // The card name is the enum name, which activatePanel uses to find the card again.
                qcPanelsContainer.add(qcOptionsPanel, analyteType.name());
                qcPanels.put(analyteType, qcOptionsPanel);
            } else {
                // SYSTEM gets no card; it is added straight to contentPanel below so it stays
                // visible whatever type is selected.
                qcPanels.put(AnalyteType.SYSTEM, qcOptionPanelFactory.getQCOptionPanel(analyteType, imported));
            }
        }
        analyteTypeSelector = new AnalyteTypeSelector();
        analyteTypeSelector.addAnalyteTypeSelectionListener(e -> activatePanel(e.getAnalyteType()));

        contentPanel.add(qcPanels.get(AnalyteType.SYSTEM), JideBoxLayout.FIX);
        contentPanel.add(qcPanelsContainer, JideBoxLayout.FIX);

        add(analyteTypeSelector, BorderLayout.WEST);
        JideScrollPane scrollPane = new JideScrollPane(contentPanel, JideScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JideScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(EMPTY_BORDER);
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Shows the card named after the type; since SYSTEM has no card, selecting it leaves the
     * current card in place.
     */
    private void activatePanel(AnalyteType analyteType) {
        ((CardLayout) qcPanelsContainer.getLayout()).show(qcPanelsContainer, analyteType.name());
    }

    /**
     * Returns the QC parameter shared by every input that both contains analyteType and carries a
     * parameter, or null when none qualifies or two of them differ. For example, two lanes of that
     * type with equal parameters give that parameter, while parameters p1 and p2 return null at
     * the second lane.
     */
    private QCParameter getDistinctParameter(AnalyteType analyteType, AnalyteTypeAware... analyteTypeAwares) {
        QCParameter result = null;

        for (AnalyteTypeAware analyteTypeAware : analyteTypeAwares) {
            List<AnalyteTypeDetails> analyteTypeDetailsList = new ArrayList<>();

            // Lanes and codesets take their type details from the codeset through CodesetUtil;
            // other inputs supply their own list.
            if (analyteTypeAware instanceof Lane) {
                analyteTypeDetailsList.addAll(CodesetUtil.getAnalyteTypeDetailsList(((Lane) analyteTypeAware).getCodeset()));
            } else if (analyteTypeAware instanceof Codeset) {
                analyteTypeDetailsList.addAll(CodesetUtil.getAnalyteTypeDetailsList((Codeset) analyteTypeAware));
            } else {
                analyteTypeDetailsList.addAll(analyteTypeAware.getAnalyteTypeDetailsList());
            }

            // Inputs lacking the type, or not QCParameterAware, are skipped and cannot break
            // agreement.
            if (analyteTypeDetailsList.stream().filter(details -> details.getAnalyteType() == analyteType).count() != 0 && analyteTypeAware instanceof QCParameterAware) {
                QCParameter qcParameter = ((QCParameterAware) analyteTypeAware).getQcParameter();
                if (result == null) {
                    result = qcParameter;
                } else if (!result.equals(qcParameter)) {
                    return null;
                }
            }
        }

        return result;
    }

    /**
     * For each input, configures the panel of every analyte type it carries; when several inputs
     * carry the same type, the last one's details and flags remain. It then pre-fills shared QC
     * parameters and passes the collected types to the selector.
     */
    public void setupState(AnalyteTypeAware... analyteTypeAwares) {
        Set<AnalyteType> analyteTypes = new HashSet<>();

        for (AnalyteTypeAware analyteTypeAwareObject : analyteTypeAwares) {
            List<AnalyteTypeDetails> analyteTypeDetailsList = new ArrayList<>();

            if (analyteTypeAwareObject instanceof Lane) {
                analyteTypeDetailsList.addAll(CodesetUtil.getAnalyteTypeDetailsList(((Lane) analyteTypeAwareObject).getCodeset()));
            } else if (analyteTypeAwareObject instanceof Codeset) {
                analyteTypeDetailsList.addAll(CodesetUtil.getAnalyteTypeDetailsList((Codeset) analyteTypeAwareObject));
            } else {
                analyteTypeDetailsList.addAll(analyteTypeAwareObject.getAnalyteTypeDetailsList());
            }

            // Null when this input has no SYSTEM details; that null is also what each type panel
            // below receives as its system details.
            AnalyteTypeDetails systemAnalyteTypeDetails = AnalyteTypeDetailsUtil.findAnyByAnalyteType(analyteTypeDetailsList, new AnalyteType[]{AnalyteType.SYSTEM});
            QCOptionsPanelAbstract systemPanel = qcPanels.get(AnalyteType.SYSTEM);
            // Nothing in this method enables the SYSTEM panel again, so one input without SYSTEM
            // details leaves it disabled.
            if (systemAnalyteTypeDetails == null) {
                systemPanel.disableComponents();
            }
            systemPanel.setSystemType(analyteTypeAwareObject.getSystemType());

            for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
                AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
                // A SYSTEM entry in the list reaches the SYSTEM panel here too, and is recorded in
                // analyteTypes like any other type.
                QCOptionsPanelAbstract qcOptionsPanel = qcPanels.get(analyteType);
                qcOptionsPanel.setAnalyteTypeDetails(analyteTypeDetails);
                qcOptionsPanel.setSystemAnalyteTypeDetails(systemAnalyteTypeDetails);
                qcOptionsPanel.setMultiplexed32(analyteTypeAwareObject.isMultiplexed32());
                qcOptionsPanel.setSystemType(analyteTypeAwareObject.getSystemType());
                qcOptionsPanel.disableComponents();
                analyteTypes.add(analyteType);
            }
        }
        // Covers all panels, including SYSTEM and types absent from the inputs; a null result
        // leaves the panel's current parameter untouched.
        for (Map.Entry<AnalyteType, QCOptionsPanelAbstract> entry : qcPanels.entrySet()) {
            QCParameter qcParameter = getDistinctParameter(entry.getKey(), analyteTypeAwares);
            if (qcParameter != null) {
                entry.getValue().setQCParameter(qcParameter);
            }
        }
        analyteTypeSelector.setupState(analyteTypes.toArray(new AnalyteType[analyteTypes.size()]));
    }

    public List<QCDetails> getParameters() {
        List<QCDetails> qcDetailsList = new LinkedList<>();

        AnalyteType[] detectedAnalyteTypes = analyteTypeSelector.getDetectedAnalyteTypes();

        for (AnalyteType analyteType : detectedAnalyteTypes) {
            // A panel with no parameter contributes a new default QCParameter.
            QCParameter qcParameter = qcPanels.get(analyteType).getQCParameter() != null ? qcPanels.get(analyteType).getQCParameter() : new QCParameter();
            qcDetailsList.add(new QCDetails(qcParameter, analyteType));
        }
        // Appending SYSTEM when the selector did not detect it means the list always has a SYSTEM
        // entry, placed last in that case.
        if(!ArrayUtils.contains(detectedAnalyteTypes, AnalyteType.SYSTEM)) {
            QCParameter qcParameter = qcPanels.get(AnalyteType.SYSTEM).getQCParameter() != null ? qcPanels.get(AnalyteType.SYSTEM).getQCParameter() : new QCParameter();
            qcDetailsList.add(new QCDetails(qcParameter, AnalyteType.SYSTEM));
        }
        return qcDetailsList;
    }
}
