// Stand-in for the commercial grid component's expandable row: a Row with a parent and child rows;
// subclasses give the cell values.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

public class DefaultExpandableRow implements Row {
    private DefaultExpandableRow parent;
    private final List<DefaultExpandableRow> children = new ArrayList<>();

    public Object getValueAt(int columnIndex) {
        return null;
    }

    public void setValueAt(Object value, int columnIndex) {
    }

    public boolean isCellEditable(int columnIndex) {
        return false;
    }

    public List<DefaultExpandableRow> getChildren() {
        return children;
    }

    public void addChild(DefaultExpandableRow child) {
        child.parent = this;
        children.add(child);
    }

    public Node getParent() {
        return parent;
    }

    public Node getPreviousSibling() {
        if (parent == null) {
            return null;
        }
        int index = parent.children.indexOf(this);
        return index > 0 ? parent.children.get(index - 1) : null;
    }
}
