// Stand-in for the browser component's DOMDocument (commercial, not served): the element tree of
// a page, parsed with Swing's HTML parser; lookups by tag, id and class, and element creation.
// Scripts are kept as text and not run.
package com.teamdev.jxbrowser.chromium.dom;

import com.teamdev.jxbrowser.chromium.dom.internal.Element;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class DOMDocument {
    private final Element root;
    private final Runnable changed;
    private boolean parsing = true;

    /** Parses the page; onChange runs after every later change of the tree. */
    public DOMDocument(String html, Runnable onChange) {
        changed = () -> {
            if (!parsing) onChange.run();
        };
        root = new Element("html", null, changed);
        final Deque<Element> open = new ArrayDeque<>();
        open.push(root);
        HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() {
            @Override
            public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                if (t == HTML.Tag.HTML) return;
                Element e = element(t.toString(), a);
                open.peek().appendChild(e);
                open.push(e);
            }

            @Override
            public void handleEndTag(HTML.Tag t, int pos) {
                for (Element e : open) {
                    if (e != root && e.getTagName().equals(t.toString())) {
                        while (open.pop() != e) {
                            // closes the elements left open inside it
                        }
                        return;
                    }
                }
            }

            @Override
            public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                if (t instanceof HTML.UnknownTag && a.isDefined(HTML.Attribute.ENDTAG)) {
                    handleEndTag(t, pos);
                } else if (t instanceof HTML.UnknownTag) {
                    handleStartTag(t, a, pos);
                } else {
                    open.peek().appendChild(element(t.toString(), a));
                }
            }

            @Override
            public void handleText(char[] data, int pos) {
                open.peek().appendChild(createTextNode(new String(data)));
            }
        };
        try {
            new ParserDelegator().parse(new StringReader(html), callback, true);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        parsing = false;
    }

    private Element element(String tag, MutableAttributeSet a) {
        Element e = new Element(tag, null, changed);
        for (Enumeration<?> names = a.getAttributeNames(); names.hasMoreElements(); ) {
            Object name = names.nextElement();
            if (name instanceof HTML.Attribute || name instanceof String) {
                e.setAttribute(name.toString(), String.valueOf(a.getAttribute(name)));
            }
        }
        return e;
    }

    public List<DOMNode> getElementsByTagName(String tagName) {
        return find(e -> e.getTagName().equalsIgnoreCase(tagName));
    }

    public List<DOMNode> getElementsByClassName(String className) {
        // The argument is taken as one class name, so "a b" matches nothing here, while the DOM's
        // getElementsByClassName finds elements that have both classes. An empty argument matches
        // every element with no class attribute, because getAttribute gives "" and splitting it
        // yields [""]; the DOM returns an empty list for it.
        return find(e -> Arrays.asList(e.getAttribute("class").trim().split("\\s+")).contains(className));
    }

    /** The first element with this id; null when there is none. */
    public DOMElement getElementById(String id) {
        List<DOMNode> found = find(e -> e.hasAttribute("id") && e.getAttribute("id").equals(id));
        return found.isEmpty() ? null : (DOMElement) found.get(0);
    }

    public DOMElement createElement(String tagName) {
        return new Element(tagName, null, changed);
    }

    public DOMNode createTextNode(String text) {
        return new Element(Element.TEXT, text, changed);
    }

    private List<DOMNode> find(Predicate<Element> test) {
        List<DOMNode> result = new ArrayList<>();
        collect(root, test, result);
        return result;
    }

    private static void collect(Element e, Predicate<Element> test, List<DOMNode> result) {
        for (Element child : e.getChildren()) {
            // The search starts at the root's children, so the html root itself is never returned:
            // getElementsByTagName("html") gives an empty list here, while in the DOM it gives the
            // html element.
            if (!Element.TEXT.equals(child.getTagName()) && test.test(child)) result.add(child);
            collect(child, test, result);
        }
    }

    /** The page as HTML. */
    public String toHtml() {
        StringBuilder out = new StringBuilder();
        root.toHtml(out);
        return out.toString();
    }
}
