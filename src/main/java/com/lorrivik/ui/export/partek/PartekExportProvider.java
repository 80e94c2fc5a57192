/*
 * Export wizard option that either reports an empty selection or hands a CSV exporter to
 * ExportUtil. Building that exporter creates a fresh table model from the wizard model, reloads
 * the selected experiment in a short-lived session, walks its conditions, lanes and codesets, and
 * then passes the experiment (or null), data kind, rows and table model to PartekExporterFactory.
 * It offers no parameters panel.
 */
package com.lorrivik.ui.export.partek;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.export.CsvExporter;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.export.ExportTypeProvider;
import com.lorrivik.ui.export.ExportUtil;
import com.lorrivik.ui.export.ExportWizardModel;
import com.lorrivik.ui.expressionData.tableModel.ExpressionTableModel;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Optional;

import javax.swing.JPanel;

import org.hibernate.Session;

/**
 * Partek exporter. Export normalized data, ratio data, probe, gene, CNV data
 * into partek csv format. It will handle lane export, ratio export, combine
 * export, and list items export (normalized data, ratio data).
 */
public class PartekExportProvider extends ExportTypeProvider {

    /**
     * Replaced with a new table model on every getPartekExporterFactory call.
     */
    protected ExpressionTableModel tableModel;
    private final ExportWizardModel model;

    public PartekExportProvider(ExportWizardModel model) {
        super("<html>Partek Genomics Suite&trade; Export",
            "<html>Export data to the Partek Genomics Suite&trade; format.");
        this.model = model;
    } // constructor

    @Override
    public boolean hasParameters() {
        return false;
    }

    @Override
    public JPanel getParametersPanel() {
        return null;
    }

    @Override
    public void doExport(ActionEvent event) {
        List dataList = model.getData();
        // Only an empty list shows the message; any non-empty list goes on to export.
        if (dataList.size() == 0) {
            DialogUtil.showMessage(model.getWizard().getDialog(),
                "Nothing To Export",
                "There is nothing to export, since all data is flagged and excluded",
                null, false);
        } else {
            // The exporter is built here, before the CSV export starts.
            ExportUtil.doCsvExport(event, model.getApplication(), getPartekExporterFactory());
        } // if-else
    } // doExport

    public CsvExporter getPartekExporterFactory() {
        tableModel = model.createDataTableModel();
        Experiment experiment = null;
        Optional<Experiment> selectedExperiment = model.getExperiment();
        if (selectedExperiment.isPresent()) {
            experiment = selectedExperiment.get();
            // Loading happens before the factory runs, so the factory can read the experiment's
            // lanes and codesets.
            populateExperiment(experiment);
        }
        ExpressionDataKind dataKind = model.getDataKind();
        PartekExporterFactory factory = new PartekExporterFactory();
        // The experiment is null when the wizard has none selected.
        return factory.createPartekExporter(experiment, dataKind, model.getData(), tableModel);
    }

    private void populateExperiment(Experiment experiment) {
        Session session = ServiceFactory.getInstance().openSession();
        // Refresh reloads the experiment's state from the database and attaches it to this
        // session.
        session.refresh(experiment);
        // force loading of the lanes and codesets
        for (Condition condition : experiment.getConditions()) {
            // Iterating each collection inside the open session is what loads it; the getId
            // results are discarded.
            for (LaneSample laneSample : condition.getLanes()) {
                laneSample.getId();
            } // for
        } // for
        for (Codeset codeset : experiment.getCodesets()) {
            codeset.getId();
        }
        // After closing, only what was loaded above can be read from the experiment without a
        // session.
        session.close();
    } // populateExperiment

}
