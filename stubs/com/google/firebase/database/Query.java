/*
 * Stand-in for the Firebase Realtime Database client: a query on a location (ordering by key or
 * by a child's value, equalTo/endAt filters, limitToLast) and the listeners attached to it.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final String path;
    private final String orderBy;
    private final boolean hasEqual;
    private final Object equal;
    private final boolean hasEnd;
    private final Object end;
    private final int limitLast;

    Query(String path, String orderBy, boolean hasEqual, Object equal, boolean hasEnd, Object end, int limitLast) {
        this.path = path;
        this.orderBy = orderBy;
        this.hasEqual = hasEqual;
        this.equal = equal;
        this.hasEnd = hasEnd;
        this.end = end;
        this.limitLast = limitLast;
    }

    public Query orderByChild(String childPath) {
        // A second ordering call simply replaces the earlier one here, whereas the real client
        // throws an IllegalArgumentException when orderBy calls are combined.
        return new Query(path, Store.join("", childPath), hasEqual, equal, hasEnd, end, limitLast);
    }

    public Query equalTo(boolean value) {
        return new Query(path, orderBy, true, value, hasEnd, end, limitLast);
    }

    public Query endAt(double value) {
        // Calling endAt after equalTo, or either one twice, just overwrites the earlier filter in
        // this stub; the real client throws an IllegalArgumentException in that case.
        return new Query(path, orderBy, hasEqual, equal, true, value, limitLast);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer");
        }
        return new Query(path, orderBy, hasEqual, equal, hasEnd, end, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Store.addValueListener(this, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Store.addValueListener(this, listener, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Store.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Store.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Store.removeListener(this, listener);
    }

    // ---------------------------------------------------------------- used by Store

    boolean isDefault() {
        return orderBy == null && !hasEqual && !hasEnd && limitLast == 0;
    }

    boolean sameParams(Query other) {
        return Objects.equals(orderBy, other.orderBy) && hasEqual == other.hasEqual && Objects.equals(equal, other.equal)
                && hasEnd == other.hasEnd && Objects.equals(end, other.end) && limitLast == other.limitLast;
    }

    /** The snapshot value of this query for the node at its location (a copy). */
    Object apply(Object node) {
        if (isDefault()) {
            return Store.copy(node);
        }
        Map<String, Object> children = children(node);
        return children.isEmpty() ? null : children;
    }

    /** The direct children that this query selects, in query order (copies). */
    Map<String, Object> children(Object node) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (!(node instanceof Map)) {
            return out;
        }
        List<Map.Entry<?, ?>> entries = new ArrayList<Map.Entry<?, ?>>(((Map<?, ?>) node).entrySet());
        if (orderBy != null) {
            Collections.sort(entries, new Comparator<Map.Entry<?, ?>>() {
                @Override
                public int compare(Map.Entry<?, ?> a, Map.Entry<?, ?> b) {
                    int byValue = Store.compareValues(orderValue(a), orderValue(b));
                    return byValue != 0 ? byValue : Store.KEY_ORDER.compare((String) a.getKey(), (String) b.getKey());
                }
            });
        }
        List<Map.Entry<?, ?>> kept = new ArrayList<>();
        for (Map.Entry<?, ?> entry : entries) {
            Object value = orderValue(entry);
            if (hasEqual && Store.compareValues(value, equal) != 0) {
                continue;
            }
            if (hasEnd && Store.compareValues(value, end) > 0) {
                continue;
            }
            kept.add(entry);
        }
        int from = limitLast > 0 ? Math.max(0, kept.size() - limitLast) : 0;
        for (Map.Entry<?, ?> entry : kept.subList(from, kept.size())) {
            out.put((String) entry.getKey(), Store.copy(entry.getValue()));
        }
        return out;
    }

    /** The value a child is ordered and filtered by: its orderBy child, or its key. */
    private Object orderValue(Map.Entry<?, ?> entry) {
        return orderBy != null ? Store.childOf(entry.getValue(), orderBy) : entry.getKey();
    }
}
