package com.lorrivik.services.analysis.impl;

import com.lorrivik.services.ProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Checks an advanced analysis archive before it is unpacked into the plug-ins folder: it must hold
 * at least one plug-in description (pipeline.xml), each with exactly one pipeline element.
 */
public class AdvancedAnalysisChecker {

    /**
     * Returns false when the monitor (which may be null) was cancelled during the check; an archive
     * that fails the check raises an exception whose message says why.
     */
    public boolean checkAdvancedAnalysisArchive(File archive, ProgressMonitor monitor)
            throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Turning off external DTD and entity loading keeps parsing from reaching files or URLs
        // outside the archive while reading each pipeline.xml.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        int pipelines = 0;
        try (ZipFile zip = new ZipFile(archive)) {
            // Collections.list copies all entries up front, and cancellation is checked once per
            // entry before that entry is parsed.
            for (ZipEntry entry : Collections.list(zip.entries())) {
                if (monitor != null && monitor.isCancelled()) {
                    return false;
                }
                // Only the last path segment is compared, so a pipeline.xml in any subfolder
                // counts as a plug-in description.
                if (entry.isDirectory() || !new File(entry.getName()).getName().equals(AdvancedAnalysisServiceImpl.PIPELINE_XML)) {
                    continue;
                }
                try (InputStream in = zip.getInputStream(entry)) {
                    // Each entry gets a new builder, and every builder inherits the features set
                    // on the factory above.
                    Document document = factory.newDocumentBuilder().parse(in);
                    // getElementsByTagName counts pipeline elements at any depth, not just
                    // children of the root.
                    if (document.getElementsByTagName("pipeline").getLength() != 1) {
                        throw new IOException(entry.getName() + " must hold exactly one pipeline element.");
                    }
                }
                pipelines++;
            }
        }
        if (pipelines == 0) {
            throw new IOException("The archive holds no " + AdvancedAnalysisServiceImpl.PIPELINE_XML + ".");
        }
        return true;
    }
}
