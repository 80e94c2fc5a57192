/*
 * Holds a table's saved column layout (visible and hidden column names, column widths and a set of
 * hidden descriptions) and moves it to and from java.util.prefs Preferences through
 * PreferencesUtil. Each value is stored under the caller's key followed by a fixed suffix. One
 * constructor wraps values supplied by the caller; the other loads them from preferences.
 */
package com.lorrivik.ui.component.table;

import com.lorrivik.services.util.PreferencesUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

public class TableProperty implements Serializable {

	private List<String> hideColumnNames;

	private List<String> visibleColumnNames;

	private List<Integer> widthOfColumns;

	private Set<String> hiddenDescriptions;

	/**
	 * Only the preferences constructor can set this, so a layout built from explicit lists always
	 * reports false.
	 */
	private boolean isAvailable = false;

	public TableProperty(final List<String> visibleColumnNames, final List<String> hideColumnNames,
			final List<Integer> widthOfColumns) {
		this.visibleColumnNames = visibleColumnNames;
		this.widthOfColumns = widthOfColumns;
		this.hideColumnNames = hideColumnNames;
	}

	@SuppressWarnings("unchecked")
	public TableProperty(final Preferences preferences, final String key) {
		this.visibleColumnNames = (List<String>) PreferencesUtil.get(preferences, key + "VisibleNames");
		this.hideColumnNames = (List<String>) PreferencesUtil.get(preferences, key + "HideNames");
		this.widthOfColumns = (List<Integer>) PreferencesUtil.get(preferences, key + "Width");
		this.hiddenDescriptions = (Set<String>) PreferencesUtil.get(preferences, key + "HiddenDescription");

		// The hidden descriptions are not required; a layout can be available while they are null.
		if (visibleColumnNames != null && widthOfColumns != null && hideColumnNames != null) {
			this.isAvailable = true;
		}
	}

	public void setHiddenDescriptions(final Set<String> hiddenDescriptions) {
		this.hiddenDescriptions = hiddenDescriptions;
	}

	public Set<String> getHiddenDescriptions() {
		return hiddenDescriptions;
	}

	public List<String> getVisibleColumnNames() {
		return visibleColumnNames;
	}

	public List<Integer> getWidthOfColumns() {
		return widthOfColumns;
	}

	public List<String> getHideColumnNames() {
		return hideColumnNames;
	}

	public void saveIntoPreferences(final Preferences preferences, final String key) {
		PreferencesUtil.put(preferences, key + "VisibleNames", visibleColumnNames);
		PreferencesUtil.put(preferences, key + "HideNames", hideColumnNames);
		PreferencesUtil.put(preferences, key + "Width", widthOfColumns);
		// When there are no hidden descriptions, nothing is written, and any value stored earlier
		// under that key is kept.
		if (hiddenDescriptions != null) {
			PreferencesUtil.put(preferences, key + "HiddenDescription", hiddenDescriptions);
		}
	}

	public boolean isAvailable() {
		return isAvailable;
	}

}
