package com.lorrivik.services.analysis.advanced.injection.parser;

import com.lorrivik.model.SerializationType;
import com.lorrivik.services.analysis.advanced.injection.parser.impl.CSVParser;
import com.lorrivik.services.analysis.advanced.injection.parser.impl.JSONParser;

/**
 * The factory class which return parser object based on serialization type.
 */
public class ParserFactory {

    /**
     * Return parser based on serialization type
     * @param serializationType Parser Type
     * @return The parser implementation
     */
    public Parser getParser(SerializationType serializationType) {
        // A null type throws NullPointerException here rather than reaching the default branch.
        return switch (serializationType) {
            case CSV -> new CSVParser();
            case JSON -> new JSONParser();
            // Any type other than JSON falls back to CSV parsing.
            default -> new CSVParser();
        };
    }
}
