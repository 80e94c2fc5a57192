package com.lorrivik.ui.export;

import java.io.Serializable;

/**
 * Ingenuity export preferences.
 */
public class IngenuityExportPreferences implements Serializable {
  /** Ingenuity preferences key. */
  public static final String key="IngenuityExportPreferencesKey";

  /** Project name. */
  private String projectName;

  /** Data set name. */
  private String dataSetName;

  /** Data set description. */
  private String dataSetDescription;

  /** Gene column name. */
  private String geneColumnName;

  /** Gene ID type. */
  private String geneIdType;

  /**
   * Return project name.
   *
   * @return project name
   */
  public String getProjectName() {
    // Stored under the key constant as one serializable object, so renaming fields can break
    // reading older saved preferences.
    return projectName;
  }

  /**
   * Set project name.
   *
   * @param projectName  project name
   */
  public void setProjectName(String projectName) {
    this.projectName = projectName;
  }

  /**
   * Return data set name.
   *
   * @return data set name
   */
  public String getDataSetName() {
    // All fields start as null until set; callers must handle unset values.
    return dataSetName;
  }

  /**
   * Set data set name.
   *
   * @param dataSetName  data set name
   */
  public void setDataSetName(String dataSetName) {
    this.dataSetName = dataSetName;
  }

  /**
   * Return data set description.
   *
   * @return data set description
   */
  public String getDataSetDescription() {
    return dataSetDescription;
  }

  /**
   * Set data set description.
   *
   * @param dataSetDescription  data set description
   */
  public void setDataSetDescription(String dataSetDescription) {
    this.dataSetDescription = dataSetDescription;
  }

  /**
   * Return gene column name
   *
   * @return gene column name
   */
  public String getGeneColumnName() {
    return geneColumnName;
  }

  /**
   * Set gene column name.
   *
   * @param geneColumnName  gene column name
   */
  public void setGeneColumnName(String geneColumnName) {
    this.geneColumnName = geneColumnName;
  }

  /**
   * Return gene ID type.
   *
   * @return gene ID type
   */
  public String getGeneIdType() {
    return geneIdType;
  }

  /**
   * Set gene ID type.
   *
   * @param geneIdType  gene ID type
   */
  public void setGeneIdType(String geneIdType) {
    this.geneIdType = geneIdType;
  }
}
