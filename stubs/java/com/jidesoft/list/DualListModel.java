// Stand-in for the commercial list component's dual-list model: a list of items of which some are
// selected (in the order they were selected); a DualTable shows the unselected and the selected items
// on its two sides. Selection changes are told to the ListDataListeners as a contents change.
package com.jidesoft.list;

import javax.swing.ListModel;

public interface DualListModel extends ListModel<Object> {
    void addSelectionInterval(int index0, int index1);

    void removeSelectionInterval(int index0, int index1);

    void clearSelection();

    void selectAll();

    int[] getSelectedIndices();

    boolean isSelectedIndex(int index);
}
