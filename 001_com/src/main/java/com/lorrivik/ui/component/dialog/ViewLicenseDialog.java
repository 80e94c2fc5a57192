/*
 * Modal license dialog whose accept button stays disabled until the user scrolls the license HTML
 * close to its end. The constructor builds the banner, content and button panels in that order.
 * The content's scroll listener refers to okButton, which is only assigned afterward, but the
 * listener runs only on later scrolling. agree() sizes, centres and shows the dialog. Because the
 * dialog is modal, agree() blocks until the dialog closes and then returns whether "I Accept and
 * Agree" was pressed.
 */
package com.lorrivik.ui.component.dialog;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.lorrivik.model.Texts;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class ViewLicenseDialog extends JDialog implements Texts {

	private JButton okButton;
	/**
	 * Set to true only by the accept action; closing the window or declining leaves it false.
	 */
	private boolean result = false;

	public ViewLicenseDialog(final JFrame parent){
		// The true flag makes the dialog modal, which is what lets agree() block on setVisible.
		super(parent, "nSolver Analysis Software 3.0 - License Agreement", true);
		final Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout(10, 10));
		contentPane.add(createBannerPanel(), BorderLayout.NORTH);
		contentPane.add(createContentPanel(), BorderLayout.CENTER);
		contentPane.add(createButtonPanel(), BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
	
	public JComponent createBannerPanel() {
		final BannerPanel bannerPanel = new BannerPanel("License Agreement", 
				"In order to use this application, you must read and agree with the License Agreement below.\n"+
				"\"I Accept and Agree\" option will be enabled, when you read the whole text of the agreement.", AppIconTheme.loadIcon(Icons.APP_ICON_LARGE));
		AbstractDialog.setupBannerPanel(bannerPanel);
		return bannerPanel;
	}

	public JComponent createContentPanel() {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		final JTextPane textPane = new JTextPane();
		try {		
			// Loaded from the classpath; an IOException is rethrown unchecked, so construction
			// fails instead of showing an empty license.
			textPane.setPage(getClass().getResource("/html/license.html"));
		}
		catch (final IOException e) {
			throw new RuntimeException(e);
		}
		textPane.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(textPane);	
		panel.add(scrollPane, BorderLayout.CENTER);
		
		scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {  
			
			public void adjustmentValueChanged(final AdjustmentEvent e) {  
				final Adjustable adjustable = e.getAdjustable();
				// Distance from the bottom edge in scroll units. Example: maximum 1000, visible
				// 100, value 895 gives 5, which is below the threshold 1000/100 = 10, so the
				// button is enabled.
				int extent = adjustable.getMaximum() - adjustable.getValue() - adjustable.getVisibleAmount();
				if(extent < adjustable.getMaximum() / 100){//less than 1% from bottom
					// Nothing disables it again, so one scroll near the end is enough.
					okButton.setEnabled(true);
				}
			}  
		}); 			
		return panel;
	}

	public ButtonPanel createButtonPanel() {
		final ButtonPanel buttonPanel = new ButtonPanel();
		JButton cancelButton = new JButton();
		buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
		cancelButton.setAction(new AbstractAction("I do not Agree") {
			public void actionPerformed(final ActionEvent e) {
				setVisible(false);
				dispose();
			}
		});
		okButton = new JButton();
		buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
		okButton.setAction(new AbstractAction("I Accept and Agree") {
			public void actionPerformed(final ActionEvent e) {
				result = true;
				setVisible(false);
				dispose();
			}
		});
		okButton.setEnabled(false);
		// Enter accepts only once scrolling has enabled the button.
		getRootPane().setDefaultButton(okButton);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		return buttonPanel;
	}
	
	public boolean agree(){
		// Size and position are applied here rather than in the constructor, just before showing.
		setSize(900, 700);
		// A null reference centres the dialog on the screen.
		setLocationRelativeTo(null);
		// Blocks until the dialog is closed, so result is final when returned.
		setVisible(true);
		return result;
	}
}
