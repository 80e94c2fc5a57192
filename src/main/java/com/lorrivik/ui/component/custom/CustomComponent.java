/*
 * Abstract Swing panel that defaults to a gap-free BorderLayout, accepts any other layout, and
 * requires subclasses to build their content through createContent.
 */
package com.lorrivik.ui.component.custom;

import com.lorrivik.ui.UIConstants;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class CustomComponent extends JPanel implements UIConstants {

    public CustomComponent() {
        super(new BorderLayout(0, 0));
    }

    public CustomComponent(LayoutManager layoutManager) {
        super(layoutManager);
    }

    public abstract JComponent createContent();

}
