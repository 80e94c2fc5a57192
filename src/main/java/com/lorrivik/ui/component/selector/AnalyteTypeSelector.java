/*
 * Offers one toggle button per analyte type except SYSTEM, grouped so at most one is selected, and
 * reports clicks to registered listeners. Each click maps the button's label back to a type with
 * AnalyteType.getAnalyteType and sends every listener a new event. setupState enables only the
 * types passed in and clicks the first of them in enum order, so listeners also hear about that
 * initial choice.
 */
package com.lorrivik.ui.component.selector;

import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideToggleButton;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.UIConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;

public class AnalyteTypeSelector extends JPanel implements UIConstants {

    /**
     * A TreeMap over an enum key keeps the buttons ordered by the declaration order of
     * AnalyteType.
     */
    private final Map<AnalyteType, JideToggleButton> qcSelectors = new TreeMap<>();
    /**
     * Listeners are called in registration order; a listener added twice is called twice.
     */
    private final List<AnalyteTypeSelectionListener> listeners = new LinkedList<>();
    private AnalyteType[] detectedAnalyteTypes;

    public AnalyteTypeSelector() {
        super(new BorderLayout());
        add(createContent(), BorderLayout.CENTER);
    }

    private JComponent createContent() {
        // Shared by all buttons; it relies on each button's text being its type's label.
        ActionListener buttonActionListener = e -> {
            String label = ((JideToggleButton) e.getSource()).getText();
            AnalyteType selectedType = AnalyteType.getAnalyteType(label);
            notifyListeners(selectedType);
        };

        ButtonGroup buttonGroup = new ButtonGroup();
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new JideBoxLayout(buttonPanel, JideBoxLayout.Y_AXIS, 15));
        buttonPanel.setBackground(new JTextField().getBackground());
        buttonPanel.setBorder(new CompoundBorder(VIEW_DEFAULT_BORDER, BorderFactory.createEmptyBorder(15, 5, 5, 5)));
        Dimension buttonPanelSize = new Dimension(100, 200);
        buttonPanel.setPreferredSize(buttonPanelSize);
        buttonPanel.setMinimumSize(buttonPanelSize);
        for (AnalyteType analyteType : AnalyteType.values()) {
            if (analyteType != AnalyteType.SYSTEM) {
                JideToggleButton button = new JideToggleButton(analyteType.getLabel(), AppIconTheme.loadLargeIcon(analyteType));
                button.setVerticalTextPosition(SwingConstants.BOTTOM);
                button.setHorizontalTextPosition(SwingConstants.CENTER);
                button.addActionListener(buttonActionListener);
                button.setFocusPainted(false);
                buttonPanel.add(button, "fix");
                buttonGroup.add(button);
                qcSelectors.put(analyteType, button);
            }
        }
        return buttonPanel;
    }

    /**
     * The array is sorted in place and kept as detectedAnalyteTypes, so the caller's array is
     * reordered too. Passing types in reverse declaration order leaves them in declaration order
     * and clicks the one declared first. An empty array disables every button and clicks nothing.
     */
    public void setupState(AnalyteType... analyteTypes) {
        detectedAnalyteTypes = analyteTypes;
        Arrays.sort(analyteTypes);
        qcSelectors.entrySet().forEach(entry -> entry.getValue().setEnabled(ArrayUtils.contains(analyteTypes, entry.getKey())));
        if (analyteTypes.length > 0) {
            qcSelectors.get(analyteTypes[0]).doClick();
        }
    }

    public AnalyteType[] getDetectedAnalyteTypes() {
        return detectedAnalyteTypes;
    }

    private void notifyListeners(AnalyteType analyteType) {
        listeners.forEach(listener -> listener.analyteTypeSelected(new AnalyteTypeSelectedEvent(analyteType)));
    }

    /**
     * Validate.notNull throws NullPointerException for a null listener.
     */
    public void addAnalyteTypeSelectionListener(AnalyteTypeSelectionListener listener) {
        Validate.notNull(listener);
        listeners.add(listener);
    }

    /**
     * Removes the first registration of the listener; a listener that is not registered is
     * ignored.
     */
    public void removeAnalyteTypeSelectionListener(AnalyteTypeSelectionListener listener) {
        Validate.notNull(listener);
        listeners.remove(listener);
    }

}
