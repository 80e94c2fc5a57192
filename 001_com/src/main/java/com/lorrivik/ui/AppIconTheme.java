/*
 * Supplies the application's icons to the JIDE framework's icon theme by loading them as classpath
 * resources named by Icons constants. Action icons are looked up through the installed
 * application's action map, so install must run before any action-icon request.
 */
package com.lorrivik.ui;

import com.jidesoft.app.framework.gui.GUIApplication;
import com.jidesoft.app.framework.gui.IconTheme;
import com.lorrivik.model.CodesetType;
import com.lorrivik.ui.action.AppAction;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Application icons. Supports for icons provided by Icons.
 */
public class AppIconTheme extends IconTheme {
    private GUIApplication application;

    public void install(GUIApplication application) {
        // Stored before the superclass install so the action map is reachable during and after
        // installation; before install this field is null and the action-icon methods would throw.
        this.application = application;
        super.install(application);
    }

    /**
     * The size argument is not used; the same icon is returned for every requested size.
     */
    public ImageIcon getSmallApplicationIcon(int size) {
        return loadIcon(Icons.APP_ICON_SMALL);
    }

    public ImageIcon getLargeApplicationIcon(int size) {
        return loadIcon(Icons.APP_ICON_LARGE);
    }

    public ImageIcon getSmallActionIcon(Object key, int size) {
        Action action = application.getActionMap().get(key);
        // An AppAction supplies its own icon, the "exit" key falls back to the built-in exit icon,
        // and any other key gets null.
        if (action instanceof AppAction)
            return loadIcon(((AppAction)action).getSmallIcon());
        else if ("exit".equals(key))
            return loadIcon(Icons.ACTION_EXIT_SMALL);
        else
            return null;
    }

    public ImageIcon getLargeActionIcon(Object key, int size) {
        Action action = application.getActionMap().get(key);
        if (action instanceof AppAction)
            return loadIcon(((AppAction)action).getLargeIcon());
        else if ("exit".equals(key))
            return loadIcon(Icons.ACTION_EXIT_LARGE);
        else
            return null;
    }

    public static ImageIcon loadIcon(Icons icon) {
        // The path is resolved relative to this class through getResource, so Icons paths must
        // name resources on the classpath.
        return new ImageIcon(AppIconTheme.class.getResource(icon.getPath()));
    }

    public static ImageIcon loadLargeIcon(CodesetType codesetType) {
        switch (codesetType) {
            case GX:
                return loadIcon(Icons.QC_GX_LARGE);
            case miRNA:
                return loadIcon(Icons.QC_MIRNA_LARGE);
            case CNV:
                return loadIcon(Icons.QC_CNV_LARGE);
            case miRGE:
                // The combined miRGE type uses the mixed QC icon.
                return loadIcon(Icons.QC_MIXED_LARGE);
            case Protein:
                return loadIcon(Icons.QC_PROTEIN_LARGE);
            case GeneProtein:
                return loadIcon(Icons.QC_GENE_PROTEIN_LARGE);
            case Other:
                return loadIcon(Icons.QC_OTHER_LARGE);
            default:
                // Any other codeset type gets no icon.
                return null;
        }

    }
}
