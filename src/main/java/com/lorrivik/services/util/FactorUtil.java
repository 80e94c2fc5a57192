/*
 * Helpers for experiment factors: default and parsed values by factor type, filtering by the
 * default flag, lazy loading of a factor's levels, and resizing per-factor value arrays to a row
 * count.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.FactorType;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Level;
import com.lorrivik.services.DBService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Hibernate;

public class FactorUtil {
    /**
     * Boolean factors default to false; Number and all other types default to null.
     */
    public static void fillDefaultFactorValues(FactorType factorType, Object[] values) {
        if (factorType == FactorType.Boolean) {
            Arrays.fill(values, false);
        } else if (factorType == FactorType.Number) {
            Arrays.fill(values, null);
        } else {
            Arrays.fill(values, null);
        }
    }

    /**
     * Boolean.valueOf gives true only for "true" in any case; Double.valueOf throws
     * NumberFormatException on non-numeric text.
     */
    public static Object getCastedFactorValue(FactorType factorType, String value) {
        switch (factorType) {
            case Boolean:
                return Boolean.valueOf(value);
            case Number:
                return Double.valueOf(value);
            default:
                return value;
        }
    }

    public static List<Factor> getFactorsByDefaultFlag(List<Factor> factors, final boolean flag) {
        List<Factor> result = new ArrayList<>();
        for (Factor factor : factors) {
            if (factor.isDefaultFactor() == flag) {
                result.add(factor);
            }
        }
        return result;
    }

    /**
     * If the levels collection is not yet loaded, the factor is refreshed and its levels
     * initialized inside a transaction before being returned.
     */
    public static List<Level> getLevels(final Factor factor) {
        if (!Hibernate.isInitialized(factor.getLevels())) {
            new DBService().wrapWithTransaction(session -> {
                session.refresh(factor);
                Hibernate.initialize(factor.getLevels());
            });
        }
        return factor.getLevels();
    }

    /**
     * factorValues holds one array per factor at the same index. Only the first array's length is
     * checked. If it differs from rowCount, every array is replaced by one of rowCount entries,
     * padded with type defaults or cut: a Boolean array of 3 with rowCount 5 becomes [v0, v1, v2,
     * false, false].
     */
    public static void adjustFactorData(List<Factor> factors, List<Object[]> factorValues, int rowCount) {
        if (!factorValues.isEmpty() && rowCount != factorValues.get(0).length) {
            List<Object[]> newValues = new ArrayList<>();
            int i = 0;
            for (Object[] values : factorValues) {
                Object[] column = new Object[rowCount];
                FactorUtil.fillDefaultFactorValues(factors.get(i++).getFactorType(), column);
                System.arraycopy(values, 0, column, 0, Math.min(values.length, column.length));
                newValues.add(column);
            }
            // Refilled in place, so callers holding this list see the resized arrays.
            factorValues.clear();
            factorValues.addAll(newValues);
        }
    }
}
