package com.lorrivik.ui.export;

import com.lorrivik.services.expression.ExpressionDataKind;

import java.io.Serializable;
import java.util.Set;

/**
 * The preference of the properties.
 */
public class PreferenceCustomExportProperties implements Serializable {
  /** The preference key. */
  private static final String key = "CustomExportPropertiesKey";

  /** Export additional column with group names for subset. */
  private boolean exportGroupNames;
  /** Export additional column with QC Flag information. */
  private boolean exportQCFlags;
  /** Select all columns for export. */
  private boolean selectAll;
  /** The string with split options. */
  private String splitOptions;
  /** The string with format options. */
  private String formatOptions;
  /** The column use for export only data columns. */
  private String forDataColumnUse;
  /** Export additional column with DE Call (only for differential expression results). */
  private boolean exportDECall;
  /** Export additional column with P-values (only for Differential Expression results). */
  private boolean exportPValue;
  /** Export additional columns with t-statistics (only  for mRNA Signature Scoring experiments). */
  private boolean exportTStatistic;
  /** Export additional columns with CI (only  for mRNA Signature Scoring experiments). */
  private boolean exportCI;
  /** Export additional columns with FDR (only for Differential Expression results). */
  private boolean exportFDR;
  /** Export additional columns with Log2FC. */
  private boolean exportSNVLog2FC;
  /** Export additional columns with CI (only for Somatic Variant experiments). */
  private boolean exportSNVCI;
  /** Export additional columns with P-values (only for Somatic Variant experiments). */
  private boolean exportSNVPValue;
  /** Export additional columns with Variant Call (only  for Somatic Variant experiments). */
  private boolean exportSNVVariantCall;
  /** Show Numerator and Denominator columns. */
  private boolean exportNumDen;
  /** Export additional columns with Copy Number Call (only for copy number data). */
  private boolean exportCopyNumberCall;
  /** Export additional columns with StdDev (only for copy number data). */
  private boolean exportCopyNumberStdDev;
  /** Export additional columns with StdDev. */
  private boolean exportStDev;

  /** The preference column names. */
  private Set<String> visibleColumnNames;
  /**
   * Whether annotation columns are visible in the export.
   */
  private boolean visibleAnnotation;


  /**
   * One instance per data kind is stored; see getKey for how the key is formed.
   */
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

  /**
   * Split options are kept as a plain string; this class does not parse it.
   */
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

  public boolean isExportSNVLog2FC() {
    return exportSNVLog2FC;
  }

  public void setExportSNVLog2FC(boolean exportSNVLog2FC) {
    this.exportSNVLog2FC = exportSNVLog2FC;
  }

  public boolean isExportSNVCI() {
    return exportSNVCI;
  }

  public void setExportSNVCI(boolean exportSNVCI) {
    this.exportSNVCI = exportSNVCI;
  }

  public boolean isExportSNVPValue() {
    return exportSNVPValue;
  }

  public void setExportSNVPValue(boolean exportSNVPValue) {
    this.exportSNVPValue = exportSNVPValue;
  }

  public boolean isExportSNVVariantCall() {
    return exportSNVVariantCall;
  }

  public void setExportSNVVariantCall(boolean exportSNVVariantCall) {
    this.exportSNVVariantCall = exportSNVVariantCall;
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

  /**
   * The stored set is returned as is, so changes to it alter these preferences directly.
   */
  public Set<String> getVisibleColumnNames() {
    return visibleColumnNames;
  }

  public void setVisibleColumnNames(Set<String> visibleColumnNames) {
    this.visibleColumnNames = visibleColumnNames;
  }

  /** Preference key. */
  public static String getKey(ExpressionDataKind dataKind) {
    // Appends the data kind's string form to the base key, so each data kind keeps separate
    // preferences; a null kind gives a key ending in "null".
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
