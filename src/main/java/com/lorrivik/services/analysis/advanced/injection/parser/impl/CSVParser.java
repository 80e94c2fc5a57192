/*
 * Reads a comma-separated file line by line into an insertion-ordered map and requires exactly one
 * key and one value on each line.
 */
package com.lorrivik.services.analysis.advanced.injection.parser.impl;

import com.lorrivik.services.analysis.advanced.injection.parser.Parser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * CSVParser logic
 */
public class CSVParser implements Parser {

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<Object, Object> parse(Path resourceFile) {
        final Map<Object, Object> result = new LinkedHashMap<>();
        try (final var reader = new BufferedReader(new FileReader(resourceFile.toFile()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Plain split drops trailing empty fields, so "a,b" gives two values, while "a,",
                // "a,b,c" and a blank line all fail the check below.
                final var values = line.split(",");
                if (values.length != 2) {
                    throw new RuntimeException("Wrong CSV file format");
                }
                // A repeated key overwrites the earlier value but keeps its first position in the
                // map.
                result.put(values[0], values[1]);
            }
        } catch (IOException ex) {
            throw new RuntimeException("Parsing Exception", ex);
        }
        return result;
    }
}
