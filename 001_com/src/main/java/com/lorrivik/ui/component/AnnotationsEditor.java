package com.lorrivik.ui.component;

import com.lanteno.common.utils.columnset.DataColumn;
import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.AnnotationInfo;
import com.lorrivik.model.AnnotationType;
import com.lorrivik.ui.UIConstants;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumn;

/**
 * UI component to show annotations info in table form.
 */
public class AnnotationsEditor extends JPanel {
	private AnnotationsEditorTableModel tableModel;
	private final SortableTable table;
	private String id;
	private boolean idWasSet = false;
	private boolean hideAnnotationTypeColumn = false;

	/**
	 * Constructor
	 * @param annotations The collection of annotations
	 * @param annotationInfoList The collection of annotation info fields
	 * @param variablesKey Annotation key parameter for variables
	 * @param variableTypesKey Annotation key parameter for variable types
	 * @param referenceLevelsKey Annotation key parameter for reference levels
	 */
	public AnnotationsEditor(final List<DataColumn> annotations, final List<AnnotationInfo> annotationInfoList, final String variablesKey, final String variableTypesKey, final String referenceLevelsKey) {
			super(new BorderLayout());
			tableModel = new AnnotationsEditorTableModel(annotations, annotationInfoList, variablesKey, variableTypesKey, referenceLevelsKey, hideAnnotationTypeColumn);
			table = new SortableTable(tableModel);
			tableModel.setTable(table);
			customizeTable();
			tableModel.setEnabledColumns(table, false);
			JScrollPane tableScrollPane = new JScrollPane(table);
			add(tableScrollPane, BorderLayout.CENTER);
	}

	/**
	 * The column stays in the column model; a zero min and max width only makes it invisible.
	 */
	private void hideColumns(int... indexes) {
		for (final int index : indexes) {
			final TableColumn column = table.getColumnModel().getColumn(index);
			column.setMinWidth(0);
			column.setMaxWidth(0);
		}
	}

	/**
	 * Hide 'Annotation type' column
	 */
	public void hideAnnotationTypeColumn() {
		// The flag is set first so that models rebuilt later by addExternalAnnotations receive it.
		hideAnnotationTypeColumn = true;
		hideColumns(3);

		// With the type column hidden, every row's type becomes Categorical.
		AnnotationType[] annotationTypes = tableModel.getAnnotationTypes();
		for (int i = 0; i < annotationTypes.length; i++) {
			annotationTypes[i] = AnnotationType.Categorical;
		}
		table.updateUI();
	}

	/**
	 * Hide 'Categorical Reference' column
	 */
	public void hideCategoricalReferenceColumn() {
		hideColumns(4);
	}

	/**
	 * Adds external annotations to the table. If initially an empty table was displayed - replaces it with the "new" table
	 * @param externalAnnotations List of annotations.
	 */
	public void addExternalAnnotations(final List<DataColumn> externalAnnotations) {
		// A view row 0 that does not map to model row 0 means the initial empty table or a sorted
		// table is showing, so the model is rebuilt instead of appended to: the sorting wrapper
		// would not see rows appended to the model, which ignores listeners.
		if (table.getActualRowAt(0) != 0) {
			// replace empty table
			List<AnnotationInfo> annotationInfoList = tableModel.getAnnotationInfoList();
			String variablesKey = tableModel.getVariablesKey();
			String variableTypesKey = tableModel.getVariableTypesKey();
			String referenceLevelsKey = tableModel.getReferenceLevelsKey();
			// The new model keeps the info list, the three keys and the hidden-type flag of the
			// old one, so an earlier hideAnnotationTypeColumn call still applies.
			tableModel = new AnnotationsEditorTableModel(externalAnnotations, annotationInfoList,
					variablesKey, variableTypesKey,referenceLevelsKey, hideAnnotationTypeColumn);
			final List<Integer> hiddenColumns = new ArrayList<Integer>();
			for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
				final TableColumn column = table.getColumnModel().getColumn(i);
				if (column.getMaxWidth() == 0) {
					hiddenColumns.add(column.getModelIndex());
				}
			}
			table.setModel(tableModel);
			for (final int index : hiddenColumns) {
				hideColumns(index);
			}
			tableModel.setTable(table);
			tableModel.setEnabledColumns(table, false);
			// The ID stored by the first setID call is applied again, with columns disabled.
			tableModel.setId(id, false);
		} else {
			tableModel.addAnnotations(externalAnnotations, hideAnnotationTypeColumn);

			String currentId = tableModel.getId();
			boolean enabled = false;
			// Columns are enabled only when setID never stored an ID but the model already holds
			// one.
			if (id == null && currentId != null) {
				enabled = true;
			}
			tableModel.setId(currentId, enabled);
		}
		// Header and style settings are applied again after every add, the same as in the
		// constructor.
		customizeTable();
		table.updateUI();
	}

	private void customizeTable() {
		table.getTableHeader().setVisible(true);
		table.setNestedTableHeader(true);
		table.setTableStyleProvider(UIConstants.ROW_STRIPE_TABLE_STYLE_PROVIDER);
		table.setShowSortOrderNumber(false);
		table.getTableHeader().setReorderingAllowed(true);
	}

	/**
	 * Returns annotation type mapping from the table model.
	 * @return annotations for baseline map
	 */
	public Map<String, Set<String>> getAnnotationsForBaseline() {
		return tableModel.getAnnotationsForBaseline();
	}

	public List<AnnotationInfo> getSelectedAnnotations() {
		return tableModel.getSelectedAnnotations();
	}

	public Map<String, String> getResult() {
		return tableModel.getResult();
	}

	/**
	 * Sets 'ID' column value.
	 * Note: the first call stores the ID and always sets it with columns disabled.
	 * @param id ID or 'ID' column
	 */
	public void setID(final String id) {
		boolean enabled = false;
		if (this.id == null && id != null) {
			// No stored ID yet, so enable the columns
			enabled = true;
		}

		// The first call always stores the ID, even null, and forces columns disabled whatever the
		// check above decided.
		if (!idWasSet) {
			this.id = id;
			idWasSet = true;
			enabled = false;
		}

		tableModel.setId(id, enabled);
	}

	public String getID() {
		return tableModel.getId();
	}

	/**
	 * Stops editing: if the current cell is being edited, it becomes not being edited 
	 */
	public void stopEditing() {
		// An open edit is committed before the change event, so the typed value reaches the model.
		if (table.isEditing()) {
			table.editingStopped(new ChangeEvent(AnnotationsEditor.this));
		}
		tableModel.fireTableDataChanged();
	}
}
