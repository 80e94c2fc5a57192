/*
 * Combo box model that lists a fixed placeholder entry followed by the names of the annotations
 * returned by AnnotationUtil, and maps the selected name back to its DataColumn. The placeholder
 * sits at index 0 and starts selected; after it has been chosen once through setSelectedItem, it
 * can't be chosen again.
 */
package com.lorrivik.ui.component.tableModel;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lorrivik.services.util.AnnotationUtil;

import java.util.LinkedList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

public class AnnotationsComboBoxModel implements ComboBoxModel {

  private static final String NON_SELECTABLE_ITEM = "Select Annotation";

  private final List<DataColumn> annotations = new LinkedList<>();
  private String selectedAnnotationName;

  private boolean selectionAllowed = true;

  public AnnotationsComboBoxModel(List<DataColumn> annotations) {
    addAnnotations(annotations);
    selectedAnnotationName = NON_SELECTABLE_ITEM;
  }

  /**
   * Any real name is accepted. The placeholder is accepted only while selectionAllowed is true,
   * and the first such call clears it. Because the constructor sets the placeholder directly, one
   * later setSelectedItem of it still succeeds.
   */
  public void setSelectedItem(Object anItem) {
    if (!NON_SELECTABLE_ITEM.equals(anItem)) {
      selectedAnnotationName = anItem.toString();
    } else if (selectionAllowed) {
      selectionAllowed = false;
      selectedAnnotationName = anItem.toString();
    }
  }

  public Object getSelectedItem() {
    return selectedAnnotationName;
  }

  public int getSize() {
    // One extra slot for the placeholder: two annotations give a size of 3, and indices 1 and 2
    // map to list positions 0 and 1.
    return annotations.size() + 1;
  }

  public Object getElementAt(int index) {
    if (index == 0) {
      return NON_SELECTABLE_ITEM;
    } else {
      DataColumn annotation = annotations.get(index - 1);
      return annotation.getName();
    }
  }

  public void addListDataListener(ListDataListener l) {
    // listeners are not supported
  }

  public void removeListDataListener(ListDataListener l) {
    // listeners are not supported
  }

  public void addAnnotations(List<DataColumn> externalAnnotations) {
    List<DataColumn> annotationsAsId = AnnotationUtil.getAnnotationToUseAsId(externalAnnotations);
    annotations.clear();
    annotations.addAll(annotationsAsId);
  }
  
  /**
   * Returns the first annotation with a matching name; while the placeholder is selected this
   * normally returns null.
   */
  public DataColumn getSelectedAnnotation() {
    for (DataColumn annotation: annotations) {
      String name = annotation.getName();
      if (name.equals(selectedAnnotationName)) {
        return annotation;
      }
    }
    return null;
  }
  
}
