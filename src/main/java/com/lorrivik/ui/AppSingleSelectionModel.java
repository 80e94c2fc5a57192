/*
 * Holds a single selected entity and tells listeners after changes stop for the timeout.
 * setSelected stores the value at once and restarts the timer, and listeners get the value that is
 * current when it fires. forceSelection is a separate path: it cancels any pending notification
 * and calls the forced listeners at once with the new value, without storing it, so getSelected
 * keeps the old one.
 */
package com.lorrivik.ui;

import com.lorrivik.model.Entity;
import com.lorrivik.ui.action.ActionUtil;
import com.lorrivik.ui.component.WindowOwner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

public class AppSingleSelectionModel<T extends Entity> implements ActionListener {
	public interface Listener<E extends Entity> {
		public void selectionChanged(E selected);
	}

	private final List<Listener<T>> listeners = new ArrayList<>();
	//notified only by forceSelection, immediately and without changing the current selection
	private final List<Listener<T>> forcedSelectionListeners = new ArrayList<>();

	/**
	 * null until the first setSelected, which also accepts null.
	 */
	private T selected;

	private final Timer timer;
	private final WindowOwner windowOwner;

	public AppSingleSelectionModel(final WindowOwner windowOwner, int timeout) {
		this.windowOwner = windowOwner;
		// The timer repeats by default; actionPerformed stops it, so each burst of changes gives
		// one notification.
		this.timer = new Timer(timeout, AppSingleSelectionModel.this);
	}

	public T getSelected() {
		return selected;
	}

	public void setSelected(T selected) {
		this.selected = selected;

		fireSelectionChanged();
	}

	private void fireSelectionChanged() {
		// Restarting resets the full delay, so quick successive selections are merged.
		if (timer.isRunning()) {
			timer.restart();
		} else {
			timer.start();
		}
	}

	private void doFireSelectionChanged() {
		for (Listener<T> listener : listeners) {
			listener.selectionChanged(selected);
		}
	}

	public void addSelectionListener(Listener<T> listener) {
		listeners.add(listener);
	}

	public void addForcedSelectionListener(Listener<T> l) {
		forcedSelectionListeners.add(l);
	}

	public void forceSelection(T newSelection) {
		// Cancels any pending notification, so regular listeners never hear of an earlier
		// setSelected that was still waiting.
		timer.stop();

		for (Listener<T> listener : forcedSelectionListeners) {
			listener.selectionChanged(newSelection);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		timer.stop();
		// Listeners run through safeExecute, with the owner's window given to it.
		ActionUtil.safeExecute(windowOwner.getWindow(), "Updating Selection", new Runnable() {
			@Override
			public void run() {
				doFireSelectionChanged();
			}
		});
	}
}
