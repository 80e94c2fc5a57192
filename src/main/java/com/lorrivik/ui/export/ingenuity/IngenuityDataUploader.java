/*
 * Writes a temporary HTML page holding a POST form of hidden fields with project, dataset and
 * per-gene expression values, then opens it with the desktop's default handler. The page submits
 * the form on load, so the browser performs the upload to UPLOAD_URL. Standard deviation and
 * p-value fields are added only when the upload data says they exist. Every value list follows the
 * order of getGenes, so each value lines up with a gene id.
 */
package com.lorrivik.ui.export.ingenuity;

import com.lorrivik.ui.Application;

import java.awt.Desktop;
import java.io.File;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;

public class IngenuityDataUploader {

    private final static String UPLOAD_URL = "https://analysis.ingenuity.com/pa/api/v2/multiobsanalysis";
    private final static String APPLICATION_NAME = "nSolver";
    
    /**
     * {0} is the field name and {1} the value; the number variant rounds through the #.###
     * pattern.
     */
    private final static String SUBMIT_STRING_FORMAT = "<input type=\"hidden\" name=\"{0}\" value=\"{1}\"/>";
    private final static String SUBMIT_NUMBER_FORMAT = "<input type=\"hidden\" name=\"{0}\" value=\"{1,number,#.###}\"/>";
    
    private final Application application;
    private final IngenuityUploadData uploadData;

    public IngenuityDataUploader(Application application, IngenuityUploadData uploadData) {
        this.application = application;
        this.uploadData = uploadData;
    }

    /**
     * Any failure has its stack trace printed and is rethrown wrapped in an unchecked
     * RuntimeException, so callers need no throws clause.
     */
    public void upload() {
        try {
            doUpload();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    private void doUpload() throws Exception {
        // The page must be a real file so the desktop handler can open it; createTempFile gives it
        // a unique name in the system temp directory.
        final File file = File.createTempFile("ingenuity_data_", ".html");
        final PrintStream out = new PrintStream(file);
        
        out.println("<html>");
        // Because the form submits on load, the waiting text shows only until the browser posts
        // it.
        out.println("<body onLoad=\"document.forms[0].submit()\">");
        out.println("<center><h2>" + application.getName() + "</h2></center>");
        out.println("<center><h4>Data is being uploaded. Ingenuity application should start soon. Please wait...</h4></center>");
        out.println("<form method=\"POST\" action=\"" + UPLOAD_URL + "\">");
        
        out.println(formatString("projectname", uploadData.getProjectName()));
        out.println(formatString("datasetname", uploadData.getDatasetName()));
        out.println(formatString("datasetdesc", uploadData.getDatasetDescription()));
        
        out.println(formatString("genecolname", uploadData.getGenecolName()));
        out.println(formatString("expvalname", uploadData.getExpValName()));
        out.println(formatString("expvaltype", uploadData.getExpValType()));
        out.println(formatString("geneidtype", uploadData.getGeneIdType()));
				
        // The optional second and third value columns get a name and type only when the data has
        // them, matching the per-gene fields written below.
        if (uploadData.isHasStdDev()) {
		out.println(formatString("expval2name", uploadData.getExpValName2()));
		out.println(formatString("expvaltype2", uploadData.getExpValType2()));
        }

	if (uploadData.isHasPValues()) {
		out.println(formatString("expval3name", uploadData.getExpValName3()));
		out.println(formatString("expvaltype3", uploadData.getExpValType3()));
	}

	List<String> genes = uploadData.getGenes();
	// Writes one geneid field per gene in list order; the value fields below repeat this order so
	// the receiver can pair values with genes by position.
	for (String geneId : genes) {
            out.println(formatString("geneid", geneId));
	}

        // Observations are numbered from 1, and the counter builds field names such as obs2expval.
        int i = 1;
        for (IngenuityGeneData gd : uploadData.getGeneData()) {
            out.println(formatString("obs" + i + "name", gd.getName()));
            // All three name fields of an observation take the same name.
            out.println(formatString("obs" + i + "name2", gd.getName()));
            out.println(formatString("obs" + i + "name3", gd.getName()));
            // The first observation uses unprefixed field names (expvalue, expval2, expval3),
            // while later ones carry the obs prefix; the third observation, for example, writes
            // obs3expval, obs3expval2 and obs3expval3.
            if (i == 1) {
                
                for (String geneId : genes) {
                    // For each gene the value, standard deviation and p-value are written next to
                    // each other. With both options and two genes the order is expvalue, expval2,
                    // expval3, expvalue, expval2, expval3.
                    final Number value = gd.getValue(geneId);
                    out.println(formatNumber("expvalue", value));
                    if (uploadData.isHasStdDev()) {
                        out.println(formatNumber("expval2", gd.getStdValue(geneId)));
                    }
                    if (uploadData.isHasPValues()) {
                        out.println(formatNumber("expval3", gd.getPValue(geneId)));                        
                    }
                }

            } else {
                for (String geneId : genes) {
                    final Number value = gd.getValue(geneId);
                    out.println(formatNumber("obs" + i + "expval", value));
                    if (uploadData.isHasStdDev()) {
                        out.println(formatNumber("obs" + i + "expval2", gd.getStdValue(geneId)));
                    }
                    if (uploadData.isHasPValues()) {
                        out.println(formatNumber("obs" + i + "expval3", gd.getPValue(geneId)));
                    }
                }
            }
            i++;
        }
        
	out.println(formatString("applicationname", APPLICATION_NAME));
        out.println("</form>");
        out.println("</body>");
        out.println("</html>");
        // The stream is flushed and closed before the file is opened, so the handler sees the full
        // page.
        out.flush(); out.close();

        // Without desktop OPEN support the page is written but never opened, and no error is
        // raised.
        if (Desktop.isDesktopSupported()) {
            final Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.OPEN)) {
                desktop.open(file);
            }
        }
        
        // Deletion waits until the JVM exits because the browser may still be reading the file
        // after open returns.
        file.deleteOnExit();
    }
    
    private static String formatString(String name, String value) {
        // Values are HTML-escaped so quotes or angle brackets cannot break the value attribute or
        // the page markup.
        return MessageFormat.format(SUBMIT_STRING_FORMAT, name, StringEscapeUtils.escapeHtml(value));
    }
    
    /**
     * Numbers are rounded to at most three decimals by the #.### pattern; MessageFormat uses
     * a fixed locale so the decimal separator is always a dot.
     */
    private static String formatNumber(String name, Number value) {
        return new MessageFormat(SUBMIT_NUMBER_FORMAT, Locale.US).format(new Object[] {name, value});
    }
    
}
