/* Stand-in for Firebase Realtime Database: the value at a path and the values below it. */
package com.google.firebase.database;

import java.util.Collections;
import java.util.List;

public class DataSnapshot {
    private final Object value;
    private final List<DataSnapshot> children;

    DataSnapshot(Object value, List<DataSnapshot> children) {
        this.value = value;
        this.children = children == null ? Collections.<DataSnapshot>emptyList() : children;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        // A value of another type gives null here; Firebase converts it or throws.
        return valueType.isInstance(value) ? (T) value : null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        return (T) value;
    }

    public Iterable<DataSnapshot> getChildren() {
        return children;
    }
}
