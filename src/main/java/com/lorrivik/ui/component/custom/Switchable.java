package com.lorrivik.ui.component.custom;

/**
 * Lets a component turn itself off when the screen starts up.
 */
public interface Switchable {

    void switchOffOnStartUp();

}
