/*
 * Generic base for a column descriptor over rows of type E. It holds a display name, a general
 * name that defaults to the display name, and a value class. Overridable hooks read and write a
 * row's value, and report editability, a renderer and availability for given analyte types. By
 * default a column is not editable, ignores writes, has no renderer and is available for any
 * analyte types.
 */
package com.lorrivik.ui.component.tableModel;

import com.lorrivik.model.AnalyteType;

import java.util.List;

import javax.swing.table.TableCellRenderer;

public abstract class DataColumn<E> {

    private String name;
    /**
     * setName changes only the display name; the general name keeps the value given at
     * construction.
     */
    private String generalName;

    private Class<?> clazz;


    protected DataColumn(String name, Class<?> clazz) {
        this.name = name;
        generalName = name;
        this.clazz = clazz;
    }

    protected DataColumn(String name, String generalName, Class<?> clazz){
        this.name = name;
        this.generalName = generalName;
        this.clazz = clazz;
    }

    protected abstract Object getValue(E data);

    protected void setValue(E data, Object value) {
        //do nothing by default
    }

    protected boolean isEditable() {
        return false;
    }

    protected TableCellRenderer getRenderer() {
        return null;
    }

    protected boolean isAvailable(List<AnalyteType> analyteTypes) {
        return true;
    }

    public  String getName(){
        return name;
    }

    public  void setName(String name){
        this.name = name;
    }

    public  String getGeneralName(){
        return generalName;
    }

    public Class<?> getClazz() {
        return clazz;
    }
}
