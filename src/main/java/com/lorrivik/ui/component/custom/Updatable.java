package com.lorrivik.ui.component.custom;

/**
 * updateModel writes the component's state into the model; resetModel undoes it.
 */
public interface Updatable {

    void updateModel();

    void resetModel();

}
