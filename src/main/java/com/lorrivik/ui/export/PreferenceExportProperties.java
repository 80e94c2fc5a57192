/*
 * Holds the single persisted export preference, whether QC-flagged lanes are excluded, stored
 * under the key below and false by default.
 */
package com.lorrivik.ui.export;

import java.io.Serializable;

/**
 * The export properties.
 */
public class PreferenceExportProperties implements Serializable {
  /** Export preferences key. */
  public static final String key = "PreferenceExportPropertiesKey";

  private boolean excludeLanes;

  public boolean isExcludeLanes() {
    return excludeLanes;
  }

  public void setExcludeLanes(boolean excludeLanes) {
    this.excludeLanes = excludeLanes;
  }
}
