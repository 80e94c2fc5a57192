/*
 * Watches the lane list, codeset list and raw tree selections to decide whether one codeset is in
 * focus, and relabels itself "Genes" or "Probes" from that codeset's type. On execute it resolves
 * the same codeset again, reattaches it to a fresh Hibernate session, refreshes each of its
 * records, then opens a dialog over the codeset and its records. Selection listeners and execute
 * share getSelectedCodeset, but only execute asks it to reload from the database.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.ServiceFactory;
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

public class ViewGenesAction extends AppAction
{
    public static final String ACTION_ID = "actions.viewGenes";
    /**
     * Tooltip texts picked by changeState: the probe text for protein codeset types, the gene text
     * for every other type.
     */
    public static final String ACTION_NAME_GENES = "Select to add custom Gene annotations";
    public static final String ACTION_NAME_PROBES = "Select to add custom Probe annotations";

    public ViewGenesAction(final Application application)
    {
        super("Genes");

        // Registers this instance in the application's action map under ACTION_ID so other code
        // can find it by that key.
        application.getActionMap().put(ACTION_ID, this);

        // Stays disabled until a selection event lets changeState resolve a codeset.
        setEnabled(false);

        AppSelection selection = application.getSelection();

        AppListSelectionModel<Lane> lanesListSelection = selection.getLanesListSelection();
        // Lane list, codeset list and raw tree changes all re-run changeState, so the label and
        // enabled state follow whichever selection changed.
        lanesListSelection.addSelectionListener(new AppListSelectionModel.Listener<Lane>()
        {
            @Override
            public void selectionChanged(final List<Lane> newSelection, final int totalCount)
            {
                changeState(application);
            }
        });

        AppListSelectionModel<Codeset> codesetListSelection = selection.getCodesetListSelection();
        codesetListSelection.addSelectionListener(new AppListSelectionModel.Listener<Codeset>()
        {
            @Override
            public void selectionChanged(final List<Codeset> newSelection, final int totalCount)
            {
                changeState(application);
            }
        });

        AppSingleSelectionModel<Entity> rawTreeSelection = selection.getRawTreeSelection();
        rawTreeSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>()
        {
            @Override
            public void selectionChanged(final Entity newSelection)
            {
                changeState(application);
            }
        });
    }

    /**
     * Recomputes labels and enabled state from the current selection without any database access.
     * When no single codeset resolves, only the enabled flag changes, so the name, tooltip and
     * short name keep whatever the last resolved codeset gave them.
     */
    private void changeState(final Application application)
    {
        Codeset selectedCodeset = getSelectedCodeset(application, false);
        if (selectedCodeset != null)
        {
            CodesetType codesetType = selectedCodeset.getCodesetType();
            // Example: a Protein or GeneProtein codeset gives name "Probes" with the probe
            // tooltip; any other type gives "Genes" with the gene tooltip.
            putValue(Action.NAME, isProteinSet(codesetType) ? "Probes" : "Genes");
            putValue(Action.SHORT_DESCRIPTION, isProteinSet(codesetType) ? ACTION_NAME_PROBES : ACTION_NAME_GENES);
            putValue("ShortName", isProteinSet(codesetType) ? "Probes" : "Genes");
            setEnabled(true);
        }
        else
        {
            setEnabled(false);
        }
    }

    /**
     * Only GeneProtein and Protein count; any other value, null included, fails both comparisons
     * and is treated as a gene set.
     */
    private static boolean isProteinSet(final CodesetType codesetType)
    {
        return codesetType == CodesetType.GeneProtein || codesetType == CodesetType.Protein;
    }

    @Override
    protected void execute(final ActionEvent e)
    {
        Application application = getMainApplication();

        // Passing true reloads the codeset and its records just before the dialog reads them, so
        // the dialog sees database state rather than what the selected object held.
        Codeset codeset = getSelectedCodeset(application, true);

        ViewGeneDialog dialog = new ViewGeneDialog(application, codeset, codeset.getRecords());
        dialog.setVisible(true);
    }

    /**
     * Raw tree selection takes priority: a selected Lane yields its codeset and a selected Codeset
     * yields itself. Only when the tree holds neither does the codeset list decide, and then
     * exactly one selected codeset is needed; none or several return null. Example: the tree shows
     * a Lane while three codesets are selected in the list, so the Lane's codeset is returned.
     */
    private static Codeset getSelectedCodeset(final Application application, final boolean populateFromDB)
    {
        AppSelection selection = application.getSelection();

        Codeset codeset;

        AppSingleSelectionModel<Entity> rawTreeSelection = selection.getRawTreeSelection();
        Entity selected = rawTreeSelection.getSelected();
        if (selected instanceof Lane)
        {
            codeset = ((Lane) selected).getCodeset();
        }
        else if (selected instanceof Codeset)
        {
            codeset = (Codeset) selected;
        }
        else
        {
            List<Codeset> codesets = selection.getCodesetListSelection().getSelected();
            if (codesets.size() == 1)
            {
                codeset = codesets.get(0);
            }
            else
            {
                return null;
            }
        }

        // Listeners pass false, so selection changes never open a session; only execute pays for
        // the reload.
        if (populateFromDB)
        {
            populateCodeset(codeset);
        }

        return codeset;
    }

    // Reattaches the codeset to a new session and reloads its records from the database
    private static void populateCodeset(final Codeset codeset)
    {
        // Uses a short-lived session that is opened and closed here. If update or refresh throws,
        // the transaction is rolled back and the session is still closed.
        Session session = ServiceFactory.getInstance().openSession();
        try
        {
            session.getTransaction().begin();
            session.update(codeset);
            // Once update has attached the codeset to this session, each record is refreshed so
            // its fields are reread from the database, replacing in-memory values.
            for (CodesetRecord codesetRecord : codeset.getRecords())
            {
                session.refresh(codesetRecord);
            }
            session.getTransaction().commit();
        }
        catch (RuntimeException ex)
        {
            // Rollback is attempted only while the transaction is still active, and the original
            // exception is rethrown unchanged.
            if (session.getTransaction().isActive())
            {
                session.getTransaction().rollback();
            }
            throw ex;
        }
        finally
        {
            session.close();
        }
    }

    @Override
    public String getActionId()
    {
        // Returns the same key the constructor used to register this action in the action map.
        return ACTION_ID;
    }

    @Override
    public Icons getSmallIcon()
    {
        return Icons.ACTION_VIEW_EXPRESSION_DATA_SMALL;
    }

    @Override
    public Icons getLargeIcon()
    {
        return Icons.ACTION_VIEW_EXPRESSION_DATA_LARGE;
    }
}
