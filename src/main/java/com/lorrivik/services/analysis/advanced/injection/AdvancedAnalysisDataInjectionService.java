/*
 * Turns a data file into a key-value map with a parser chosen by the requested serialization type.
 * It can render such a map as JSON text through Gson, and it joins the JavaScript snippets that
 * each parameter object supplies into one block.
 */
package com.lorrivik.services.analysis.advanced.injection;

import com.google.gson.Gson;
import com.lorrivik.model.DataInjectionParameters;
import com.lorrivik.services.analysis.advanced.injection.parser.ParserFactory;

import java.util.List;
import java.util.Map;

public class AdvancedAnalysisDataInjectionService {

    public static final String NEW_LINE = "\r\n";

    /**
     * A new factory is built on each call, and the path goes straight to the chosen parser.
     */
    public Map<Object, Object> parse(DataInjectionParameters injectionParams) {
        var parserFactory = new ParserFactory();
        var parser = parserFactory.getParser(injectionParams.getType());
        return parser.parse(injectionParams.getPath());
    }

    public String transformDataToJSAssociatedArray(Map<Object, Object> parsedData) {
        var gson = new Gson();
        return gson.toJson(parsedData);
    }

    public String initializeAllVariablesAndAccessionMethods(List<DataInjectionParameters> injectionParamsList) {
        var builder = new StringBuilder();
        for (var injectionParameters : injectionParamsList) {
            // Each entry adds four CRLFs around its three snippets, so consecutive entries are
            // separated by a blank line; an empty list returns an empty string.
            builder.append(NEW_LINE)
                    .append(injectionParameters.getJSVariableInitialization())
                    .append(NEW_LINE)
                    .append(injectionParameters.getGetterJSFunction())
                    .append(NEW_LINE)
                    .append(injectionParameters.getSetterJSFunction())
                    .append(NEW_LINE);
        }
        return builder.toString();
    }
}
