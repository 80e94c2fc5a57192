/*
 * Builds a QC options page with a left column of toggle buttons, one per codeset type with Other
 * placed last, and a card-layout area holding one QcOptionsPanel per type under the type's name.
 * Clicking a button shows the matching card. setupState is given the loaded codeset-aware objects:
 * it enables only their types, pushes multiplexing, system type and any shared QC parameter into
 * the panels, and selects the first enabled type. getParameters then reads back the parameters of
 * the enabled types.
 */
package com.lorrivik.ui.qc;

import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideToggleButton;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.CodesetTypeAware;
import com.lorrivik.model.QCParameterAware;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.UIConstants;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;

public class QcOptionsPage extends JPanel implements UIConstants {

	/**
	 * Both maps are TreeMaps keyed by the enum, so they iterate in enum declaration order, not in
	 * the button column order where Other is moved last.
	 */
	private final Map<CodesetType, JideToggleButton> qcSelectors = new TreeMap<CodesetType, JideToggleButton>();
	private final Map<CodesetType, QcOptionsPanel> qcPanels = new TreeMap<CodesetType, QcOptionsPanel>();
	private final JPanel qcPanelsContainer = new JPanel(new CardLayout());

	public QcOptionsPage(boolean isImport) {
		super(new BorderLayout(15, 5));

		for (CodesetType codesetType : CodesetType.values()) {
			QcOptionsPanel qcOptionsPanel = new QcOptionsPanel(codesetType, isImport);
			qcPanelsContainer.add(qcOptionsPanel, codesetType.name());
			qcPanels.put(codesetType, qcOptionsPanel);
		}

		ActionListener buttonActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Card names and button texts are both codesetType.name(), which is how a click is
				// mapped back to a type via valueOf and then to its card.
				String text = ((JideToggleButton) e.getSource()).getText();
				CodesetType codesetType = CodesetType.valueOf(text);
				activatePanel(codesetType);
			}
		};
		// Grouping makes the toggle buttons mutually exclusive, so only one type is shown selected
		// at a time.
		ButtonGroup buttonGroup = new ButtonGroup();
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new JideBoxLayout(buttonPanel, JideBoxLayout.Y_AXIS, 4));
		buttonPanel.setBackground(new JTextField().getBackground());
		buttonPanel.setBorder(new CompoundBorder(VIEW_DEFAULT_BORDER, BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		
		Dimension buttonPanelSize = new Dimension(100, 200);
		buttonPanel.setPreferredSize(buttonPanelSize);
		buttonPanel.setMinimumSize(buttonPanelSize);
		
		for (CodesetType codesetType : getCodesetTypesInCorrectOrder()) {
			JideToggleButton button = new JideToggleButton(codesetType.name(), AppIconTheme.loadLargeIcon(codesetType));
			button.setVerticalTextPosition(AbstractButton.BOTTOM);
			button.setHorizontalTextPosition(AbstractButton.CENTER);
			button.addActionListener(buttonActionListener);
			button.setFocusPainted(false);
			buttonPanel.add(button, JideBoxLayout.FIX);
			qcSelectors.put(codesetType, button);
			buttonGroup.add(button);
		}

		add(buttonPanel, BorderLayout.WEST);
		add(qcPanelsContainer, BorderLayout.CENTER);
	}

	/**
	 * Keeps enum declaration order but removes and re-adds Other so it ends up last, since
	 * LinkedHashSet iterates in insertion order.
	 */
	private Set<CodesetType> getCodesetTypesInCorrectOrder() {
		LinkedHashSet<CodesetType> codesetTypes = new LinkedHashSet<CodesetType>(
				Arrays.asList(CodesetType.values()));
		codesetTypes.remove(CodesetType.Other);
		codesetTypes.add(CodesetType.Other);
		return codesetTypes;
	}

	private void activatePanel(final CodesetType codesetType) {
		((CardLayout) qcPanelsContainer.getLayout()).show(qcPanelsContainer,
				codesetType.name());
	}

	/**
	 * Returns the QC parameter shared by every object of the given type that is QCParameterAware,
	 * or null when there is none or they disagree. For example, parameters A then A yield A, while
	 * A then B return null as soon as B is seen. Objects of other types, or not QCParameterAware,
	 * are skipped.
	 */
	private QCParameter getDistinctParameter(CodesetType codesetType, CodesetTypeAware... codesetTypeAware) {
		QCParameter result = null;
		for (CodesetTypeAware codesetTypeAwareObject : codesetTypeAware) {
			if (codesetTypeAwareObject.getCodesetType() == codesetType
					&& codesetTypeAwareObject instanceof QCParameterAware) {
				QCParameter qcParameter = ((QCParameterAware) codesetTypeAwareObject).getQcParameter();
				if (result == null) {
					result = qcParameter;
				} else if (result.equals(qcParameter)) {
					continue;
				} else {
					return null;
				}
			}
		}
		return result;
	}

	public void setupState(CodesetTypeAware... codesetTypeAware) {
		// Every button is disabled first, so types missing from the arguments stay off even if an
		// earlier call enabled them.
		for (JideToggleButton button : qcSelectors.values()) {
			button.setEnabled(false);
		}
		
		for (CodesetTypeAware codesetTypeAwareObject : codesetTypeAware) {
			CodesetType codesetType = codesetTypeAwareObject.getCodesetType();
			qcSelectors.get(codesetType).setEnabled(true);
			// The multiplexed flag is only ever set to true here and never cleared, so a panel
			// keeps it across later calls.
			if (codesetTypeAwareObject.isMultiplexing32()) {
				qcPanels.get(codesetType).setMultiplexed32(true);
			}
			
			qcPanels.get(codesetType).setSystemType(codesetTypeAwareObject.getSystemType());
		}
		for (Entry<CodesetType, QcOptionsPanel> entry : qcPanels.entrySet()) {
			QCParameter qcParameter = getDistinctParameter(entry.getKey(), codesetTypeAware);
			// A null result leaves the panel's current parameter unchanged, so missing or
			// conflicting inputs do not overwrite it.
			if (qcParameter != null) {
				entry.getValue().setQcParameter(qcParameter);
			}
		}
		
		// Selects and shows the first enabled type in enum order; with no enabled type nothing is
		// selected and the card layout keeps its current card.
		for (Entry<CodesetType, JideToggleButton> entry : qcSelectors.entrySet()) {
			JideToggleButton button = entry.getValue();
			if (button.isEnabled()) {
				button.setSelected(true);
				activatePanel(entry.getKey());
				break;
			}
		}
	}
	
	public Map<CodesetType, QCParameter> getParameters() {
		Map<CodesetType, QCParameter> parameters = new TreeMap<CodesetType, QCParameter>();
		for (Entry<CodesetType, JideToggleButton> buttonEntry : qcSelectors.entrySet()) {
			// Disabled types are left out, as are enabled panels that report no parameter, so the
			// returned map may be empty.
			if (buttonEntry.getValue().isEnabled()) {
				QcOptionsPanel parametersPanel = qcPanels.get(buttonEntry.getKey());
				QCParameter qcParameter = parametersPanel.getQcParameter();
				if (qcParameter != null) {
					parameters.put(buttonEntry.getKey(), qcParameter);
				}
			}
		}
		return parameters;
	}

}
