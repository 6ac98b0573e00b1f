/*
 * Stand-in for Firebase Realtime Database (not served by the registry; its service can't be reached).
 * It keeps the tree in memory and fires the listeners that the app registers on a path.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    final Map<String, Object> values = new HashMap<>();
    final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    void set(String path, Object value) {
        if (value == null) values.remove(path); else values.put(path, value);
        for (Map.Entry<String, List<ValueEventListener>> entry : new HashMap<>(listeners).entrySet()) {
            if (path.equals(entry.getKey()) || path.startsWith(entry.getKey() + "/")) {
                for (ValueEventListener listener : new ArrayList<>(entry.getValue())) {
                    listener.onDataChange(snapshot(entry.getKey()));
                }
            }
        }
    }

    DataSnapshot snapshot(String path) {
        Object value = values.get(path);
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : values.keySet()) {
            // Every deeper path counts as a child here, unlike Firebase, which gives only direct
            // children.
            if (key.startsWith(path + "/")) {
                children.add(new DataSnapshot(values.get(key), null));
            }
        }
        return new DataSnapshot(value, children);
    }
}
