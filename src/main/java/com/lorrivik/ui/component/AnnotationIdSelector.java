/*
 * Builds a panel that pairs an annotation combo box with a caption label and turns the chosen
 * annotation into a one-entry property map keyed by the name given at construction. The combo box
 * reads from an AnnotationsComboBoxModel that callers can extend later. The selection can be set
 * by text match, reset to a prompt entry, or watched through item listeners.
 */
package com.lorrivik.ui.component;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lorrivik.services.util.StringUtil;
import com.lorrivik.ui.component.tableModel.AnnotationsComboBoxModel;

import java.awt.FlowLayout;
import java.awt.event.ItemListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class AnnotationIdSelector extends JPanel {
    private final AnnotationsComboBoxModel comboBoxModel;
    private final JComboBox idSelector;
    private final String name;

    public AnnotationIdSelector(final List<DataColumn> annotations, final String name, final String text) {
        this.name = name;
        comboBoxModel = new AnnotationsComboBoxModel(annotations);
        idSelector = new JComboBox(comboBoxModel);
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 6));
        add(idSelector);
        final JLabel analysisTypeLabel = new JLabel(text);
        analysisTypeLabel.setBorder(new EmptyBorder(0, 5, 0, 0));
        add(analysisTypeLabel);
    }

    public void addAnnotations(final List<DataColumn> externalAnnotations) {
        comboBoxModel.addAnnotations(externalAnnotations);
        // updateUI rebuilds the combo box's UI delegate so it redraws against the enlarged model.
        idSelector.updateUI();
    }

    public Map<String, Object> getProperties () {
        final LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
        final DataColumn selectedAnnotation = comboBoxModel.getSelectedAnnotation();
        if (selectedAnnotation!=null) {
            final String annotationName = selectedAnnotation.getName();
            // The annotation name goes through StringUtil and is then wrapped in double quotes;
            // with nothing selected the map stays empty.
            properties.put(name, "\"" + StringUtil.replaceAllSpecialCharactersAsDot(annotationName) + "\"");
        }
        return properties;
    }

    public boolean setSelected(final Object item) {
        for (int i=0; i<comboBoxModel.getSize(); i++) {
            final Object value = comboBoxModel.getElementAt(i);
            // Picks the first entry equal to the item ignoring case, or equal once all spaces are
            // removed, so "sampletype" selects "Sample Type"; with no match the selection is
            // unchanged and false is returned.
            if (value.toString().equalsIgnoreCase(item.toString()) || value.toString().replace(" ", "").equalsIgnoreCase(item.toString().replace(" ", ""))) {
                comboBoxModel.setSelectedItem(value);
                return  true;
            }
        }
        return false;
    }

    public void selectDefaultValue() {
        // The prompt text itself becomes the selected item, not an annotation.
        comboBoxModel.setSelectedItem("Select Annotation");
    }

    @Override
    public void setEnabled(boolean value) {
        // Only the combo box is enabled or disabled, not the label; isEnabled reports the combo
        // box's state.
        idSelector.setEnabled(value);
    }

    @Override
    public boolean isEnabled() {
        return idSelector.isEnabled();
    }

    public DataColumn getSelectedAnnotation() {
        return comboBoxModel.getSelectedAnnotation();
    }

    public void addItemListener(ItemListener listener) {
        idSelector.addItemListener(listener);
    }
}
