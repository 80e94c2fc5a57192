/*
 * Swing action that opens a dialog over the records of the selected codeset, and labels itself
 * "Genes" or "Probes" depending on whether that codeset's analyte types include protein. The
 * constructor registers it in the application's action map and re-evaluates its label and enabled
 * state each time the lane list or codeset list selection changes. The codeset is taken from the
 * raw tree selection when that is a lane or a codeset, and otherwise from the codeset list when
 * exactly one codeset is selected there. Before the dialog opens, the codeset is reattached to a
 * fresh Hibernate session and its records are refreshed.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSelection;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.view.ViewGeneDialog;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;

import org.hibernate.Session;

public class ViewGenesAction extends AppAction {

    public static final String ACTION_ID = "actions.viewGenes";

    public static final String ACTION_NAME_GENES = "Select to add custom Gene annotations";

    public static final String ACTION_NAME_PROBES = "Select to add custom Probe annotations";

    public ViewGenesAction(final Application application) {
        super("Genes");
        application.getActionMap().put(ACTION_ID, this);

        final AppSelection selection = application.getSelection();

        final AppListSelectionModel<Lane> lanesListSelection = selection.getLanesListSelection();
        // Both listeners ignore the event arguments, because changeState reads the current
        // selection straight from the application.
        lanesListSelection.addSelectionListener((newSelection, totalCount) -> changeState(application));
        final AppListSelectionModel<Codeset> codesetListSelection = selection.getCodesetListSelection();
        codesetListSelection.addSelectionListener((newSelection, totalCount) -> changeState(application));

        // Starts disabled, and stays that way until the first selection event runs changeState.
        setEnabled(false);
    }

    private void changeState(final Application application) {
        // Passes false so that a selection change never touches the database; only execute reloads
        // records.
        final Codeset selectedCodeset = getSelectedCodeset(application, false);
        if (selectedCodeset != null) {
            final List<AnalyteType> analyteTypes = CodesetUtil.getAnalyteTypes(selectedCodeset);
            // The name, tooltip and "ShortName" all use the same PROTEIN test. A codeset with any
            // protein analyte shows "Probes" and ACTION_NAME_PROBES, and every other codeset shows
            // "Genes" and ACTION_NAME_GENES.
            putValue(
                    Action.NAME,
                    AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.PROTEIN) ? "Probes" : "Genes");
            putValue(
                    Action.SHORT_DESCRIPTION,
                    AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.PROTEIN)
                            ? ACTION_NAME_PROBES
                            : ACTION_NAME_GENES);
            putValue(
                    "ShortName",
                    AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.PROTEIN) ? "Probes" : "Genes");
            // Enabled only when a codeset resolves and the properties do not disable the action
            // under its name from getName().
            setEnabled(!PropertiesUtil.isActionDisabled(getName()));
        } else {
            setEnabled(false);
        }
    }

    @Override
    protected void execute(final ActionEvent e) {
        final Application application = getMainApplication();
        // Passes true so the records are reloaded from the database before the dialog reads
        // codeset.getRecords().
        final Codeset codeset = getSelectedCodeset(application, true);
        final ViewGeneDialog dialog = new ViewGeneDialog(application, codeset, codeset.getRecords());
        dialog.setVisible(true);
    }

    /**
     * Resolution order: a selected Lane yields its own codeset, and a selected Codeset is used as
     * is. Only then is the codeset list consulted, and it must hold exactly one entry. With zero
     * or two entries selected there, the method returns null before any database work is done.
     */
    private static Codeset getSelectedCodeset(final Application application, final boolean populateFromDB) {
        final AppSelection selection = application.getSelection();
        final AppSingleSelectionModel<Entity> rawTreeSelection = selection.getRawTreeSelection();
        final Entity selected = rawTreeSelection.getSelected();
        final Codeset codeset;
        if (selected instanceof Lane) {
            codeset = ((Lane) selected).getCodeset();
        } else if (selected instanceof Codeset) {
            codeset = (Codeset) selected;
        } else {
            final List<Codeset> codesets = selection.getCodesetListSelection().getSelected();
            if (codesets.size() == 1) {
                codeset = codesets.get(0);
            } else {
                return null;
            }
        }

        if (populateFromDB) {
            populateCodeset(codeset);
        }

        return codeset;
    }

    // Reattaches the codeset to a new session and reloads its records from the database.
    private static void populateCodeset(final Codeset codeset) {
        // update() binds the codeset to this new session, so its record collection can be walked
        // inside it. refresh() then overwrites each record with its current database state.
        final Session session = ServiceFactory.getInstance().openSession();
        session.getTransaction().begin();
        session.update(codeset);
        for (final CodesetRecord codesetRecord : codeset.getRecords()) {
            session.refresh(codesetRecord);
        }
        // Commits before closing, so the reattach and the refreshes finish as one transaction.
        session.getTransaction().commit();
        session.close();
    }

    @Override
    public String getActionId() {
        return ACTION_ID;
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
