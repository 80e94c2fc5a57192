/*
 * Dialog that reruns QC for a set of lanes, with a QcOptionsPage prepared from those lanes as its
 * content. Run QC and Cancel set the dialog result to 0 or -1, then hide and dispose the dialog.
 * Afterwards getQCParameters returns the per-codeset parameters read from that page.
 */
package com.lorrivik.ui.qc;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.AbstractDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

public class RerunQcDialog extends AbstractDialog
{
	private final Lane[] lanes;
	/**
	 * Assigned only in createContentPanel, so getQCParameters relies on that method having run
	 * first.
	 */
	private QcOptionsPage parametersPage;

	public RerunQcDialog(Frame parent, Application application, Lane[] lanes)
	{
		super(parent, application, "Run QC");
		this.lanes = lanes;
	}

	@Override
	public JComponent createBannerPanel()
	{
		final BannerPanel bannerPanel = new BannerPanel("QC Parameters", "Select appropriate lane type in navigation bar at the left and set QC values.",
				AppIconTheme.loadIcon(Icons.DIALOG_RUN_QC_BANNER_ICON));
		setupBannerPanel(bannerPanel);
		return bannerPanel;
	}

	@Override
	public JComponent createContentPanel()
	{
		// panel to select an option
		parametersPage = new QcOptionsPage(false);
		parametersPage.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		// The page is filled from the lanes before it is returned for display.
		parametersPage.setupState(this.lanes);
		return parametersPage;
	}

	@Override
	public ButtonPanel createButtonPanel()
	{
		final ButtonPanel buttonPanel = new ButtonPanel();

		final JButton okButton = new JButton();
		final JButton cancelButton = new JButton();

		okButton.setName("OK");
		cancelButton.setName("CANCEL");

		buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
		buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

		// default action for default button
		okButton.setAction(new AbstractAction("Run QC")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Result 0 marks Run QC and -1 marks Cancel, so the caller can tell them apart
				// after the dialog closes.
				setDialogResult(0);
				setVisible(false);
				dispose();
			}
		});

		cancelButton.setAction(new AbstractAction("Cancel")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setDialogResult(-1);
				setVisible(false);
				dispose();
			}
		});

		setInitFocusedComponent(okButton);

		// The dialog's default cancel action reuses the Cancel button's action, and Enter triggers
		// Run QC through the default button.
		setDefaultCancelAction(cancelButton.getAction());
		getRootPane().setDefaultButton(okButton);

		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		return buttonPanel;
	}
	
	public Map<CodesetType, QCParameter> getQCParameters()
	{
		return this.parametersPage.getParameters();
	}
}
