package com.lorrivik.ui.listener;

/**
 * Callback that receives the new boolean value whenever a watched state changes.
 */
public interface StateListener {

    void stateChanged(boolean newState);
}
