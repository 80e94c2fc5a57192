/*
 * A thread that reads an input stream line by line until it ends, logging each line at info level
 * with the type prefix and copying it, prefixed with >, to the given PrintWriter. It runs once
 * started, and run returns at end of stream or after printing an IOException.
 */
package com.lorrivik.services.analysis.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

public class StreamListener extends Thread {
    
    private static final Logger log = Logger.getLogger(StreamListener.class);
    private InputStream inputStream;
    private String type;
    private final PrintWriter writer;
    
    public StreamListener(InputStream inputStream, String type, PrintWriter writer) {
        this.inputStream = inputStream;
        this.type = type;
        this.writer = writer;
    }
    
    public void run() {
        try {
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                log.info(type + ">" + line);
                pasteLog(">" + line);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        
    }

    /**
     * Locks on this listener object, so it orders only the writes made through this listener.
     */
    private synchronized void pasteLog(String logLine) {
        writer.println(logLine);
    }
}
