/*
 * Describes one variable to hand to JavaScript, either as a file path with a serialization type or
 * as an in-memory map, and builds the JavaScript source that declares, reads and assigns it. Both
 * constructors derive accessor names from the variable name, so "rows" gives getRows and setRows.
 * The snippets are linked by name: the call strings invoke the functions the definition strings
 * declare, and both functions use the variable that the initialization declares.
 */
package com.lorrivik.model;

import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DataInjectionParameters {

    public static final String SET = "set";
    public static final String GET = "get";
    public static final String OPEN_PARENTHESIS = "(";
    public static final String CLOSE_PARENTHESIS = ")";
    public static final String FUNCTION = "function";
    public static final String WSPACE = " ";
    public static final String OPEN_BRACE = "{";
    public static final String RETURN = "return";
    public static final String THIS = "this";
    public static final String DOT = ".";
    public static final String SEMICOLON = ";";
    public static final String CLOSE_BRACE = "}";
    public static final String EQUAL = "=";
    public static final String ARRAY = "[]";
    public static final String VAR = "var";
    public static final String JSON_STRINGIFY = "JSON.stringify";

    private Path path;
    private SerializationType type;
    private String variableName;
    private String getterName;
    private String setterName;
    private Map<Object, Object> data;

    public DataInjectionParameters(Path path, SerializationType type, String variableName) {
        this.path = path;
        this.type = type;
        this.variableName = variableName;
        // StringUtils.capitalize upper-cases only the first character, so "rowData" gives
        // setRowData and getRowData.
        this.setterName = SET+StringUtils.capitalize(variableName);
        this.getterName = GET+StringUtils.capitalize(variableName);
    }

    /**
     * The map form leaves path and type null, and the path form leaves data null; the getters
     * return those nulls unchanged.
     */
    public DataInjectionParameters(Map<Object, Object> data, String variableName) {
        this.data = data;
        this.variableName = variableName;
        this.setterName = SET+StringUtils.capitalize(variableName);
        this.getterName = GET+StringUtils.capitalize(variableName);
    }

    public Path getPath() {
        return path;
    }

    public SerializationType getType() {
        return type;
    }

    public String getVariableName() {
        return variableName;
    }

    public Map<Object, Object> getData() {
        return data;
    }

    /**
     * For "rows" this builds function getRows(){return JSON.stringify(rows);}, so the value comes
     * out as a JSON string, not an object.
     */
    public String getGetterJSFunction(){
        StringBuilder builder = new StringBuilder();
        builder.append(FUNCTION).append(WSPACE).append(getterName).append(OPEN_PARENTHESIS).append(CLOSE_PARENTHESIS)
                .append(OPEN_BRACE).append(RETURN).append(WSPACE).append(JSON_STRINGIFY).append(OPEN_PARENTHESIS)
                .append(variableName).append(CLOSE_PARENTHESIS).append(SEMICOLON).append(CLOSE_BRACE);
        return builder.toString();
    }

    /**
     * For "rows" this builds function setRows(rows){this.rows=rows;}; the parameter has the
     * variable's name, so the assignment goes through this.
     */
    public String getSetterJSFunction(){
        StringBuilder builder = new StringBuilder();
        builder.append(FUNCTION).append(WSPACE).append(setterName).append(OPEN_PARENTHESIS).append(variableName)
                .append(CLOSE_PARENTHESIS).append(OPEN_BRACE).append(THIS).append(DOT).append(variableName).append(EQUAL)
                .append(variableName).append(SEMICOLON).append(CLOSE_BRACE);
        return builder.toString();
    }

    public String getGetterJSFunctionCall(){
        return new StringBuilder().append(getterName).append(OPEN_PARENTHESIS).append(CLOSE_PARENTHESIS)
                .append(SEMICOLON).toString();
    }

    /**
     * data is inserted verbatim and must already be JavaScript source, e.g. "[1,2]" gives
     * setRows([1,2]); a string value needs its own quotes.
     */
    public String getSetterJSFunctionCall(String data){
        return new StringBuilder().append(setterName).append(OPEN_PARENTHESIS).append(data).append(CLOSE_PARENTHESIS)
                .append(SEMICOLON).toString();
    }

    /**
     * For "rows" this builds var rows=[]; so the variable starts as an empty array.
     */
    public String getJSVariableInitialization(){
        return new StringBuilder().append(VAR).append(WSPACE).append(variableName).append(EQUAL).append(ARRAY)
                .append(SEMICOLON).toString();
    }
}
