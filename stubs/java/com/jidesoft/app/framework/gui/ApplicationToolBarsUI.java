// Stand-in for the application framework's ApplicationToolBarsUI (commercial, not served): builds
// the standard tool bar (exit, about) and the application's tool bars through the tool bar
// customizers, with a button per action.
package com.jidesoft.app.framework.gui;

import com.jidesoft.action.CommandBar;

import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class ApplicationToolBarsUI {
    private static final String STANDARD_TOOLBAR = "standardToolBar";

    private final GUIApplication application;
    private final ApplicationUIManager uiManager;
    private boolean usesToolBars = true;
    private Dimension smallButtonSize;

    ApplicationToolBarsUI(GUIApplication application, ApplicationUIManager uiManager) {
        this.application = application;
        this.uiManager = uiManager;
    }

    public void setUsesToolBars(boolean usesToolBars) { this.usesToolBars = usesToolBars; }

    /** The stand-in draws every tool bar button one way: icon above its text. */
    public void setToolBarsStyle(int style) {
    }

    /** Least size of the tool bar buttons added after this call. */
    public void setSmallButtonSize(Dimension size) { smallButtonSize = size; }

    public String getStandardToolBarName() {
        return STANDARD_TOOLBAR;
    }

    /**
     * Adds a button for the action stored under the key, unless there is no such action or it has
     * no "ToolbarID" value (an action taken off the tool bars). The button shows the action's icon
     * with its "ShortName" (or name) below.
     */
    public void addToolBarButton(Container toolbar, String actionKey) {
        Action action = application.getActionMap().get(actionKey);
        if (action == null || action.getValue("ToolbarID") == null) {
            return;
        }
        toolbar.add(button(action));
    }

    private AbstractButton button(Action action) {
        JButton button = new JButton(action);
        if (action.getValue(Action.LARGE_ICON_KEY) == null && action.getValue(Action.SMALL_ICON) != null) {
            button.setIcon((javax.swing.Icon) action.getValue(Action.SMALL_ICON));
        }
        Object shortName = action.getValue("ShortName");
        if (shortName != null) {
            button.setText(shortName.toString());
        }
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setFocusable(false);
        if (smallButtonSize != null) {
            button.setMinimumSize(smallButtonSize);
            Dimension preferred = button.getPreferredSize();
            button.setPreferredSize(new Dimension(Math.max(preferred.width, smallButtonSize.width),
                    Math.max(preferred.height, smallButtonSize.height)));
        }
        return button;
    }

    /** The window's tool bars: the standard one first, then the application's, in order. */
    List<JToolBar> createToolBars() {
        List<JToolBar> bars = new ArrayList<>();
        if (!usesToolBars) {
            return bars;
        }
        JToolBar standard = toolBar(STANDARD_TOOLBAR);
        for (String key : new String[] {"exit", "about"}) {
            Action action = application.getActionMap().get(key);
            if (action != null) standard.add(button(action));
        }
        for (ToolBarCustomizer customizer : application.toolBarCustomizers) {
            customizer.customizeStandardToolBar(STANDARD_TOOLBAR, standard, this);
        }
        bars.add(standard);
        for (ToolBarCustomizer customizer : application.toolBarCustomizers) {
            for (String toolbarName : customizer.getToolbarNames()) {
                JToolBar bar = toolBar(toolbarName);
                customizer.createApplicationToolBar(toolbarName, bar, this);
                bars.add(bar);
            }
        }
        return bars;
    }

    private JToolBar toolBar(String name) {
        JToolBar bar = uiManager.isUseJideActionFramework() ? new CommandBar(name) : new JToolBar(name);
        bar.setName(name);
        return bar;
    }
}
