/*
 * Reads an error model text file into ErrorModelData, one raw log value and one standard deviation
 * per space-separated line. It also opens the two bundled model files from the classpath as
 * streams for parse.
 */
package com.lorrivik.services.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ErrorModelFileParser {

    /**
     * Returns null when reading fails with an IOException; lines with fewer than three tokens add
     * to one list or neither, so the lists can differ in length.
     */
    public ErrorModelData parse(InputStream file) {
        ErrorModelData errorModelData = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(file));
            List<Double> rawLogValues = new ArrayList<>();
            List<Float> standardDeviationValues = new ArrayList<>();

            String line;

            while ((line = reader.readLine()) != null) {
                StringTokenizer tokenizer = new StringTokenizer(line, " ");
                int tokenCount = 0;
                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();

                    // Token 0 and tokens after index 2 are ignored: "p 2.5 4" adds 2.5 and sqrt(4)
                    // = 2.0. A non-numeric token throws an uncaught NumberFormatException.
                    switch (tokenCount) {
                        case 1:
                            rawLogValues.add(Double.parseDouble(token));
                            break;
                        case 2:
                            //we are using sqrt(var)
                            float stdDev = (float) Math.sqrt(Float.parseFloat(token));
                            standardDeviationValues.add(stdDev);
                            break;
                    }
                    tokenCount++;
                }
            }
            errorModelData = new ErrorModelData(rawLogValues, standardDeviationValues);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return errorModelData;
    }

    /**
     * Class.getResourceAsStream gives null if the resource is not on the classpath.
     */
    public InputStream getFileGXAndCNV() {
        return getClass().getResourceAsStream("/errorModelFiles/errorModelGXAndCNV.txt");
    }

    public InputStream getFileMiRNA() {
        return getClass().getResourceAsStream("/errorModelFiles/errorModelMiRNA.txt");
    }
}
