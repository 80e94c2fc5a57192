/*
 * Scroll pane with fixed help text about selecting, importing and typing annotations, into which
 * the caller's two words are filled. The panel first gets a very tall preferred height. On each
 * resize its height is set to the label's actual height, so the scroll pane scrolls over exactly
 * the rendered text.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lorrivik.services.util.SystemInfo;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DescriptionPanel extends JScrollPane {
    /**
     * The text is formatted with MessageFormat: {0} is the singular item word and {1} the plural,
     * as with probe and probes. An apostrophe added to this text would need to be doubled to show.
     */
    final static String TEXT = "<html><h4>Selecting Annotations (Covariates)</h4>" +
            "<p>" +
            "Only the covariates selected on this page will be carried forward in the analysis. " +
            "Annotation information can be viewed at any time by pressing the View Annotations button at the bottom of this wizard.</p>" +
            "<h4>Adding Annotations</h4>" +
            "<p>Additional annotation information for each {0} can be imported by pressing the Import button. " +
            "In order to properly import annotations, an annotation column from the database must be matched with an annotation column from the file to be imported in order to " +
            "create a key for adding annotations to the appropriate {1}</p>" +
            "<h4>Three types of variables may be specified:</h4>" +
            "<b>Categorical</b> - may contain values that are either text or numeric.<br>" +
            "<b>Continuous</b> - may only contain numeric values.<br>" +
            "<b>True/False</b> - should contain the boolean operators TRUE or FALSE.<br>" +
            "<h4>Reference Level</h4>" +
            "<p>For each categorical variable selected for inclusion in the analysis, a reference level must be specified. " +
            "This reference level will define the baseline set of values for that covariate.</p>" +
            "</html>";

    public DescriptionPanel(String[] texts) {
        super(createPanel(texts));
        setBorder(BorderFactory.createEmptyBorder());
    }

    private static JPanel createPanel(String[] texts) {
        final JPanel result = new JPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
        if (SystemInfo.isWindowsOS()) {
            // Width is 200 on Windows and 325 on other systems; the maximum height lasts only
            // until the first resize.
            result.setPreferredSize(new Dimension(200, Integer.MAX_VALUE));
        } else {
            result.setPreferredSize(new Dimension(325, Integer.MAX_VALUE));
        }
        // If texts has fewer than two entries, the missing placeholders are left in the text as
        // written.
        final JLabel label = new JLabel(MessageFormat.format(TEXT, texts));
        result.add(label);
        result.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Keeps the current preferred width and takes the label's laid-out height.
                int width = result.getPreferredSize().width;
                int height = label.getHeight();
                result.setPreferredSize(new Dimension(width, height));
            }
        });
        return result;
    }
}
