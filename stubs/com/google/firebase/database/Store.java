/*
 * Stand-in for the Firebase Realtime Database client, internal part: the in-process data tree
 * (one per process, starting empty), the registered listeners, the denied paths, and the
 * delivery of callbacks on the main looper. Not part of the real client's API.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Store {

    /** Children are ordered by key: keys that are 32-bit integers first, numerically, then strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static final Object LOCK = new Object();
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static final List<String> denied = new ArrayList<>();

    private Store() {
    }

    /** One listener attached to one query. */
    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        volatile boolean active = true;
        Object last;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }

    // ---------------------------------------------------------------- paths and values

    private static Integer asInt(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static String lastKey(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Appends a relative path ("a/b", leading or doubled slashes allowed) to a base path. */
    static String join(String base, String relative) {
        if (relative == null) {
            throw new NullPointerException("path is null");
        }
        StringBuilder out = new StringBuilder(base);
        for (String segment : relative.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            checkKey(segment, relative);
            if (out.length() > 0) {
                out.append('/');
            }
            out.append(segment);
        }
        return out.toString();
    }

    private static void checkKey(String key, String whole) {
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c == '/' || c < 32 || c == 127) {
                throw new DatabaseException("Invalid Firebase Database path or key: " + whole);
            }
        }
    }

    /** Converts a written value to its stored form; null and empty maps become null (no node). */
    @SuppressWarnings("unchecked")
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = String.valueOf(entry.getKey());
                checkKey(key, key);
                Object child = toStored(entry.getValue());
                if (child != null) {
                    map.put(key, child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        // Lists and plain Java objects, which the real client serializes, are rejected here with a
        // DatabaseException.
        throw new DatabaseException("Unsupported value type for this stand-in: " + value.getClass().getName());
    }

    /** Deep copy with maps as LinkedHashMap in their current order, for snapshots. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            out.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return out;
    }

    /** The node at a relative path below a value, or null. */
    static Object childOf(Object node, String path) {
        for (String segment : segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    /** Database ordering of values: null, false, true, numbers, strings, then objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return ra < rb ? -1 : 1;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Long && b instanceof Long) {
            return ((Long) a).compareTo((Long) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        if (value instanceof String) {
            return 3;
        }
        return 4;
    }

    @SuppressWarnings("unchecked")
    private static Object setIn(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) {
            return value;
        }
        if (!(node instanceof Map) && value == null) {
            return node;
        }
        TreeMap<String, Object> map = node instanceof Map ? (TreeMap<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
        Object child = setIn(map.get(segments[index]), segments, index + 1, value);
        if (child == null) {
            map.remove(segments[index]);
        } else {
            map.put(segments[index], child);
        }
        return map.isEmpty() ? null : map;
    }

    // ---------------------------------------------------------------- access rules

    private static boolean overlaps(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    /** A path is refused when it is at, below or above a denied path. Call under LOCK. */
    private static boolean isDenied(String path) {
        for (String prefix : denied) {
            if (overlaps(path, prefix)) {
                return true;
            }
        }
        return false;
    }

    static void deny(String path) {
        String normalized = join("", path);
        synchronized (LOCK) {
            denied.add(normalized);
            // The server revokes listeners that the new rules no longer allow.
            for (Registration r : new ArrayList<>(registrations)) {
                if (overlaps(r.query.path, normalized)) {
                    registrations.remove(r);
                    r.active = false;
                    postCancelled(r.valueListener, r.childListener);
                }
            }
        }
    }

    static void reset() {
        synchronized (LOCK) {
            root = null;
            for (Registration r : registrations) {
                r.active = false;
            }
            registrations.clear();
            denied.clear();
        }
    }

    // ---------------------------------------------------------------- reads and listeners

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void postCancelled(final ValueEventListener valueListener, final ChildEventListener childListener) {
        final DatabaseError error = DatabaseError.fromCode(DatabaseError.PERMISSION_DENIED);
        post(new Runnable() {
            @Override
            public void run() {
                if (valueListener != null) {
                    valueListener.onCancelled(error);
                } else {
                    childListener.onCancelled(error);
                }
            }
        });
    }

    static void addValueListener(Query query, final ValueEventListener listener, boolean once) {
        synchronized (LOCK) {
            if (isDenied(query.path)) {
                postCancelled(listener, null);
                return;
            }
            final Registration r = new Registration(query, listener, null);
            r.last = query.apply(childOf(root, query.path));
            if (!once) {
                registrations.add(r);
            }
            postValue(r, r.last);
        }
    }

    static void addChildListener(Query query, ChildEventListener listener) {
        synchronized (LOCK) {
            if (isDenied(query.path)) {
                postCancelled(null, listener);
                return;
            }
            Registration r = new Registration(query, null, listener);
            r.last = new LinkedHashMap<String, Object>();
            registrations.add(r);
            postChildEvents(r, query.children(childOf(root, query.path)));
        }
    }

    /** Removes the listener from this query, or from every query at the path for a plain reference. */
    static void removeListener(Query query, Object listener) {
        synchronized (LOCK) {
            for (Registration r : new ArrayList<>(registrations)) {
                boolean same = r.valueListener == listener || r.childListener == listener;
                if (same && r.query.path.equals(query.path) && (query.isDefault() || query.sameParams(r.query))) {
                    registrations.remove(r);
                    r.active = false;
                }
            }
        }
    }

    private static void postValue(final Registration r, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(lastKey(r.query.path), value);
        post(new Runnable() {
            @Override
            public void run() {
                if (r.active) {
                    r.valueListener.onDataChange(snapshot);
                }
            }
        });
    }

    /** Compares the new children with those last delivered and posts added/changed/removed. */
    @SuppressWarnings("unchecked")
    private static void postChildEvents(final Registration r, final Map<String, Object> now) {
        final Map<String, Object> before = (Map<String, Object>) r.last;
        r.last = now;
        post(new Runnable() {
            @Override
            public void run() {
                // Only added, changed and removed events are produced; when a child's position in
                // query order changes, no onChildMoved is posted, unlike the real client.
                for (Map.Entry<String, Object> entry : before.entrySet()) {
                    if (r.active && !now.containsKey(entry.getKey())) {
                        r.childListener.onChildRemoved(new DataSnapshot(entry.getKey(), entry.getValue()));
                    }
                }
                String previous = null;
                for (Map.Entry<String, Object> entry : now.entrySet()) {
                    String key = entry.getKey();
                    DataSnapshot snapshot = new DataSnapshot(key, entry.getValue());
                    if (r.active && !before.containsKey(key)) {
                        r.childListener.onChildAdded(snapshot, previous);
                    } else if (r.active && !Objects.equals(before.get(key), entry.getValue())) {
                        r.childListener.onChildChanged(snapshot, previous);
                    }
                    previous = key;
                }
            }
        });
    }

    // ---------------------------------------------------------------- writes

    /**
     * Applies a multi-path update below basePath: each key is a relative path, a null value
     * deletes that node and any other value replaces it. All or nothing: returns the error and
     * applies nothing when a path is denied.
     */
    static DatabaseError update(String basePath, Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(join(basePath, entry.getKey()), toStored(entry.getValue()));
        }
        synchronized (LOCK) {
            for (String path : writes.keySet()) {
                // A denied write is refused before anything is applied, so listeners never see it;
                // the real client raises local events for the write first and reverts them when
                // the server refuses it.
                if (isDenied(path)) {
                    return DatabaseError.fromCode(DatabaseError.PERMISSION_DENIED);
                }
            }
            for (Map.Entry<String, Object> entry : writes.entrySet()) {
                root = setIn(root, segments(entry.getKey()), 0, entry.getValue());
            }
            for (Registration r : registrations) {
                Object node = childOf(root, r.query.path);
                if (r.valueListener != null) {
                    Object value = r.query.apply(node);
                    if (!Objects.equals(value, r.last)) {
                        r.last = value;
                        postValue(r, value);
                    }
                } else {
                    Map<String, Object> children = r.query.children(node);
                    if (!children.equals(r.last)) {
                        postChildEvents(r, children);
                    }
                }
            }
            return null;
        }
    }
}
