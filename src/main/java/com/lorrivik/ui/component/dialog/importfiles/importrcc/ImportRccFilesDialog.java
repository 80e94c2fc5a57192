/*
 * Runs a three-page wizard inside one CardLayout panel. The pages pick RCC files to import,
 * optionally change probe analyte types, and set QC parameters. Callbacks from the main page
 * enable the Next and fusion-probes buttons. File-set listeners on the first two pages push one
 * codeset-name map to the other pages. Next validates the selection and jumps straight to QC,
 * while the fusion-probes button detours through the analyte type page and records that in a flag
 * for Back. Import and Cancel set the dialog result and dispose, and callers then read
 * getSelectedFiles and getQCParameters.
 */
package com.lorrivik.ui.component.dialog.importfiles.importrcc;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.services.preview.FilePreviewObject;
import com.lorrivik.services.preview.RccFilePreviewObject;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.FilePreviewObjectUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.dialog.AbstractDialog;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.qc.QcOptionsPage;

import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ImportRccFilesDialog
	extends AbstractDialog
	implements UIConstants
{
	private static final String MAIN_PAGE_TEXT = "1. Click Browse and select root directory folder to be scanned or directly select RCC files to be imported.\n" +
	                                             "2. Uncheck any files that should not be imported.\n" +
	                                             "3. Select \"Next\" to import data.";
	
	private static final String ANALYTE_TYPE_SELECTION_TEXT = "1. Select the Probes for which you want to change the Analyte Type and apply appropriate Analyte Type\n" +
	                                             "    using the drop down.\n" +
	                                             "2. Select \"Next\" to import data.";

	private static final String QC_PAGE_TEXT = "1. Specify QC parameters for all data types to be imported.\n" +
		"2. Select appropriate data type in navigation bar at the left and set QC values.\n" +
		"3. QC will be performed automatically during the import process.";

	private File currentDirectory;
	private BannerPanel bannerPanel;
	private JPanel mainPanel;

	/**
	 * Each value's name() is also its CardLayout card key, so a new value needs a card added under
	 * the same name.
	 */
	private static enum ViewId { MAIN, ANALYTE_TYPE_SELECTION, QC }
	/**
	 * Read by getPreviousPage to decide where Back leads.
	 */
	private ViewId currentPage = ViewId.MAIN;

	private ImportRccMainPage mainPage;
	private ImportRccChangeAnalyteTypePage changeAnalyteTypePage;
	private QcOptionsPage parametersPage;

	private JButton importButton;
	private JButton nextButton;
	private JButton fusionProbesButton;
	private JButton backButton;

	/**
	 * Set by the fusion-probes button and cleared only when Back leaves QC for the analyte type
	 * page; Back from the analyte type page itself leaves it set.
	 */
	private boolean showedFusionProbes;

	public ImportRccFilesDialog(Frame parent, Application application, File currentDirectory)
	    throws HeadlessException
    {
      super(parent, application, "Import RCC Files");
      this.currentDirectory = currentDirectory;
    }

	/**
	 * Records the page before flipping the card; mainPanel must already exist, so this only works
	 * after createContentPanel.
	 */
	private void activateView(ViewId viewId)
	{
		currentPage = viewId;
		((CardLayout) mainPanel.getLayout()).show(mainPanel, currentPage.name());
	}

	public File getCurrentDirectory()
	{
		return currentDirectory;
	}

	@Override
	public JComponent createBannerPanel()
	{
		bannerPanel = new BannerPanel("Import RCC Files", MAIN_PAGE_TEXT, AppIconTheme.loadIcon(Icons.DIALOG_IMPORT_RCC_BANNER_ICON));
		setupBannerPanel(bannerPanel);
		return bannerPanel;
	}

	@Override
	public JComponent createContentPanel()
	{
		// Every main-page event re-evaluates both buttons, which reads nextButton and
		// fusionProbesButton, so events must not arrive before createButtonPanel has run.
		mainPage = new ImportRccMainPage(getApplication(), this,
				event -> {
				  setupNextButtonState(); setupFusionProbesButtonState();
				});
		// The main page is the source of the selection, so only the other two pages are rebuilt
		// from it.
		mainPage.addFileSetChangedListener(() ->
		{
			setupState(ViewId.ANALYTE_TYPE_SELECTION, ViewId.QC);
		});
		
		changeAnalyteTypePage = new ImportRccChangeAnalyteTypePage(getApplication());
		// Changes made on the analyte type page refresh the main and QC pages from the same
		// selection.
		changeAnalyteTypePage.addFileSetChangedListener(() -> 
		{
			setupState(ViewId.MAIN, ViewId.QC);
		});
		
		parametersPage = new QcOptionsPage(true);

		// Cards are keyed by ViewId.name() so activateView can show them by enum.
		mainPanel = new JPanel(new CardLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

		mainPanel.add(mainPage, ViewId.MAIN.name());
		mainPanel.add(changeAnalyteTypePage, ViewId.ANALYTE_TYPE_SELECTION.name());
		mainPanel.add(parametersPage, ViewId.QC.name());

		return mainPanel;
	}

	@Override
	public ButtonPanel createButtonPanel()
	{
		ButtonPanel buttonPanel = new ButtonPanel();
		buttonPanel.setSizeConstraint(1);
		
		nextButton = new JButton();
		fusionProbesButton = new JButton();
		backButton = new JButton();
		importButton = new JButton();
		JButton cancelButton = new JButton();

		buttonPanel.addButton(backButton, "AFFIRMATIVE");
		buttonPanel.addButton(nextButton, "AFFIRMATIVE");
		buttonPanel.addButton(fusionProbesButton, "AFFIRMATIVE");
		buttonPanel.addButton(importButton, "AFFIRMATIVE");
		buttonPanel.addButton(cancelButton, "CANCEL");

		nextButton.setAction(new AbstractAction("Next")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// On a failed check, a message is shown and the current page stays visible.
				if (validateFileTypes())
				{
					// Next always lands on QC, so the analyte type page is reachable only through
					// the fusion-probes button.
					ViewId nextPage = getNextPage();
					activateView(nextPage);
					setUpBannerPanel(nextPage);
				}
			}
		});
		
		backButton.setAction(new AbstractAction("Back")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				ViewId nextPage = getPreviousPage();
				activateView(nextPage);
				setUpBannerPanel(nextPage);
			}
		});

		fusionProbesButton.setAction(new AbstractAction("Data has fusion probes")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The flag lets Back from QC return here instead of to the main page.
				ViewId nextPage = ViewId.ANALYTE_TYPE_SELECTION;
				activateView(nextPage);
				setUpBannerPanel(nextPage);
				showedFusionProbes = true;
			}
		});

		importButton.setAction(new AbstractAction("Import")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Import affirms the dialog and Cancel cancels it, so callers can tell the two
				// apart after the dialog is disposed.
				setDialogResult(RESULT_AFFIRMED);
				setVisible(false);
				dispose();
			}
		});

		cancelButton.setAction(new AbstractAction("Cancel")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setDialogResult(RESULT_CANCELLED);
				setVisible(false);
				dispose();
			}
		});

		// Only Next and fusion-probes start visible, and both stay disabled until the main page
		// reports an allowed import or fusion probes.
		backButton.setVisible(false);
		nextButton.setEnabled(false);
		fusionProbesButton.setEnabled(false);

		importButton.setVisible(false);

		setDefaultCancelAction(cancelButton.getAction());

		// setUpBannerPanel and setupNextButtonState later replace this default with the button
		// suited to the page.
		getRootPane().setDefaultButton(importButton);
		
		// The inner panel is wrapped in an outer one so each can carry its own border spacing.
		ButtonPanel result = new ButtonPanel();
		result.add(buttonPanel, "AFFIRMATIVE");
		
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(7, 0, 0, 0));
		result.setBorder(BorderFactory.createEmptyBorder(3, 10, 10, 10));
		
		return result;
	}

	/**
	 * Besides the banner text and icon, this sets which buttons show and what Enter triggers: the
	 * main page shows Next and fusion-probes, the analyte page shows Next and Back, and QC shows
	 * Import and Back with Import as default.
	 */
	private void setUpBannerPanel(ViewId nextPage)
	{
		if (nextPage == ViewId.MAIN)
		{
			importButton.setVisible(false);
			nextButton.setVisible(true);
			fusionProbesButton.setVisible(true);
			backButton.setVisible(false);
			bannerPanel.setTitle("Import RCC Files");
			bannerPanel.setSubtitle(MAIN_PAGE_TEXT);
			bannerPanel.setTitleIcon(AppIconTheme.loadIcon(Icons.DIALOG_IMPORT_RCC_BANNER_ICON));

			setDefaultAction(nextButton.getAction());
			getRootPane().setDefaultButton(nextButton);
		}
		else if (nextPage == ViewId.ANALYTE_TYPE_SELECTION)
		{
			importButton.setVisible(false);
			nextButton.setVisible(true);
			fusionProbesButton.setVisible(false);
			backButton.setVisible(true);
			bannerPanel.setTitle("Change Anayte Type");
			bannerPanel.setSubtitle(ANALYTE_TYPE_SELECTION_TEXT);
			bannerPanel.setTitleIcon(AppIconTheme.loadIcon(Icons.DIALOG_IMPORT_RCC_BANNER_ICON));

			setDefaultAction(nextButton.getAction());
			getRootPane().setDefaultButton(nextButton);
		}
		else
		{
			nextButton.setVisible(false);
			fusionProbesButton.setVisible(false);
			importButton.setVisible(true);
			backButton.setVisible(true);
			bannerPanel.setTitle("Run QC");
			bannerPanel.setSubtitle(QC_PAGE_TEXT);
			bannerPanel.setTitleIcon(AppIconTheme.loadIcon(Icons.DIALOG_RUN_QC_BANNER_ICON));

			setDefaultAction(importButton.getAction());
			getRootPane().setDefaultButton(importButton);
		}
	}

	/**
	 * Builds the codeset map once from the main page's current selection and hands that same map
	 * to each listed page, in the order given.
	 */
	private void setupState(ViewId... viewIds)
	{
		Map<String, FilePreviewObject> codesetNameToFileMap = FilePreviewObjectUtil.getCodesetNameToFileMap(mainPage.getSelectedFilesForImport());
		
		for (ViewId viewId : viewIds)
		{
			switch (viewId)
			{
			case MAIN:
				mainPage.setupState(codesetNameToFileMap);
				break;
			case ANALYTE_TYPE_SELECTION:
				changeAnalyteTypePage.setupState(codesetNameToFileMap);
				break;
			case QC:
				parametersPage.setupState(codesetNameToFileMap);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Method to navigate page on pressing next button
	 */
	private ViewId getNextPage()
	{
		// QC is the last frame, so keeping it constant here
		return ViewId.QC;
	}
	
	/**
	 * Method to navigate page on pressing previous button
	 */
	private ViewId getPreviousPage()
	{
		// Trace: fusion-probes leads to the analyte page with the flag true, Next goes to QC, Back
		// returns to the analyte page and clears the flag, Next goes to QC again, and Back now
		// returns to MAIN.
		if(currentPage == ViewId.QC && showedFusionProbes)
		{
			showedFusionProbes = false;
			return ViewId.ANALYTE_TYPE_SELECTION;
		}
		// Otherwise go back to the main page
		return ViewId.MAIN;
	}
	
	/**
	 * When import is not allowed, both the default action and the default button are cleared so
	 * Enter does nothing.
	 */
	private void setupNextButtonState()
	{
		boolean importAllowed = mainPage.isImportAllowed();

		nextButton.setEnabled(importAllowed);

		if (importAllowed)
		{
			setDefaultAction(nextButton.getAction());
			getRootPane().setDefaultButton(nextButton);
		}
		else
		{
			setDefaultAction(null);
			getRootPane().setDefaultButton(null);
		}
	}

	/**
	 * The button is enabled only while the main page reports fusion probes in the selection.
	 */
	private void setupFusionProbesButtonState()
	{
		boolean hasFusionProbes = mainPage.hasFusionProbes();

		fusionProbesButton.setEnabled(hasFusionProbes);
	}

	/**
	 * Read by the caller once the dialog has closed, along with getSelectedFiles.
	 */
	public Map<String, List<QCDetails>> getQCParameters()
	{
		return parametersPage.getParameters();
	}

	/**
	 * The same array every check and setupState call in this dialog is built from.
	 */
	public RccFilePreviewObject[] getSelectedFiles()
	{
		return mainPage.getSelectedFilesForImport();
	}
	
	/**
	 * Helper method to validate if mixed analyte types are selected
	 * to import.
	 */
	private boolean validateFileTypes() {
		
		// Check for mRNA analyte type
		boolean result = checkPlex32MixedForCodesetType(AnalyteType.mRNA);
		
		// Check for CNV analyte type
		if(result)
		{
			// Check in case of mRNA type is validated
			result = checkPlex32MixedForCodesetType(AnalyteType.CNV);
		}
		
		// CNV is checked only if mRNA passes, so one click shows at most one message.
		return result;
		
	}
	
	/**
	 * Helper method to check that the selected files containing the given
	 * analyte type are not a mix of regular and 32-plex data. If they are,
	 * a message listing those files is shown.
	 */
	private boolean checkPlex32MixedForCodesetType(AnalyteType analyteType)
	{
		
		// Stays true unless this analyte type appears in both regular and 32-plex files.
		boolean result = true;
		
		RccFilePreviewObject[] selectedFilesForImport = mainPage.getSelectedFilesForImport();
		List<RccFilePreviewObject> usualFiles = new LinkedList<>();
		List<RccFilePreviewObject> plex32Files = new LinkedList<>();
		// Files not containing the analyte type are skipped, so they never cause a mix.
		for (RccFilePreviewObject rccFilePreviewObject : selectedFilesForImport) {
			if(AnalyteTypeDetailsUtil.containsAnyAnalyteType(rccFilePreviewObject.getAnalyteTypeDetailsList(), analyteType)) {
				if (rccFilePreviewObject.isMultiplexed32()) {
					plex32Files.add(rccFilePreviewObject);
				} else {
					usualFiles.add(rccFilePreviewObject);
				}
			}
		}
		
		// Example: two regular mRNA files and one 32-plex mRNA file give an array of size 3, with
		// both regular entries listed first and then the high-plex entry. Three 32-plex files and
		// no regular ones pass.
		if (usualFiles.size() > 0 && plex32Files.size() > 0) {
			result = false;
			
			int size = usualFiles.size() + plex32Files.size();
			String[] fileNames = new String[size];
			int i = 0;
			for (RccFilePreviewObject previewObject : usualFiles) {
				fileNames[i++] = "Type: regular " + analyteType + " - " + previewObject.getFileName();
			}
			for (RccFilePreviewObject previewObject : plex32Files) {
				fileNames[i++] = "Type: high-plex " + analyteType + " - " + previewObject.getFileName();
			}

			String message = "<html>Unable to import both regular gene expression data and sample plex data at the <br>" +
					            "same time as the two types of data have different QC requirements. <br>" +
				                "Please select \"Details\" to see the list of files and the analyteType of data they contain.";

			// The file name list is passed alongside the message as the detail lines the text
			// refers to.
			DialogUtil.showMessage(this, "Loaded RCC Files",
				message,
				fileNames,
			  AppIconTheme.loadIcon(Icons.ACTION_IMPORT_RCC_LARGE), false);
		}
		// A false result makes the Next action stay on the current page.
		return result;
	}
	
	
}
