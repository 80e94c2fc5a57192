/*
 * Spinner model that steps by position through a fixed array of floats and hands values out as
 * strings. setValue moves to the first entry within the precision tolerance of the parsed input,
 * and the step methods move the same index; listeners are told about each index change.
 */
package com.lorrivik.ui.component;

import com.sun.org.apache.xalan.internal.lib.ExsltMath;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SpinnerArrayModel implements SpinnerModel {

    private final List<ChangeListener> listeners = new ArrayList<>();
    private final Float[] values;
    private int index = 0;
    private final float precision;

    public SpinnerArrayModel(final Float[] values, final int countNumberAfterComma) {
        // The tolerance is 10 to the minus count; for example, 2 digits gives 0.01, so setting
        // "1.234" selects an entry of 1.23.
        precision = (float) (1 / Math.pow(10, countNumberAfterComma));
        this.values = values;
    }

    @Override
    public Object getValue() {
        return values[index].toString();
    }

    @Override
    public void setValue(final Object elt) {
        for (int i = 0; i < values.length; i++) {
            // Input is parsed as a float; a value that matches no entry leaves the index alone and
            // fires nothing.
            if (ExsltMath.abs(Float.valueOf(elt.toString()) - values[i]) < precision) {
                if (index != i) {
                    index = i;
                    fireChange();
                }
                break;
            }
        }
    }

    @Override
    public Object getNextValue() {
        // Stepping moves the index itself and notifies listeners; past either end it returns null
        // and the index stays put.
        if (validateIndex(index + 1)) {
            index++;
            fireChange();
            return values[index].toString();
        }
        return null;
    }

    @Override
    public Object getPreviousValue() {
        if (validateIndex(index - 1)) {
            index--;
            fireChange();
            return values[index].toString();
        }
        return null;
    }

    @Override
    public void addChangeListener(final ChangeListener l) {
        listeners.add(l);
    }

    @Override
    public void removeChangeListener(final ChangeListener l) {
        listeners.remove(l);
    }

    private void fireChange() {
        for (final ChangeListener listener : listeners) {
            listener.stateChanged(new ChangeEvent(this));
        }
    }

    private boolean validateIndex(final int index) {
        return index >= 0 && index < values.length;
    }
}
