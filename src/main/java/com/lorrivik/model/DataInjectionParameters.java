/*
 * Builds JavaScript snippets for a variable that Java code fills and reads back: a var
 * declaration, setter and getter functions, and calls to each. Both function names are derived
 * once in the constructor, by prefixing set or get to the capitalized variable name, and every
 * generated string reuses them. An instance is made either for a file path with a serialization
 * type or for an in-memory map, and the fields of the other form stay null.
 */
package com.lorrivik.model;

import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DataInjectionParameters {

    public static final String SET = "set";
    public static final String GET = "get";

    /**
     * Tokens are joined below with no whitespace except WSPACE, so the generated script is
     * compact.
     */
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
        // For variableName items this gives setItems and getItems, because StringUtils.capitalize
        // uppercases only the first character.
        this.setterName = SET + StringUtils.capitalize(variableName);
        this.getterName = GET + StringUtils.capitalize(variableName);
    }

    public DataInjectionParameters(Map<Object, Object> data, String variableName) {
        this.data = data;
        this.variableName = variableName;
        this.setterName = SET + StringUtils.capitalize(variableName);
        this.getterName = GET + StringUtils.capitalize(variableName);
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
     * For items this gives function getItems(){return JSON.stringify(items);}, so the getter hands
     * the variable back as a JSON string.
     */
    public String getGetterJSFunction() {
        return FUNCTION + WSPACE + getterName + OPEN_PARENTHESIS + CLOSE_PARENTHESIS + OPEN_BRACE + RETURN + WSPACE
                + JSON_STRINGIFY + OPEN_PARENTHESIS + variableName + CLOSE_PARENTHESIS
                + SEMICOLON + CLOSE_BRACE;
    }

    /**
     * For items this gives function setItems(items){this.items=items;}. The parameter has the
     * variable's own name, so the assignment goes through this rather than to the bare name.
     */
    public String getSetterJSFunction() {
        return FUNCTION + WSPACE + setterName + OPEN_PARENTHESIS + variableName + CLOSE_PARENTHESIS +
                OPEN_BRACE + THIS + DOT + variableName + EQUAL + variableName + SEMICOLON + CLOSE_BRACE;
    }

    public String getGetterJSFunctionCall() {
        return getterName + OPEN_PARENTHESIS + CLOSE_PARENTHESIS + SEMICOLON;
    }

    /**
     * The data text is inserted verbatim, so it must already be a valid JavaScript expression;
     * with [1,2] the result is setItems([1,2]);.
     */
    public String getSetterJSFunctionCall(String data) {
        return setterName + OPEN_PARENTHESIS + data + CLOSE_PARENTHESIS + SEMICOLON;
    }

    /**
     * Declares the variable as an empty array, for example var items=[];, before the setter fills
     * it.
     */
    public String getJSVariableInitialization() {
        return VAR + WSPACE + variableName + EQUAL + ARRAY + SEMICOLON;
    }

    /**
     * Equality uses only the three names, so instances with different paths, types or maps are
     * equal when their variable names match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataInjectionParameters that = (DataInjectionParameters) o;

        if (!variableName.equals(that.variableName)) return false;
        if (!getterName.equals(that.getterName)) return false;
        if (!setterName.equals(that.setterName)) return false;

        return true;
    }

    /**
     * Combines the same three fields as equals, so equal instances always get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = variableName.hashCode();
        result = 31 * result + getterName.hashCode();
        result = 31 * result + setterName.hashCode();
        return result;
    }
}
