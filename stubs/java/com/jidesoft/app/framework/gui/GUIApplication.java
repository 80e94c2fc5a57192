// Stand-in for the application framework's GUIApplication (commercial, not served): creates the
// application's data model and view, opens a JFrame holding the view with menus and tool bars built
// from the application's actions (through the customizers), and tells lifecycle listeners when the
// application closes.
package com.jidesoft.app.framework.gui;

import com.jidesoft.app.framework.ApplicationLifecycleAdapter;
import com.jidesoft.app.framework.ApplicationLifecycleEvent;
import com.jidesoft.app.framework.ApplicationVetoException;
import com.jidesoft.app.framework.BasicDataModel;
import com.jidesoft.app.framework.DataModel;
import com.jidesoft.app.framework.DataModelException;
import com.jidesoft.app.framework.gui.feature.AutoInstallActionsFeature;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class GUIApplication {
    private final String name;
    private final int style;
    private final Class<?> dataModelClass;
    private final Class<?> dataViewClass;
    private final ActionMap actionMap = new OrderedActionMap();
    private final ApplicationUIManager uiManager = new ApplicationUIManager(this);
    private final List<ApplicationLifecycleAdapter> lifecycleListeners = new ArrayList<>();
    final List<WindowCustomizer> windowCustomizers = new ArrayList<>();
    final List<MenuBarCustomizer> menuBarCustomizers = new ArrayList<>();
    final List<ToolBarCustomizer> toolBarCustomizers = new ArrayList<>();
    final List<AutoInstallActionsFeature> features = new ArrayList<>();
    private final Map<String, DataModel> dataModels = new LinkedHashMap<>();
    private final Map<DataModel, DataViewPane> dataViews = new LinkedHashMap<>();
    private IconTheme iconTheme = new IconTheme();
    private String vendor;
    private String version;

    /**
     * @param name           the application's name, also its preferences node
     * @param style          passed to the icon theme
     * @param dataModelClass the data model, created with its no-argument constructor
     * @param dataViewClass  the DataViewPane showing the model, created with its no-argument constructor
     */
    public GUIApplication(String name, int style, Class<?> dataModelClass, Class<?> dataViewClass) {
        this.name = name;
        this.style = style;
        this.dataModelClass = dataModelClass;
        this.dataViewClass = dataViewClass;
        actionMap.put("exit", new AbstractAction("Exit") {
            public void actionPerformed(ActionEvent e) {
                exit();
            }
        });
        actionMap.put("about", new AbstractAction("About") {
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(uiManager.getWindowsUI().getDialogParent(),
                        getName() + (version != null ? " " + version : "") + (vendor != null ? "\n" + vendor : "")
                                + (getVendorUrl() != null ? "\n" + getVendorUrl() : ""),
                        (String) getValue(Action.NAME), JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }

    public String getName() { return name; }
    public String getVendor() { return vendor; }
    public void setVendor(String vendor) { this.vendor = vendor; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }

    public String getVendorUrl() {
        return null;
    }

    int getStyle() { return style; }
    IconTheme getIconTheme() { return iconTheme; }
    void setIconTheme(IconTheme iconTheme) { this.iconTheme = iconTheme; }

    public ApplicationUIManager getApplicationUIManager() { return uiManager; }
    public ActionMap getActionMap() { return actionMap; }

    public Preferences getPreferences() {
        return Preferences.userRoot().node(name);
    }

    public void addLifecycleListener(ApplicationLifecycleAdapter listener) { lifecycleListeners.add(listener); }
    public void addWindowCustomizer(WindowCustomizer customizer) { windowCustomizers.add(customizer); }
    public void addMenuBarCustomizer(MenuBarCustomizer customizer) { menuBarCustomizers.add(customizer); }
    public void addToolBarCustomizer(ToolBarCustomizer customizer) { toolBarCustomizers.add(customizer); }
    public void addApplicationFeature(AutoInstallActionsFeature feature) { features.add(feature); }

    public DataModel getDataModel(String modelName) {
        return dataModels.get(modelName);
    }

    public DataViewPane getDataView(DataModel dataModel) {
        return dataViews.get(dataModel);
    }

    /** Shows the model's current state in its view again. */
    public void resetData(DataModel dataModel) throws DataModelException {
        DataViewPane view = dataViews.get(dataModel);
        if (view == null) {
            return;
        }
        if (SwingUtilities.isEventDispatchThread()) {
            view.updateView(dataModel);
        } else {
            try {
                SwingUtilities.invokeAndWait(() -> {
                    try {
                        view.updateView(dataModel);
                    } catch (DataModelException e) {
                        throw new IllegalStateException(e);
                    }
                });
            } catch (Exception e) {
                throw new DataModelException("Cannot update the view", e);
            }
        }
    }

    /** Creates the data model and its view and opens the main window, on the event thread. */
    public void run(String[] args) {
        SwingUtilities.invokeLater(() -> {
            try {
                if (uiManager.isSetsLookAndFeel()) {
                    javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
                }
                DataModel model = (DataModel) dataModelClass.getDeclaredConstructor().newInstance();
                if (model instanceof BasicDataModel) {
                    ((BasicDataModel) model).setApplication(this);
                }
                dataModels.put(model.getName(), model);
                DataViewPane view = (DataViewPane) dataViewClass.getDeclaredConstructor().newInstance();
                view.setApplication(this);
                dataViews.put(model, view);
                view.initializeComponents();
                uiManager.getWindowsUI().openMainWindow(model, view);
                view.updateView(model);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot start " + name, e);
            }
        });
    }

    /** Asks the lifecycle listeners, then closes the data and the windows; a veto keeps it running. */
    public void exit() {
        ApplicationLifecycleEvent event = new ApplicationLifecycleEvent(this);
        try {
            for (ApplicationLifecycleAdapter listener : lifecycleListeners) {
                listener.applicationClosing(event);
            }
        } catch (ApplicationVetoException e) {
            return;
        }
        for (DataModel model : dataModels.values()) {
            model.closeData();
        }
        uiManager.getWindowsUI().disposeWindows();
    }

    /** An action map that lists its keys in the order they were put. */
    private static final class OrderedActionMap extends ActionMap {
        private final List<Object> order = new ArrayList<>();

        @Override
        public void put(Object key, Action action) {
            super.put(key, action);
            order.remove(key);
            if (action != null) order.add(key);
        }

        @Override
        public void remove(Object key) {
            super.remove(key);
            order.remove(key);
        }

        @Override
        public void clear() {
            super.clear();
            order.clear();
        }

        @Override
        public Object[] keys() {
            return order.toArray();
        }

        @Override
        public Object[] allKeys() {
            return keys();
        }
    }
}
