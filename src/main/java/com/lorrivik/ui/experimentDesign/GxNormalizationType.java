package com.lorrivik.ui.experimentDesign;

/**
 * GxNormalizationType enumeration of the normalization type options.
 * 
 */
public enum GxNormalizationType {
  /**
   * Normalization type options.
   */
  STANDARD,
  OTHER
}
