// Stand-in for the browser component's DOMElement (commercial, not served): an element of a page,
// with attributes.
package com.teamdev.jxbrowser.chromium.dom;

public interface DOMElement extends DOMNode {
    /** The attribute's value; an empty string when the element has no such attribute. */
    String getAttribute(String name);

    void setAttribute(String name, String value);
}
