/*
 * Opens a window that lists a codeset's records in a filterable table, with a banner above and a
 * status bar below. The constructor first picks the word "Probe" or "Gene" from the codeset type,
 * because the title and the banner text are both built from it. It then stacks the banner, the
 * table panel and the status bar vertically, and only the table panel stretches when the window is
 * resized. The record list passed in is sorted in place before the table model receives it, so the
 * caller's list is reordered as well.
 */
package com.lorrivik.ui.view;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.jidesoft.status.TimeStatusBarItem;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.CodesetRecordComparator;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.AbstractDialog;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.table.TableFilter;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.ViewGeneTableModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class ViewGeneDialog extends JFrame {

	private final Application application;
	private final Codeset codeset;
	/**
	 * Assigned once in the constructor and read later by createBannerPanel, so it must be set
	 * before the banner is built.
	 */
	private String level;

	public ViewGeneDialog(final Application application, Codeset codeset,
			List<CodesetRecord> codesetRecords) {
		super();
		this.application = application;
		this.codeset = codeset;

		CodesetType codesetType = codeset.getCodesetType();

		// Only GeneProtein and Protein codesets are labelled "Probe"; every other type, including
		// a null type, falls through to "Gene".
		if (codesetType == CodesetType.GeneProtein
				|| codesetType == CodesetType.Protein) {
			level = "Probe";
		} else {
			level = "Gene";
		}

		setTitle(application.getName() + " - " + level + " Info");
		setIconImage(application.getFrame().getIconImage());

		Container contentPane = getContentPane();
		contentPane.setLayout(new JideBoxLayout(contentPane, JideBoxLayout.Y_AXIS));
		// FIX keeps the banner and the status bar at their natural height, while VARY gives all
		// the remaining height to the table panel.
		contentPane.add(createBannerPanel(), JideBoxLayout.FIX);
		contentPane.add(createContentPanel(codesetRecords), JideBoxLayout.VARY);
		contentPane.add(createStatusBar(), JideBoxLayout.FIX);

		// Closing disposes only this window; the application frame it is centred on stays open.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		// Using the same size for both the initial and the minimum size means the user can enlarge
		// the window but never shrink it below the large dialog size.
		Dimension size = DialogUtil.getLargeDialogSize();
		setSize(size);
		setMinimumSize(size);
		setLocationRelativeTo(application.getFrame());
	}

	private JPanel createContentPanel(List<CodesetRecord> codesetRecords) {

		// Sorting happens before the model is built, so rows start in comparator order for the
		// codeset's type. Collections.sort reorders the caller's list, and it fails if that list
		// cannot be modified.
		Collections.sort(codesetRecords, CodesetRecordComparator.create(codeset.getCodesetType()));
		
		ViewGeneTableModel model = new ViewGeneTableModel(application, codeset, codesetRecords, true);
		WithRowNumberTable table = new WithRowNumberTable(application, model);
		model.showAll();

		// The filter is handed both the base model and the table's filterable model, and its
		// titled border groups it visually above the table.
		TableFilter filter = new TableFilter(application, model, table.getFilterableTableModel());
		TitledBorder titledBorder = new TitledBorder(" Filter Data");
		titledBorder.setTitleJustification(TitledBorder.LEFT);
		filter.setBorder(BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(6, 6, 6, 6)));

		JPanel result = new JPanel(new BorderLayout());
		result.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		result.add(table, BorderLayout.CENTER);
		result.add(filter, BorderLayout.NORTH);
		return result;
	}

	private JPanel createBannerPanel() {
		BannerPanel result = new BannerPanel(level
				+ " Info", "Add custom " + level
				+ " annotations", AppIconTheme.loadIcon(Icons.DIALOG_VIEW_EXPRESSION_DATA_BANNER_ICON));
		AbstractDialog.setupBannerPanel(result);
		return result;
	}

	private StatusBar createStatusBar() {
		// The left-aligned "Line" label takes the stretchable width, and the clock item sits
		// flexibly to its right.
		LabelStatusBarItem statusBarActionLabel = new LabelStatusBarItem("Line");
		statusBarActionLabel.setAlignment(SwingConstants.LEFT);
		StatusBar result = new StatusBar();
		result.add(statusBarActionLabel, JideBoxLayout.VARY);
		result.add(new TimeStatusBarItem(), JideBoxLayout.FLEXIBLE);
		return result;
	}

}
