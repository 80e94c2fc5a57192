/*
 * Small statistics and naming helpers for experiments. They produce unique names, the mean, the
 * median and the sample standard deviation, and adjust a value per chromosome according to the
 * gender shared by a ratio's baseline lanes. All methods are static and keep no state.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.Gender;
import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.RatioData;

import java.util.Arrays;
import java.util.List;

import org.hibernate.Session;

public final class ExperimentUtil {

    private static final String CHR_Y = "chrY";
    private static final String CHR_X = "chrX";

    /**
     * Tries the plain name, then name 2, name 3 and so on, comparing case-insensitively. With Run
     * and run 2 taken, the name Run yields Run 3. A free name is found within experiments.size() +
     * 1 tries.
     */
    public static String generateNewName(List<Experiment> experiments, String name) {
        int i = 1;
        while (true) {
            String n = name;
            if (i > 1) {
                n = n + " " + i;
            }
            boolean exists = false;
            for (Experiment study : experiments) {
                if (study.getExperimentName().equalsIgnoreCase(n)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                return n;
            }
            i++;
        }
    }

    /*
     * Take entire values[] array and avg value for all of it in order to calculate standard deviation
     *
     */
    public static double getStandardDeviation(int[] values, double avg) {
        // Arrays of zero or one value give 0.0 without conversion; otherwise the values are
        // widened to double and handed to the double version.
        if (values.length <= 1) {
            return 0.0;
        }
        final double[] doubleValues = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            doubleValues[i] = values[i];
        }
        return getStandardDeviation(doubleValues, avg);
    }

    /*
     * Take entire values[] array and avg value for all of it in order to calculate standard deviation
     *
     */
    public static double getStandardDeviation(double[] values, double avg) {
        // Sample standard deviation needs at least two values
        if (values.length <= 1) {
            return 0.0;
        }
        double dev = 0;
        for (double val : values) {
            dev += (avg - val) * (avg - val);
        }
        // Divides by n - 1, which gives the sample deviation. Values 2 and 4 with avg 3 give
        // sqrt((1 + 1) / 1), about 1.414. The caller supplies avg, so it is not recomputed here.
        return Math.sqrt(dev / (values.length - 1));
    }

    public static double getAverage(int[] values) {
        double result = 0;
        for (double value : values) {
            result += value;
        }
        // An empty array divides 0 by 0 and yields NaN.
        result /= values.length;
        return result;
    }

    public static double getAverage(double[] values) {
        double result = 0;
        for (double value : values) {
            result += value;
        }
        result /= values.length;
        return result;
    }

    public static double getMedian(int[] values) {
        final int[] tmp = new int[values.length];
        System.arraycopy(values, 0, tmp, 0, tmp.length);
        // Sorting a copy leaves the caller's array in its original order. An odd length takes the
        // middle element, and an even length averages the two middle ones, so 1, 3, 4, 8 gives
        // 3.5.
        Arrays.sort(tmp);
        if (tmp.length % 2 == 1) {
            return tmp[tmp.length / 2];
        }
        return (tmp[tmp.length / 2] + tmp[tmp.length / 2 - 1]) / 2.0;
    }

    public static Gender getDenominatorGender(ProbeGeneLevelsDataHolder dataHolder, Session session) {
        // The holder must be a RatioData or the cast throws ClassCastException. A non-null session
        // refreshes it from the database first.
        final RatioData ratioData = (RatioData) dataHolder;
        if (session != null) {
            session.refresh(ratioData);
        }
        final List<Lane> lanes = ratioData.getBaselineCondition().getLanes();
        // No lanes give Unknown. Otherwise the first lane's gender holds only if every lane
        // agrees, so Male, Male, Female gives Unknown.
        Gender gender = lanes.size() > 0 ? lanes.get(0).getGender() : Gender.Unknown;
        for (Lane lane : lanes) {
            if (gender != lane.getGender()) {
                gender = Gender.Unknown;
            }
        }
        return gender;
    }

    public static double getAdjustedToGender(Gender gender, String chromosome, double value) {
        double result = value;
        // Chromosome names are matched ignoring case. Female turns chrY values into NaN and
        // doubles every other value. Male doubles only values off chrX and chrY. Unknown doubles
        // those and turns chrX or chrY values into NaN. Any other gender keeps the value. For
        // example, 1.5 on chrX gives 3.0 for Female and 1.5 for Male.
        switch (gender) {
        case Female:
            if (CHR_Y.equalsIgnoreCase(chromosome)) {
                result = Double.NaN;
            } else {
                result *= 2;
            }
            break;
        case Male:
            if (!CHR_Y.equalsIgnoreCase(chromosome) && !CHR_X.equalsIgnoreCase(chromosome)) {
                result *= 2;
            }
            break;
        case Unknown:
            if (!CHR_Y.equalsIgnoreCase(chromosome) && !CHR_X.equalsIgnoreCase(chromosome)) {
                result *= 2;
            } else {
                result = Double.NaN;
            }
            break;
        default:
            break;
        }
        return result;
    }

    private ExperimentUtil() {
    }

}
