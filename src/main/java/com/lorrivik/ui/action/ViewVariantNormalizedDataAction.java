/*
 * Opens a variant table over normalized data, reusing construction and data selection from
 * ExportNormalizedDataAction. Its enabled state follows the normalized data list selection. On
 * each change, it reads the description of the current experiment's normalized data cube and
 * checks that the cube contains the SNV detection call sheet. Execution passes the inherited
 * getSelectedData() to a new Variant2NormalizedDataDialog.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.DataCubeDescription;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.expressionData.dialog.Variant2NormalizedDataDialog;

import java.awt.event.ActionEvent;
import java.util.Optional;

import javax.swing.Action;

public class ViewVariantNormalizedDataAction extends ExportNormalizedDataAction {

    public static final String ACTION_ID = "actions.viewVariantNormalizedData";

    public static final String ACTION_NAME = "Variant Table";

    public ViewVariantNormalizedDataAction(final Application application) {
        super(application, ACTION_ID, ACTION_NAME);
        // Tooltip and short name differ from ACTION_NAME only in the tooltip's extra word "Data".
        putValue(Action.SHORT_DESCRIPTION, "Variant Data Table");
        putValue("ShortName", "Variant Table");

        application.getSelection().getNormalizedDataListSelection().addSelectionListener((newSelection, totalCount) -> {
            // Disables first, so a missing experiment or an unreadable cube description leaves the
            // action disabled.
            setEnabled(false);

            final Optional<Experiment> experiment = application.getSelection().getExperiment();
            if (experiment.isPresent()) {
                // Locates the data cube of the normalized kind for the selected experiment and
                // reads its description, which may be absent.
                final String pathToDataCube =
                        DataCubeService.getPathToDataCube(experiment.get(), ExperimentDataKind.NORMALIZED);
                final Optional<DataCubeDescription> dcDescription =
                        DataCubeService.readDataCubeDescription(pathToDataCube);
                if (dcDescription.isPresent()) {
                    // Enabled only when all three conditions hold: the variant sheet name appears
                    // among the cube's matrices, the new selection is non-empty, and the
                    // properties do not disable the action by name.
                    final boolean containsVariantSheet = dcDescription.get().getMatrices()
                            .contains(MatrixName.SNV_DETECTION_CALL_SHEET.getName());
                    setEnabled(!PropertiesUtil.isActionDisabled(getName()) &&
                            !newSelection.isEmpty() &&
                            containsVariantSheet);
                }
            }
        });

        // Starts disabled until the first normalized data selection event.
        setEnabled(false);
    }

    @Override
    public void execute(final ActionEvent e) {
        final Application application = getMainApplication();
        // A new dialog is built on each invocation from the currently selected data.
        final Variant2NormalizedDataDialog dialog = new Variant2NormalizedDataDialog(
                application,
                getSelectedData());
        dialog.setVisible(true);
    }

    @Override
    public Icons getSmallIcon() {
        return Icons.ACTION_VIEW_EXPRESSION_DATA_SMALL;
    }

    @Override
    public Icons getLargeIcon() {
        return Icons.ACTION_VIEW_EXPRESSION_DATA_LARGE;
    }
}
