// Stand-in for the commercial filter component's factory manager: lists the filter conditions that
// suit a value type; each factory makes a Filter from the values chosen in a CustomFilterEditor.
package com.jidesoft.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiPredicate;

public class FilterFactoryManager {

    public List<FilterFactory> getFilterFactories(Class<?> type) {
        List<FilterFactory> factories = new ArrayList<>();
        factories.add(new FilterFactory("is one of", (value, values) -> Arrays.asList(values).contains(value)));
        factories.add(new FilterFactory("is not one of", (value, values) -> !Arrays.asList(values).contains(value)));
        if (type == String.class) {
            factories.add(new FilterFactory("contains", (value, values) -> value != null && Arrays.stream(values)
                    .anyMatch(v -> value.toString().toLowerCase().contains(String.valueOf(v).toLowerCase()))));
        }
        if (type != null && (type.isPrimitive() && type != boolean.class || Comparable.class.isAssignableFrom(type) && type != Boolean.class)) {
            factories.add(new FilterFactory("greater than", (value, values) -> compare(value, values) > 0));
            factories.add(new FilterFactory("less than", (value, values) -> compare(value, values) < 0));
        }
        return factories;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object value, Object[] values) {
        if (value == null || values.length == 0 || values[0] == null) {
            return 0;
        }
        if (value instanceof Number && values[0] instanceof Number) {
            return Double.compare(((Number) value).doubleValue(), ((Number) values[0]).doubleValue());
        }
        return ((Comparable<Object>) value).compareTo(values[0]);
    }

    /** A filter condition; its name is shown in the condition combo box. */
    public static class FilterFactory {
        private final String name;
        private final BiPredicate<Object, Object[]> test;

        FilterFactory(String name, BiPredicate<Object, Object[]> test) {
            this.name = name;
            this.test = test;
        }

        public Filter createFilter(final Object[] values) {
            return value -> test.test(value, values);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
