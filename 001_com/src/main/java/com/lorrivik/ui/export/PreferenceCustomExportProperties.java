/*
 * Serializable holder for a set of custom export options. Each field is a plain value with a
 * getter and setter that perform no checks. getKey builds a key string for each data kind from a
 * fixed prefix.
 */
package com.lorrivik.ui.export;

import com.lorrivik.services.expression.ExpressionDataKind;

import java.io.Serializable;
import java.util.Set;

public class PreferenceCustomExportProperties implements Serializable
{
	/**
	 * This prefix is shared by every data kind's key, so changing it means keys built with the old
	 * prefix no longer match.
	 */
	private static final String key = "CustomExportPropertiesKey";

	/**
	 * All boolean flags start false in a new instance.
	 */
	private boolean exportGroupNames;
	private boolean exportQCFlags;
	private boolean selectAll;
	/**
	 * The three strings are stored exactly as given. No format is enforced here, and a new
	 * instance leaves them null.
	 */
	private String splitOptions;
	private String formatOptions;
	private String forDataColumnUse;
	private boolean exportDECall;
	private boolean exportPValue;
	private boolean exportTStatistic;
	private boolean exportCI;
	private boolean exportFDR;
	private boolean exportNumDen;
	private boolean exportCopyNumberCall;
	private boolean exportCopyNumberStdDev;
	private boolean exportStDev;
	/**
	 * Kept by reference: the setter stores the caller's set itself, so later changes to that set
	 * show up here. Serializing an instance also needs the set's own class to be serializable.
	 */
	private Set<String> visibleColumnNames;
	private boolean visibleAnnotation;

	public boolean isExportGroupNames() {
		return exportGroupNames;
	}
	public void setExportGroupNames(boolean exportGroupNames) {
		this.exportGroupNames = exportGroupNames;
	}
	public boolean isExportQCFlags() {
		return exportQCFlags;
	}
	public void setExportQCFlags(boolean exportQCFlags) {
		this.exportQCFlags = exportQCFlags;
	}
	public boolean isSelectAll() {
		return selectAll;
	}
	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}
	public String getSplitOptions() {
		return splitOptions;
	}
	public void setSplitOptions(String splitOptions) {
		this.splitOptions = splitOptions;
	}
	public String getFormatOptions() {
		return formatOptions;
	}
	public void setFormatOptions(String formatOptions) {
		this.formatOptions = formatOptions;
	}
	public String getForDataColumnUse() {
		return forDataColumnUse;
	}
	public void setForDataColumnUse(String forDataColumnUse) {
		this.forDataColumnUse = forDataColumnUse;
	}
	public boolean isExportDECall() {
		return exportDECall;
	}
	public void setExportDECall(boolean exportDECall) {
		this.exportDECall = exportDECall;
	}
	public boolean isExportPValue() {
		return exportPValue;
	}
	public void setExportPValue(boolean exportPValue) {
		this.exportPValue = exportPValue;
	}
	public boolean isExportTStatistic() {
		return exportTStatistic;
	}
	public void setExportTStatistic(boolean exportTStatistic) {
		this.exportTStatistic = exportTStatistic;
	}
	public boolean isExportCI() {
		return exportCI;
	}
	public void setExportCI(boolean exportCI) {
		this.exportCI = exportCI;
	}
	public boolean isExportFDR() {
		return exportFDR;
	}
	public void setExportFDR(boolean exportFDR) {
		this.exportFDR = exportFDR;
	}
	public boolean isExportNumDen() {
		return exportNumDen;
	}
	public void setExportNumDen(boolean exportNumDen) {
		this.exportNumDen = exportNumDen;
	}
	public boolean isExportCopyNumberStdDev() {
		return exportCopyNumberStdDev;
	}
	public void setExportCopyNumberStdDev(boolean exportCopyNumberStdDev) {
		this.exportCopyNumberStdDev = exportCopyNumberStdDev;
	}
	public boolean isExportCopyNumberCall() {
		return exportCopyNumberCall;
	}

	public void setExportCopyNumberCall(boolean exportCopyNumberCall) {
		this.exportCopyNumberCall = exportCopyNumberCall;
	}

	public Set<String> getVisibleColumnNames() {
		return visibleColumnNames;
	}

	public void setVisibleColumnNames(Set<String> visibleColumnNames) {
		this.visibleColumnNames = visibleColumnNames;
	}

	/**
	 * Appends the data kind's string form to the prefix, giving one key per kind. Options saved
	 * for PROBE_RATIO are therefore kept apart from those for GENE_RATIO. A null kind appends the
	 * text null.
	 */
	public static String getKey(ExpressionDataKind dataKind) {
		return key + dataKind;
	}
	public void setVisibleAnnotation(boolean visibleAnnotation) {
		this.visibleAnnotation = visibleAnnotation;
	}

	public boolean isVisibleAnnotation() {
		return visibleAnnotation;
	}

	public boolean isExportStDev() {
		return exportStDev;
	}

	public void setExportStDev(boolean exportStDev) {
		this.exportStDev = exportStDev;
	}
}
