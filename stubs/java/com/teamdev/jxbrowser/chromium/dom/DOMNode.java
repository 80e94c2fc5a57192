// Stand-in for the browser component's DOMNode (commercial, not served): a node of a page's tree.
package com.teamdev.jxbrowser.chromium.dom;

public interface DOMNode {
    DOMNode getParent();

    void appendChild(DOMNode child);

    void replaceChild(DOMNode newChild, DOMNode oldChild);
}
