/*
 * Holds a list selection and its total count, and tells listeners only after the selection has
 * stopped changing for the timeout. Each setSelected call stores the values and restarts the
 * timer. When the timer fires, listeners receive the latest list and count through
 * ActionUtil.safeExecute. Example: with a timeout of 250 ms, three calls 100 ms apart give one
 * notification 250 ms after the last call.
 */
package com.lorrivik.ui;

import com.lorrivik.model.Entity;
import com.lorrivik.ui.action.ActionUtil;
import com.lorrivik.ui.component.WindowOwner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Timer;

public class AppListSelectionModel<T extends Entity> implements ActionListener {
	public interface Listener<E extends Entity> {
		public void selectionChanged(List<E> selected, int totalCount);
	}

	private final List<Listener<T>> listeners = new ArrayList<Listener<T>>();
	/**
	 * Starts empty, and setSelected rejects null, so getSelected never returns null.
	 */
	private List<T> selected = Collections.emptyList();
	private int totalCount;

	private final javax.swing.Timer timer;
	private final WindowOwner windowOwner;
	
	public AppListSelectionModel(WindowOwner windowOwner, int timeout) {
		this.windowOwner = windowOwner;
		// Swing timers repeat by default; actionPerformed stops this one, so each burst of changes
		// fires once.
		this.timer = new javax.swing.Timer(timeout, AppListSelectionModel.this);
	}

	public List<T> getSelected() {
		return selected;
	}

	public void setSelected(List<T> selected, int totalCount) {
		if (selected == null) {
			throw new NullPointerException("Selection is null.");
		}

		// The list is kept by reference, so later changes the caller makes to it reach the
		// listeners.
		this.selected = selected;
		this.totalCount = totalCount;

		if (timer.isRunning()) {
			timer.restart();
		} else {
			timer.start();
		}
	}

	private void doFireSelectionChanged() {
		for (Listener<T> listener : listeners) {
			listener.selectionChanged(selected, totalCount);
		}
	};

	public void addSelectionListener(Listener<T> listener) {
		listeners.add(listener);
	}
	

	@Override
	public void actionPerformed(ActionEvent e) {
		// Stopping first keeps the timer from firing again before the next setSelected.
		timer.stop();
		ActionUtil.safeExecute(windowOwner.getWindow(), "Updating Selection", new Runnable() {
			@Override
			public void run() {
				doFireSelectionChanged();
			}
		});
	}
	
}
