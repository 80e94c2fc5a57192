// Stand-in for the commercial list component's default dual-list model: Swing's DefaultListModel
// holding the items, plus the selected indexes in selection order.
package com.jidesoft.list;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;

public class DefaultDualListModel extends DefaultListModel<Object> implements DualListModel {
    private final List<Integer> selection = new ArrayList<>();

    public void addSelectionInterval(int index0, int index1) {
        for (int i = Math.min(index0, index1); i <= Math.max(index0, index1); i++) {
            if (i >= 0 && i < getSize() && !selection.contains(i)) {
                selection.add(i);
            }
        }
        selectionChanged();
    }

    public void removeSelectionInterval(int index0, int index1) {
        for (int i = Math.min(index0, index1); i <= Math.max(index0, index1); i++) {
            selection.remove(Integer.valueOf(i));
        }
        selectionChanged();
    }

    public void clearSelection() {
        selection.clear();
        selectionChanged();
    }

    public void selectAll() {
        addSelectionInterval(0, getSize() - 1);
    }

    public int[] getSelectedIndices() {
        return selection.stream().mapToInt(Integer::intValue).toArray();
    }

    public boolean isSelectedIndex(int index) {
        return selection.contains(index);
    }

    @Override
    public void clear() {
        selection.clear();
        super.clear();
    }

    private void selectionChanged() {
        fireContentsChanged(this, -1, -1);
    }
}
