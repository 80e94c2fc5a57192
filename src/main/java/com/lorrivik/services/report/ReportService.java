/*
 * Builds XHTML report pages as DOM trees and writes them to files. A caller gets an empty document
 * from createDocument, makes the root with createHtmlElement and attaches it itself, then fills
 * elements through addBlock and addHeader, which only append to the target they are given.
 * writeToFile then serializes the finished tree with an XHTML 1.0 Transitional doctype, no XML
 * declaration and indentation.
 */
package com.lorrivik.services.report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds the HTML documents of the experiment and analysis reports and writes them to files.
 */
public final class ReportService {

    private ReportService() {
    }

    public static Document createDocument() throws ParserConfigurationException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    public static Element createHtmlElement(Document document) {
        Element html = document.createElement("html");
        // The element is returned unattached; nothing here adds it to the document, so the caller
        // must append it.
        html.setAttribute("xmlns", "http://www.w3.org/1999/xhtml");
        return html;
    }

    public static void writeToFile(Document document, File outputFile) throws IOException, TransformerException {
        // try-with-resources closes the stream even when the transform fails; an existing file at
        // that path is overwritten.
        try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//W3C//DTD XHTML 1.0 Transitional//EN");
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(fileOutputStream));
        }
    }

    public static void addBlock(Document document, Element target, String title, HtmlTable table) {
        addBlock(document, target, title, table.asElement());
    }

    /**
     * A null title appends the content alone; otherwise an h3 header is appended first, so the
     * title sits above its content in document order.
     */
    public static void addBlock(Document document, Element target, String title, Node content) {
        if (title != null) {
            addHeader(document, target, title, 3);
        }
        target.appendChild(content);
    }

    public static void addHeader(Document document, Element target, String title, int headerSize) {
        // The tag name is built from the number with no range check: 2 gives h2.
        Element header = document.createElement("h" + headerSize);
        header.setTextContent(title);
        target.appendChild(header);
    }
}
