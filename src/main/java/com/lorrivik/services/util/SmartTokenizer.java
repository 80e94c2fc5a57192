/*
 * Splits a string on a delimiter once, at construction, into an in-memory list of tokens. It keeps
 * the empty tokens that a leading or repeated delimiter produces, and an empty input gives one
 * empty token. The tokens are then served either through an iterator or through Enumeration calls
 * that advance a private index.
 */
package com.lorrivik.services.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;

public class SmartTokenizer implements Iterable<String>, Enumeration<String> {

    private final ArrayList<String> tokens = new ArrayList<>();
    private int index = 0;

    public SmartTokenizer(String string, String delimiter) {
        if (string == null) {
            throw new NullPointerException("String is null");
        }
        if (delimiter == null) {
            throw new NullPointerException("Delimiter is null");
        }
        parse(string, delimiter);
    }

    private void parse(String string, String delimiter) {
        if (string.isEmpty()) {
            tokens.add("");
            return;
        }
        StringTokenizer tokenizer = new StringTokenizer(string, delimiter, true);
        // Starting as if a delimiter came just before the text makes a leading delimiter produce
        // an empty first token; with ",", the input ",a,,b," gives "", "a", "", "b", and no token
        // after the trailing delimiter.
        boolean wasDelimiter = true;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            boolean isDelimiter = token.equals(delimiter);
            if (wasDelimiter) {
                tokens.add(isDelimiter ? "" : token);
            } else if (!isDelimiter) {
                tokens.add(token);
            }
            wasDelimiter = isDelimiter;
        }
    }

    /**
     * The iterator reads the list without moving the enumeration index, so the two ways of walking
     * the tokens don't affect each other.
     */
    @Override
    public Iterator<String> iterator() {
        return tokens.iterator();
    }

    @Override
    public boolean hasMoreElements() {
        return index < tokens.size();
    }

    @Override
    public String nextElement() {
        String token = tokens.get(index);
        index++;
        return token;
    }
}
