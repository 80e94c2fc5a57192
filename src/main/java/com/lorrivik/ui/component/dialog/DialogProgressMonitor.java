/*
 * Panel with a message label and a 0 to 100 progress bar that moves toward requested values
 * gradually instead of jumping. setProgress turns a 0 to 1 fraction into a percentage, jumps close
 * to it, and lets a Swing timer raise the bar one unit every 20 ms for the rest. Below 100 the
 * caller is blocked until any running animation ends. At 100 the animation is stopped, the bar
 * jumps to within 2 of full, and the caller sleeps half a second. The host dialog, the cancelled
 * flag and a canStart flag are all set from outside.
 */
package com.lorrivik.ui.component.dialog;

import com.lorrivik.services.ProgressMonitor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class DialogProgressMonitor extends JPanel implements ProgressMonitor, ActionListener {

    private static final int TIMEOUT = 20;
    private static final int GENTLE_DELAY = 500;
    private static final int MAX_VALUE = 100;
    private static final int MIN_VALUE = 0;

    private final JLabel messageLabel;
    private final JProgressBar progressBar;
    private boolean cancelled;
    private JDialog dialog;
    private final AtomicBoolean canStart = new AtomicBoolean(false);
    private final Timer timer;
    private final ImageIcon icon;
    /**
     * Target that the timer ticks climb to; it is set only when scheduleProgress starts the timer.
     */
    private int requestedValue;

    public DialogProgressMonitor(ImageIcon icon) {
        super(new BorderLayout(0, 0));

        this.icon = icon;

        messageLabel = new JLabel();
        this.add(messageLabel, BorderLayout.NORTH);

        progressBar = new JProgressBar();
        this.add(progressBar, BorderLayout.SOUTH);

        this.setPreferredSize(new Dimension(350, 40));

        progressBar.setMinimum(MIN_VALUE);
        progressBar.setMaximum(MAX_VALUE);
        progressBar.setValue(MIN_VALUE);

        timer = new Timer(TIMEOUT, this);
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public boolean isCanStart() {
        return canStart.get();
    }

    public void setCanStart(boolean value) {
        canStart.set(value);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        setNewProgressValue(progressBar.getValue() + 1);

        if (progressBar.getValue() >= requestedValue) {
            timer.stop();
        }
    }

    @Override
    public void setProgress(float value) {
        if (value < 0 || value > 1) {
            throw new IllegalArgumentException("Value should be within [0..1] range but: " + value);
        }

        // Truncates to a whole percent and caps it at 100, e.g. 0.456 gives 45.
        int newValue = Math.min(new Float(value * 100).intValue(), MAX_VALUE);

        if (newValue >= MAX_VALUE) {

            if (timer.isRunning()) {
                timer.stop();
            }

            scheduleProgress(newValue, 2);

            // We have to introduce little delay in order to give a chance for progress bar to finish animation
            delay(GENTLE_DELAY);
        } else {
            // Sleeps in 20 ms steps until the running animation finishes, so a new target never
            // replaces one still being animated; the calling thread is blocked meanwhile.
            while (timer.isRunning()) {
                delay(TIMEOUT);
            }

            scheduleProgress(newValue, 10);
        }
    }

    private void setNewProgressValue(int newValue) {
        progressBar.setValue(newValue);
    }

    /**
     * Jumps the bar to within adjustment of the target and animates the remainder, e.g. from 20 to
     * 60 with adjustment 10 it jumps to 50 and the timer ticks ten times up to 60. A target at or
     * below the current value is set directly, so the bar can move backwards.
     */
    private void scheduleProgress(int newValue, int adjustment) {
        int oldValue = progressBar.getValue();

        if (oldValue < newValue) {
            int newCurrentValue = Math.max(oldValue, newValue - adjustment);
            setNewProgressValue(newCurrentValue);

            if (newCurrentValue < newValue) {
                requestedValue = newValue;
                timer.start();
            }
        } else {
            setNewProgressValue(newValue);
        }
    }

    @Override
    public void setMessage(String message) {
        messageLabel.setText(message);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public void setVisible(Boolean visible) {
        dialog.setVisible(visible);
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public JDialog getDialog() {
        return dialog;
    }

    public void setDialog(JDialog dialog) {
        this.dialog = dialog;
    }

    private void delay(int delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
