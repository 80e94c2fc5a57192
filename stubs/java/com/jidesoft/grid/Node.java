// Stand-in for the commercial grid component: a node of the row tree of a grouped table.
package com.jidesoft.grid;

public interface Node {
    Node getParent();

    Node getPreviousSibling();
}
