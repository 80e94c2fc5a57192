// Stand-in for the browser component's internal Element (commercial, not served): the one node
// class of the stand-in page tree; a text node is an Element named "#text". Every change calls the
// owner's change callback, so the page shown can be redrawn.
package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Element implements DOMElement {
    public static final String TEXT = "#text";
    private static final List<String> VOID_TAGS = Arrays.asList("br", "hr", "img", "input", "meta", "link");

    private final String tagName;
    private final String text;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<Element> children = new ArrayList<>();
    private final Runnable onChange;
    private Element parent;

    public Element(String tagName, String text, Runnable onChange) {
        this.tagName = tagName.toLowerCase();
        this.text = text;
        this.onChange = onChange;
    }

    public String getTagName() { return tagName; }
    public List<Element> getChildren() { return children; }
    public DOMNode getParent() { return parent; }

    public String getAttribute(String name) {
        String value = attributes.get(name);
        return value != null ? value : "";
    }

    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
        onChange.run();
    }

    public void removeAttribute(String name) {
        attributes.remove(name);
        onChange.run();
    }

    public Map<String, String> getAttributes() {
        return new LinkedHashMap<>(attributes);
    }

    public void appendChild(DOMNode child) {
        Element e = (Element) child;
        if (e.parent != null) e.parent.children.remove(e);
        e.parent = this;
        children.add(e);
        onChange.run();
    }

    public void replaceChild(DOMNode newChild, DOMNode oldChild) {
        int index = children.indexOf(oldChild);
        // When oldChild is not a child of this node, the tree is left unchanged and no error is
        // raised, whereas the DOM's replaceChild throws a NotFoundError.
        if (index < 0) return;
        Element e = (Element) newChild;
        if (e.parent != null) e.parent.children.remove(e);
        index = children.indexOf(oldChild);
        children.set(index, e);
        e.parent = this;
        ((Element) oldChild).parent = null;
        onChange.run();
    }

    /** Writes this node and its children as HTML. */
    public void toHtml(StringBuilder out) {
        if (TEXT.equals(tagName)) {
            out.append(escape(text));
            return;
        }
        out.append('<').append(tagName);
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            out.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
        }
        out.append('>');
        if (VOID_TAGS.contains(tagName)) return;
        for (Element child : children) child.toHtml(out);
        out.append("</").append(tagName).append('>');
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
