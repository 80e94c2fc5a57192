/*
 * Reads a file holding one top-level JSON object into an insertion-ordered map using Gson.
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

/**
 * JSON parser logic
 */
public class JSONParser implements Parser {

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<Object, Object> parse(Path resourceFile) {
        final Map<Object, Object> data = new LinkedHashMap<>();
        try (final JsonReader reader = new JsonReader(new FileReader(resourceFile.toFile()))) {
            final var gson = new Gson();
            // With the raw map class, Gson picks default value types, so numbers arrive as Double.
            // An empty file yields null, which makes putAll throw NullPointerException. Malformed
            // JSON raises Gson's unchecked exception, which bypasses this catch.
            final var jsonData = gson.<LinkedHashMap<Object, Object>>fromJson(reader, LinkedHashMap.class);
            data.putAll(jsonData);

        } catch (IOException ex) {
            throw new RuntimeException("Parsing Error", ex);
        }
        return data;
    }
}
