/*
 * Opens a standalone frame that lists a codeset's records in a filterable table with row numbers,
 * placed under a banner and above a status bar. The constructor first decides whether the records
 * are named by probe or by gene, because that word feeds the title and the banner. It then builds
 * the three stacked sections. Records are sorted by a comparator derived from the codeset's
 * analyte type details before the table model receives them.
 */
package com.lorrivik.ui.view;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.jidesoft.status.TimeStatusBarItem;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.comparator.CodesetRecordComparator;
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
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class ViewGeneDialog extends JFrame {

	private final Application application;
	private final Codeset codeset;
	/**
	 * Set to "Probe" when the codeset's analyte types include PROTEIN and to "Gene" otherwise; it
	 * must be set before createBannerPanel runs.
	 */
	private String level;

	public ViewGeneDialog(Application application, Codeset codeset, List<CodesetRecord> codesetRecords) {
		this.application = application;
		this.codeset = codeset;

		List<AnalyteType> analyteTypes = CodesetUtil.getAnalyteTypes(codeset);
		if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes,AnalyteType.PROTEIN)) {
			this.level = "Probe";
		} else {
			this.level = "Gene";
		}
		setTitle(application.getName() + " - " + level + " Info");
		setIconImage(application.getFrame().getIconImage());
		Container container = getContentPane();
		// In this vertical JideBoxLayout the FIX sections keep their preferred height while the
		// VARY content panel takes the remaining space.
		container.setLayout(new JideBoxLayout(container, JideBoxLayout.Y_AXIS));

		JPanel bannerPanel = createBannerPanel();
		container.add(bannerPanel, JideBoxLayout.FIX);

		JPanel contentPane = createContentPanel(codesetRecords);
		container.add(contentPane, JideBoxLayout.VARY);

		StatusBar statusBar = createStatusBar();
		container.add(statusBar, JideBoxLayout.FIX);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Using one size as both the current and the minimum size stops the window from being
		// shrunk below its opening size.
		Dimension dialogSize = DialogUtil.getLargeDialogSize();
		setSize(dialogSize);
		setMinimumSize(dialogSize);
		setLocationRelativeTo(application.getFrame());
	}

	private JPanel createContentPanel(List<CodesetRecord> codesetRecords) {
		CodesetRecordComparator comparator = CodesetRecordComparator.create(CodesetUtil.getAnalyteTypeDetailsList(codeset));
		// Sorts the caller's list in place, so the new order is also seen by anyone else holding
		// that list.
		Collections.sort(codesetRecords, comparator);

		ViewGeneTableModel model = new ViewGeneTableModel(application, codeset, codesetRecords, true);
		WithRowNumberTable table = new WithRowNumberTable(application, model);
		// Called once the table wraps the model and before the filter is attached to the table's
		// filterable model.
		model.showAll();
		TableFilter filter = new TableFilter(application, model, table.getFilterableTableModel());
		TitledBorder border = new TitledBorder(" Filter Data");
		border.setTitleJustification(TitledBorder.LEFT);
		filter.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(6, 6, 6, 6)));
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		contentPane.add(table, BorderLayout.CENTER);
		// Filter controls sit above the table, and the table fills the rest of the panel.
		contentPane.add(filter, BorderLayout.NORTH);
		return contentPane;
	}

	private JPanel createBannerPanel() {
		BannerPanel bannerPanel = new BannerPanel(level + " Info", "Add custom " + level + " annotations",
				AppIconTheme.loadIcon(Icons.DIALOG_VIEW_EXPRESSION_DATA_BANNER_ICON));
		AbstractDialog.setupBannerPanel(bannerPanel);
		return bannerPanel;
	}

	private StatusBar createStatusBar() {
		LabelStatusBarItem section = new LabelStatusBarItem("Line");
		section.setAlignment(SwingConstants.LEFT);

		StatusBar statusBar = new StatusBar();
		// The label item stretches with the bar, while the clock added after it keeps a flexible
		// width.
		statusBar.add(section, JideBoxLayout.VARY);
		statusBar.add(new TimeStatusBarItem(), JideBoxLayout.FLEXIBLE);
		return statusBar;
	}
}
