package com.lorrivik.ui.action;

import com.lorrivik.model.JSFunction;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSValue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Runs user-started work so that a failure is logged and shown to the user instead of being lost.
 */
public class ActionUtil {

	private static final Logger LOGGER = Logger.getLogger(ActionUtil.class);

	private ActionUtil() {
	}

	/**
	 * The window of the component that fired the event, else the application's frame.
	 */
	public static Window getWindowAncestor(ActionEvent e, Application application) {
		// A null event or a non-component source, such as a timer, falls back to the application's
		// frame.
		if (e != null && e.getSource() instanceof Component) {
			Component source = (Component) e.getSource();
			// A window source is its own parent. getWindowAncestor would return its owner instead.
			Window window = source instanceof Window ? (Window) source : SwingUtilities.getWindowAncestor(source);
			if (window != null) {
				return window;
			}
		}
		return application.getFrame();
	}

	public static void safeExecute(ActionEvent e, Application application, String actionName, Runnable runnable) {
		safeExecute(getWindowAncestor(e, application), actionName, runnable);
	}

	/**
	 * Runs on the calling thread; a failure is shown in an error dialog over the parent.
	 */
	public static void safeExecute(Component parent, String actionName, Runnable runnable) {
		// Only Exception is caught, so an Error still reaches the caller.
		try {
			runnable.run();
		} catch (Exception ex) {
			LOGGER.error(actionName + " failed", ex);
			DialogUtil.showError(parent, actionName, actionName + " failed.", ex);
		}
	}

	/**
	 * For work on a worker thread: runs on the calling thread, and a failure is shown on the event
	 * thread.
	 */
	public static void execute(final Window parent, final String actionName, Runnable runnable) {
		try {
			runnable.run();
		} catch (final Exception ex) {
			LOGGER.error(actionName + " failed", ex);
			// This runs on a worker thread, so the dialog is built later on the event thread.
			SwingUtilities.invokeLater(() -> DialogUtil.showError(parent, actionName, actionName + " failed.", ex));
		}
	}

	/**
	 * Runs the work on a worker thread behind a modal busy dialog showing the message, and returns
	 * when the work is done; a failure is shown in an error dialog.
	 */
	public static void modalExecute(final Window parent, final String message, final Runnable runnable) {
		final JDialog dialog = DialogUtil.createLongProcessDialog(parent, message);
		// The one-element array lets the worker lambda hand its failure back. It is read after the
		// modal dialog returns.
		final Exception[] failure = new Exception[1];
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// Starting the worker only once the dialog is open means the dispose it queues
				// always comes after the opening.
				new Thread(() -> {
					try {
						runnable.run();
					} catch (Exception ex) {
						failure[0] = ex;
					} finally {
						// Disposing in finally closes the dialog even on failure. That unblocks
						// setVisible below.
						SwingUtilities.invokeLater(dialog::dispose);
					}
				}, message).start();
			}
		});
		// Blocks until the worker's dispose runs, because the dialog is modal.
		dialog.setVisible(true);
		if (failure[0] != null) {
			LOGGER.error(message + " failed", failure[0]);
			DialogUtil.showError(parent, message, message + " failed.", failure[0]);
		}
	}

	/**
	 * Runs the task only when every given page function answers true.
	 */
	public static void executeTaskAccordingToFunctionsResult(Browser browser, Runnable task, JSFunction... functions) {
		// The first answer that is not true stops the loop, and later functions are not run. With
		// no functions, the task runs at once.
		for (JSFunction function : functions) {
			JSValue value = browser.executeJavaScriptAndReturnValue(function.getName());
			if (value == null || !value.isBoolean() || !value.getBooleanValue()) {
				return;
			}
		}
		task.run();
	}
}
