/*
 * Reads a JSON object from a file with Gson and returns its top-level entries in a new
 * LinkedHashMap in file order; an IOException becomes a RuntimeException.
 */
package com.lorrivik.services.analysis.advanced.injection.parser.impl;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.lorrivik.services.analysis.advanced.injection.parser.Parser;

import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class JSONParser implements Parser {

    @Override
    public Map<Object, Object> parse(Path path) {
        Map<Object, Object> parsedData = new LinkedHashMap<>();
        try (JsonReader jsonReader = new JsonReader(new FileReader(path.toFile()))) {
            // With a raw map type, Gson turns JSON numbers into Double and nested objects into its
            // own map type.
            Map<Object, Object> tmpdata = new Gson().fromJson(jsonReader, LinkedHashMap.class);
            parsedData.putAll(tmpdata);
        } catch (IOException e) {
            throw new RuntimeException("Parsing Error", e);
        }

        return parsedData;
    }
}
