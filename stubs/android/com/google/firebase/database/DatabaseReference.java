/* Stand-in for Firebase Realtime Database: a path in the in-memory tree (see FirebaseDatabase). */
package com.google.firebase.database;

import java.util.ArrayList;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    public void setValue(Object value) {
        database.set(path, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        if (!database.listeners.containsKey(path)) database.listeners.put(path, new ArrayList<ValueEventListener>());
        database.listeners.get(path).add(listener);
        // Fires inside this call; Firebase calls back later, on the main thread.
        listener.onDataChange(database.snapshot(path));
        return listener;
    }

    /** The tree is in memory: always in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(database.snapshot(path));
    }
}
