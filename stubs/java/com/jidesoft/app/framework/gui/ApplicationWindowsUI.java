// Stand-in for the application framework's ApplicationWindowsUI (commercial, not served): opens
// the application's main window (a JFrame with the menu bar, the tool bars and the data view) and
// closes it.
package com.jidesoft.app.framework.gui;

import com.jidesoft.action.CommandBar;
import com.jidesoft.action.DockableBarHolder;
import com.jidesoft.action.DockableBarManager;
import com.jidesoft.app.framework.DataModel;
import com.jidesoft.app.framework.gui.feature.AutoInstallActionsFeature;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JToolBar;

public class ApplicationWindowsUI {
    private final GUIApplication application;
    private final ApplicationUIManager uiManager;
    private Dimension preferredWindowSize;
    private WindowTitleFormatter titleFormatter;
    private MainWindow mainWindow;

    ApplicationWindowsUI(GUIApplication application, ApplicationUIManager uiManager) {
        this.application = application;
        this.uiManager = uiManager;
    }

    public void setPreferredWindowSize(Dimension size) { preferredWindowSize = size; }
    public void setWindowTitleFormatter(WindowTitleFormatter formatter) { titleFormatter = formatter; }

    /** The main window, as parent for dialogs; null until the application runs. */
    public Frame getDialogParent() {
        return mainWindow;
    }

    void openMainWindow(DataModel model, DataViewPane view) {
        MainWindow window = new MainWindow();
        window.setTitle(titleFormatter != null ? titleFormatter.getMainWindowTitle(application, model)
                : application.getName());
        List<Image> icons = new ArrayList<>();
        addIcon(icons, application.getIconTheme().getSmallApplicationIcon(application.getStyle()));
        addIcon(icons, application.getIconTheme().getLargeApplicationIcon(application.getStyle()));
        window.setIconImages(icons);
        window.setJMenuBar(uiManager.getMenuBarsUI().createMenuBar());
        for (JToolBar bar : uiManager.getToolBarsUI().createToolBars()) {
            if (bar instanceof CommandBar) {
                window.barManager.addDockableBar((CommandBar) bar);
            } else {
                window.barManager.getBarArea().add(bar);
            }
        }
        window.add(window.barManager.getBarArea(), BorderLayout.NORTH);
        window.add(view, BorderLayout.CENTER);
        for (AutoInstallActionsFeature feature : application.features) {
            feature.install(application, window.getRootPane());
        }
        mainWindow = window;
        for (WindowCustomizer customizer : application.windowCustomizers) {
            customizer.customizeWindow(this, window);
        }
        if (preferredWindowSize != null) {
            window.setSize(preferredWindowSize);
        } else {
            window.pack();
        }
        window.setLocationRelativeTo(null);
        window.setVisible(true);
    }

    private static void addIcon(List<Image> icons, ImageIcon icon) {
        if (icon != null) icons.add(icon.getImage());
    }

    void disposeWindows() {
        if (mainWindow == null) {
            return;
        }
        for (WindowCustomizer customizer : application.windowCustomizers) {
            customizer.disposingWindow(this, mainWindow);
        }
        mainWindow.dispose();
        mainWindow = null;
    }

    /** The application's window; closing it asks the application to exit. */
    private final class MainWindow extends JFrame implements DockableBarHolder {
        private final DockableBarManager barManager = new DockableBarManager();

        MainWindow() {
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    application.exit();
                }
            });
        }

        public DockableBarManager getDockableBarManager() {
            return barManager;
        }
    }
}
