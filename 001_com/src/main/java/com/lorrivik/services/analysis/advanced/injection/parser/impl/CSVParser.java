/*
 * Turns each "key,value" line of a file into one entry of an insertion-ordered string map; any
 * other line shape, or a read error, ends in a RuntimeException.
 */
package com.lorrivik.services.analysis.advanced.injection.parser.impl;

import com.lorrivik.services.analysis.advanced.injection.parser.Parser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class CSVParser implements Parser {

    @Override
    public Map<Object, Object> parse(Path path) {
        Map<Object, Object> dataObject = new LinkedHashMap<>();
        try (BufferedReader br = new BufferedReader(new FileReader(path.toFile()))) {
            String line;
            while ((line = br.readLine()) != null) {
                // split drops trailing empty fields, so "a," and an empty line give one field and
                // "a,b,c" gives three, and all are rejected.
                String[] lineSplit = line.split(",");
                if (lineSplit.length != 2) {
                    throw new RuntimeException ("Wrong CSV file format");
                }
                // A repeated key replaces the earlier value but keeps its first position.
                dataObject.put(lineSplit[0], lineSplit[1]);
            }
        } catch (IOException e) {
            throw new RuntimeException("Parsing Exception", e);
        }

        return dataObject;
    }
}
