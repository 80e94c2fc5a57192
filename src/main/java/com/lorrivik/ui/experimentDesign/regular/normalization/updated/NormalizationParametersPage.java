/*
 * Wizard page that shows the normalization panels for the current codeset content and writes their
 * settings back to the model. createWizardContent creates the container that pageOpened fills, so
 * it must run first. When the page opens with changed data, it collects analyte type details (the
 * common ones across codesets for a cross-RLF experiment, otherwise those of the single codeset)
 * and drops SNV and FUSION. It then asks NormalizationParameterPanelFactory for panels and keeps
 * them in activePanels, the state that pageClosed and isPageValid later work over.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.updated;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.ui.component.TabbedPane;
import com.lorrivik.ui.component.custom.NormalizationCustomComponent;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignPage;
import com.lorrivik.ui.experimentDesign.regular.ExperimentParameterPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class NormalizationParametersPage extends ExperimentDesignPage {
    private JPanel content;
    /**
     * Panels currently shown; refilled on each rebuild and read by pageClosed and isPageValid.
     */
    private List<ExperimentParameterPanel> activePanels;

    public NormalizationParametersPage(ExperimentDesignModel model){
        super(model,
                "Normalization Parameters",
                "Select Normalization type(s) and specify normalization parameters for your experiment.\n" +
                "1. Select positive control normalization parameters.\n" +
                "2. Select codeset content normalization parameters."
        );
        this.activePanels = new ArrayList<ExperimentParameterPanel>();
        NormalizationCustomComponent.cleanCache();
    }

    public JComponent createWizardContent() {
        // Created here rather than in the constructor, so pageOpened depends on this having run
        // before it touches content.
        content = new JPanel(new BorderLayout());
        return content;
    }

    @Override
    protected void pageOpened(ExperimentDesignModel model){
        // rebuild the panels only when the data changed
        if(isDataChanged(model)){
            setLanes(model.getLanes());

            NormalizationParameterPanelFactory factory = new NormalizationParameterPanelFactory();

            List<AnalyteTypeDetails> analyteTypeDetailsList = model.getExperiment().isCrossRLF() ?
                    CodesetUtil.getCommonAnalyteTypeDetails(model.getCodesets()) :
                    CodesetUtil.getAnalyteTypeDetailsList(model.getSingleCodeset());

            List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList = new ArrayList<AnalyteTypeDetails>();
            for(AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList){
                AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
                // SNV and FUSION entries never reach the factory, so neither gets a panel on this
                // page.
                if(analyteType != AnalyteType.SNV && analyteType != AnalyteType.FUSION){
                    filteredAnalyteTypeDetailsList.add(analyteTypeDetails);
                }
            }

            List<ExperimentParameterPanel> normalizationParameterPanels = factory.getNormalizationParameterPanels(model, filteredAnalyteTypeDetailsList);

            // Old panels are discarded before the new ones are added, so reopening with changed
            // data does not stack panels.
            this.activePanels.clear();
            this.content.removeAll();

            // only one page is needed
            if(normalizationParameterPanels.size() == 1){
                // Just use the first one because there will be no other panels.
                ExperimentParameterPanel normalizationParameterPanel = normalizationParameterPanels.get(0);
                this.activePanels.add(normalizationParameterPanel);

                // initialize panels
                normalizationParameterPanel.instantiateOnStartUp();

                content.add(normalizationParameterPanel, BorderLayout.CENTER);
            } else {
                // create tabbed pane with multiple panels if multiple panels are created
                TabbedPane pane = new TabbedPane();
                for(ExperimentParameterPanel normalizationParameterPanel : normalizationParameterPanels) {
                    this.activePanels.add(normalizationParameterPanel);

                    // initialize panels before putting them into tabbed pane
                    normalizationParameterPanel.instantiateOnStartUp();

                    // Each tab is titled with the name the factory assigned to the panel through
                    // setName.
                    pane.add(normalizationParameterPanel, normalizationParameterPanel.getName());
                }
                content.add(pane, BorderLayout.CENTER);
            }
        }
    }

    @Override
    protected void pageClosed(ExperimentDesignModel model){
        // Panels only append through getNormalizationParameters().add, so this clear has to run
        // before the loop rather than after it.
        model.clearNormalizationParameters();

        // updateModel of normalization parameter panels
        // set normalization parameter data to model
        for(ExperimentParameterPanel activePanel : this.activePanels){
            activePanel.updateModel();
        }
    }

    @Override
    public boolean isPageValid(ExperimentDesignModel model){
        // Stops at the first invalid panel; with no active panels the page counts as valid.
        for(ExperimentParameterPanel activePanel : this.activePanels){
            if(!activePanel.isPanelValid()){
                return false;
            }
        }
        return true;
    }
}
