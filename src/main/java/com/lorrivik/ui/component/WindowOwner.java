/*
 * Single-method contract for objects that can supply a Window.
 */
package com.lorrivik.ui.component;

import java.awt.Window;

public interface WindowOwner {
    Window getWindow();
}
