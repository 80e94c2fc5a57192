/*
 * Runs update jobs one at a time on a single background thread and reloads the application's data
 * once they have settled. Each job sent through executeUpdate restarts a two-second, non-repeating
 * Swing timer when it finishes. When the timer fires, it drops finished futures from the front of
 * the job deque, then either reloads or waits another two seconds if jobs are still pending.
 * scheduleReload queues callbacks that run after the next reload, and reloads at once unless the
 * timer is running.
 */
package com.lorrivik.ui;

import com.jidesoft.app.framework.BasicDataModel;
import com.jidesoft.app.framework.DataModelException;
import com.lorrivik.ui.action.ActionUtil;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.Timer;

public class AppDataModel extends BasicDataModel {
	public static final String NAME = "dataModel.default";

	/**
	 * A single thread runs jobs in submission order, so if the newest future is done every older
	 * one is too; the timer relies on this when it checks only from the front.
	 */
	private final ExecutorService executorService = Executors.newSingleThreadExecutor();
	/**
	 * Futures are pushed onto the front, newest first, and the timer reads the deque, so every
	 * access locks on it.
	 */
	private final Deque<Future> jobQueue = new ArrayDeque<>();
	/**
	 * Callbacks are run and then cleared by the next reload, under a lock on this list.
	 */
	private final List<Runnable> postReloadActions = new ArrayList<>();

	/**
	 * Example: a job finishes at 0 s and another at 1.5 s; with nothing pending, the reload
	 * happens at 3.5 s.
	 */
	private final Timer timer = new Timer(2000, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			timer.stop();

			synchronized (jobQueue) {
				// Stops at the first unfinished future, so only finished jobs are removed.
				while (!jobQueue.isEmpty() && jobQueue.peek().isDone()) {
					jobQueue.pop();
				}

				if (jobQueue.isEmpty()) {
					reload();
				} else {
					// Jobs are still pending, so the timer waits another two seconds instead of
					// reloading.
					timer.restart();
				}
			}
		}
	});

	public AppDataModel() {
		super(NAME);

		timer.setRepeats(false);
	}

	private void reload() {
		try {
			getApplication().resetData(this);
		} catch (DataModelException ex) {
			// Wrapping the checked exception means the queued callbacks are skipped when the reset
			// fails.
			throw new RuntimeException(ex);
		}

		// Callbacks run on whichever thread called reload: the timer's thread, or the thread that
		// called scheduleReload.
		synchronized (postReloadActions) {
			for (Runnable runnable : postReloadActions) {
				runnable.run();
			}
			postReloadActions.clear();
		}
	}

	@Override
	public void closeData() {
		// After shutdown, already queued jobs still run, but any later submit is rejected with
		// RejectedExecutionException.
		executorService.shutdown();

		super.closeData();
	}

	//reload will be triggered after 2 seconds after the runnable is executed, unless some other updates are added in the meantime
	//there is no way to tell when reload below scheduled to happen, any call to executeUpdate postpones this reload
	public void executeUpdate(final Window parent, final String actionName, final Runnable runnable) {
		Future<?> future = executorService.submit(new Runnable() {
			@Override
			public void run() {
				ActionUtil.execute(parent, actionName, runnable);

				// Restarting after each job means the reload comes two seconds after the last job
				// finishes.
				timer.restart();
			}
		});

		synchronized (jobQueue) {
			jobQueue.push(future);
		}
	}

	/**
	 * Queues the job like executeUpdate but never restarts the timer, so this job alone causes no
	 * reload; a running timer still waits for it through the deque.
	 */
	public void executeUpdateWithoutRefresh(final Window parent, final String actionName, final Runnable runnable) {
		Future<?> future = executorService.submit(new Runnable() {
			@Override
			public void run() {
				ActionUtil.execute(parent, actionName, runnable);
			}
		});

		synchronized (jobQueue) {
			jobQueue.push(future);
		}
	}

	public void scheduleReload(Runnable postReloadAction) {
		if (postReloadAction != null) {
			synchronized (postReloadActions) {
				postReloadActions.add(postReloadAction);
			}
		}

		//a running timer will reload once the pending jobs are done
		if (!timer.isRunning()) {
			// No timer is pending, so the reload and all queued callbacks run now, on the caller's
			// thread.
			reload();
		}
	}

	public void scheduleReload() {
		scheduleReload(null);
	}

}
