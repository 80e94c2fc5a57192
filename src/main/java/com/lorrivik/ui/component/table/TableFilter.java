/*
 * Tailors a JIDE custom filter editor for a table. It reuses a filterable model supplied by the
 * caller, shows "Reset" in place of "Clear Filters", limits the width of column combo boxes, and
 * builds condition editors whose value editors accept clipboard pastes. When a value editor is a
 * check-box list combo box, Ctrl+V and Shift+Insert on its text field run a paste through
 * ActionUtil.safeExecute. That paste parses the clipboard with
 * TableCopyPasteSupport.parseClipboard, collects the distinct non-blank cells, converts them to
 * the column's class, adds missing items to an editable combo box and selects them all.
 */
package com.lorrivik.ui.component.table;

import com.jidesoft.combobox.CheckBoxListExComboBox;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.filter.CustomFilterEditor;
import com.jidesoft.filter.FilterFactoryManager;
import com.jidesoft.filter.ValueEditor;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.IFilterableTableModel;
import com.jidesoft.grid.TableCustomFilterEditor;
import com.lorrivik.services.DateConstants;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.action.ActionUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.TableModel;

public class TableFilter extends TableCustomFilterEditor {

	/**
	 * Used as the combo box prototype when any column name is longer than it, so that a long name
	 * does not widen the combo box.
	 */
	final static String PROTOTYPE_DISPLAY_VALUE = "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX";

	private final Application application;

	private final FilterableTableModel filterableTableModel;

	public TableFilter(final Application application, final TableModel tableModel,
			final FilterableTableModel filterableTableModel) {
		super(tableModel);
		this.application = application;
		this.filterableTableModel = filterableTableModel;
		// Style 1 also puts each custom filter editor created below into single-line mode.
		setStyle(1);
	}

	@Override
	protected JComboBox createColumnComboBox(final String[] column) {
		// One name longer than the prototype is enough to apply it, so the loop stops at the first
		// one.
		final JComboBox comboBox = super.createColumnComboBox(column);
		for (final String s : column) {
			if (s != null && PROTOTYPE_DISPLAY_VALUE.length() < s.length()) {
				comboBox.setPrototypeDisplayValue(PROTOTYPE_DISPLAY_VALUE);
				break;
			}
		}
		return comboBox;
	}

	@Override
	protected String getResourceString(final String key) {
		final String resourceString = super.getResourceString(key);
		// The resolved text is compared rather than the key, so the relabel happens only when the
		// resource resolves to exactly "Clear Filters".
		if ("Clear Filters".equals(resourceString)) {
			return "Reset";
		} else {
			return resourceString;
		}
	}

	/**
	 * Ignores its argument and returns the model given to the constructor, so the filters act on
	 * the caller's model.
	 */
	protected IFilterableTableModel createFilterableTableModel(final TableModel tableModel) {
		return filterableTableModel;
	}

	protected CustomFilterEditor createCustomFilterEditor(final FilterFactoryManager filterFactoryManager,
			final Class type, final ConverterContext converterContext, final Object[] selectedValues) {
		final CustomFilterEditor editor =
				new CustomFilterEditor(filterFactoryManager, type, converterContext, selectedValues) {
					@Override
					protected JComponent createConditionComboBox() {
						// Replaces the condition list with every filter factory that the outer
						// filter's manager has registered for this editor's type.
						final JComponent conditionComboBox = super.createConditionComboBox();
						((JComboBox) conditionComboBox).setModel(
								new DefaultComboBoxModel(TableFilter.this.getFilterFactoryManager().getFilterFactories(getType()).toArray()));
						return conditionComboBox;
					}

					protected ValueEditor createValueEditor(final Class aClass, final ConverterContext converterContext,
							final Object[] objects) {
						// Values are edited with SmartEditor, which adds clipboard paste.
						return new SmartEditor(aClass, converterContext, objects);
					}

					@Override
					protected Object getValidValueForClass(final Class expectedClass, final Object value) {
						// Surrounding whitespace is trimmed from typed text before the superclass
						// converts it to the expected class.
						if (value instanceof String) {
							return super.getValidValueForClass(expectedClass, ((String) value).trim());
						}
						return super.getValidValueForClass(expectedClass, value);
					}
				};
		editor.setSingleLineMode(_style == 1);
		return editor;
	}

	private class SmartEditor extends ValueEditor {

		/**
		 * Stays null until customizeValueEditor finds a check-box list combo box.
		 */
		private CheckBoxListExComboBox comboBox = null;

		/**
		 * The class the pasted text is converted to.
		 */
		private final Class dataClass;

		private SmartEditor(final Class aClass, final ConverterContext converterContext,
				final Object[] objects) {
			super(aClass, converterContext, objects);
			this.dataClass = aClass;
		}

		@Override
		protected void customizeValueEditor(final JPanel panel, final Class dataType,
				final JComponent component) {
			super.customizeValueEditor(panel, dataType, component);
			// Only check-box list combo boxes get the paste behaviour.
			if (!(component instanceof CheckBoxListExComboBox)) {
				return;
			}

			this.comboBox = (CheckBoxListExComboBox) component;
			final JTextField textField = (JTextField) comboBox.getEditor().getEditorComponent();
			// Pasting selects every distinct non-blank clipboard cell, converted to the column's type
			final ActionListener pasteAction = new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					ActionUtil.safeExecute(e, application, "Paste", new Runnable() {
						@Override
						public void run() {
							final List<List<String>> data = TableCopyPasteSupport.parseClipboard(textField);
							if (data.size() > 0 && data.get(0).size() > 0) {
								// The TreeSet drops duplicates and sorts by text, so "b\na\nb"
								// yields [a, b] and "10" sorts before "9". Values are kept
								// untrimmed; trimming is only used to detect blanks.
								final Set<String> stringSet = new TreeSet<>();
								for (final List<String> dataRow : data) {
									for (final String cellValue : dataRow) {
										if (cellValue != null && cellValue.trim().length() > 0) {
											stringSet.add(cellValue);
										}
									}
								}
								final String[] stringValues = new String[stringSet.size()];
								stringSet.toArray(stringValues);
								// String columns select the text directly, without adding items.
								if (dataClass == String.class) {
									comboBox.setSelectedItem(stringValues);
								} else if (Enum.class.isAssignableFrom(dataClass)) {
									final Object[] enumValues = new Object[stringValues.length];
									for (int i = 0; i < stringValues.length; i++) {
										// Enum.valueOf needs exact constant names; other text
										// throws out of the runnable.
										enumValues[i] = Enum.valueOf(dataClass, stringValues[i]);
										addComboBoxItem(comboBox, enumValues[i]);
									}
									comboBox.setSelectedItem(enumValues);
								} else if (dataClass == int.class || dataClass == Integer.class) {
									final Integer[] intValues = new Integer[stringValues.length];
									for (int i = 0; i < stringValues.length; i++) {
										// Text that is not an integer throws NumberFormatException
										// out of the runnable.
										intValues[i] = Integer.parseInt(stringValues[i]);
										addComboBoxItem(comboBox, intValues[i]);
									}
									comboBox.setSelectedItem(intValues);
								} else if (dataClass == double.class || dataClass == Double.class) {
									final Double[] doubleValues = new Double[stringValues.length];
									for (int i = 0; i < stringValues.length; i++) {
										doubleValues[i] = Double.parseDouble(stringValues[i]);
										addComboBoxItem(comboBox, doubleValues[i]);
									}
									comboBox.setSelectedItem(doubleValues);
								} else if (Date.class.isAssignableFrom(dataClass)) {
									final Date[] dateValues = new Date[stringValues.length];
									for (int i = 0; i < stringValues.length; i++) {
										// An existing item whose export-format text matches is
										// reused, so the selection holds the combo box's own Date
										// object; otherwise the text is parsed with the same
										// format.
										Date result = findSame(comboBox, stringValues[i]);
										if (result == null) {
											try {
												result = DateConstants.DEFAULT_EXPORT_DATE_FORMAT.parse(stringValues[i]);
											} catch (final ParseException ex) {
												throw new RuntimeException(ex);
											}
										}
										dateValues[i] = result;
										addComboBoxItem(comboBox, dateValues[i]);
									}
									comboBox.setSelectedItem(dateValues);
								}
							}
						}
					});
				}

			};
			// Both paste shortcuts run the same action, and only while the text field has focus.
			final KeyStroke shiftInsKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK, false);
			final KeyStroke ctrlVKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK, false);
			textField.registerKeyboardAction(pasteAction, ctrlVKeyStroke, JComponent.WHEN_FOCUSED);
			textField.registerKeyboardAction(pasteAction, shiftInsKeyStroke, JComponent.WHEN_FOCUSED);

		}
	}

	/**
	 * Leaves non-editable combo boxes unchanged. Items are matched by reference (==), so an item
	 * counts as present only if it is the very same object.
	 */
	private static void addComboBoxItem(final JComboBox comboBox, final Object item) {
		if (!comboBox.isEditable()) {
			return;
		}
		boolean found = false;
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			if (comboBox.getItemAt(i) == item) {
				found = true;
				break;
			}
		}
		if (!found) {
			comboBox.addItem(item);
		}
	}

	/**
	 * Returns the first item whose export-format text equals the given string, or null if there is
	 * none; every item is cast to Date.
	 */
	private static Date findSame(final JComboBox comboBox, final String date) {
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			final Date dateItem = (Date) comboBox.getItemAt(i);
			if (DateConstants.DEFAULT_EXPORT_DATE_FORMAT.format(dateItem).equals(date)) {
				return dateItem;
			}
		}
		return null;
	}
}
