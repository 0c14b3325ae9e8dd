/*
 * Stand-in for the Firebase Realtime Database client: an immutable copy of the data at a
 * location or query, children in query order (by key unless the query orders otherwise).
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** The snapshot of a child; path may hold several segments ("a/b"). */
    public DataSnapshot child(String path) {
        String relative = Store.join("", path);
        return new DataSnapshot(Store.lastKey(relative), Store.childOf(value, relative));
    }

    public boolean exists() {
        return value != null;
    }

    /** String, Boolean, Long, Double, a Map of those, or null. */
    public Object getValue() {
        return Store.copy(value);
    }

    /** The value as String, Boolean, Long or Integer; numbers are converted. */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (valueType == Long.class) {
                return valueType.cast(number.longValue());
            }
            if (valueType == Integer.class) {
                double d = number.doubleValue();
                if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                    throw new DatabaseException("Numeric value out of 32-bit integer range: " + value);
                }
                return valueType.cast(number.intValue());
            }
        }
        if (valueType.isInstance(value)) {
            return valueType.cast(value instanceof Map ? getValue() : value);
        }
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                + " to " + valueType.getName());
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
