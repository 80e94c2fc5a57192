/*
 * Describes one table column over rows of type E, with a display name that can be changed and a
 * value class. It also has a general name, which takes the display name when the constructor is
 * not given a separate one. Subclasses supply getValue; by default a column is read-only, has no
 * renderer and is available for every CodesetType.
 */
package com.lorrivik.ui.component.tableModel;

import com.lorrivik.model.CodesetType;

import javax.swing.table.TableCellRenderer;

public abstract class DataColumn<E> {

  private String name;
  private String generalName;
  private Class<?> clazz;

  protected DataColumn(String name, Class<?> clazz) {
    this.name = name;
    this.generalName = name;
    this.clazz = clazz;
  }

  protected DataColumn(String name, String generalName, Class<?> clazz) {
    this.name = name;
    this.generalName = generalName;
    this.clazz = clazz;
  }

  protected abstract Object getValue(E data);

  protected void setValue(E data, Object value) {
  }

  protected boolean isEditable() {
    return false;
  }

  protected TableCellRenderer getRenderer() {
    return null;
  }


  protected boolean isAvailable(CodesetType codesetType) {
    return true;
  }

  public String getName() {
    return name;
  }

  public void setName (String name) {
    this.name = name;
  }

  public String getGeneralName() {
    return generalName;
  }

  public Class<?> getClazz() {
    return clazz;
  }
}
