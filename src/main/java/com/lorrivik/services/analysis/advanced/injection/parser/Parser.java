package com.lorrivik.services.analysis.advanced.injection.parser;

import java.nio.file.Path;
import java.util.Map;

/**
 * The parser interface.
 *
 */
public interface Parser {

    /**
     * Parses output and returns it as a Map object.
     *
     * @param resourceFile File with Data
     * @return Map object with data
     */
    Map<Object, Object> parse(Path resourceFile);
}
