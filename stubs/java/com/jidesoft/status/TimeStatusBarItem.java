// Stand-in for the commercial status-bar component's clock item: shows the time of day, updated
// every second.
package com.jidesoft.status;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.Timer;

public class TimeStatusBarItem extends StatusBarItem {
    private final JLabel label = new JLabel();
    private final Timer timer = new Timer(1000, e -> update());

    public TimeStatusBarItem() {
        add(label, BorderLayout.CENTER);
        update();
    }

    private void update() {
        label.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()));
    }

    @Override
    public void addNotify() {
        super.addNotify();
        timer.start();
    }

    @Override
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }
}
