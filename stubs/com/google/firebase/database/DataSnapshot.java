/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a node read from
 * the JSON tree.
 */
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DataSnapshot {

    private final DatabaseReference mRef;
    /**
     * A JSONObject for a node with children, else the plain value, or null when missing.
     */
    private final Object mValue;

    DataSnapshot(DatabaseReference ref, Object value) {
        mRef = ref;
        mValue = value == JSONObject.NULL ? null : value;
    }

    public String getKey() {
        return mRef.getKey();
    }

    public DatabaseReference getRef() {
        return mRef;
    }

    /**
     * The children in key order.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof JSONObject) {
            JSONObject node = (JSONObject) mValue;
            for (String key : Query.sortedKeys(node)) {
                children.add(new DataSnapshot(mRef.child(key), node.opt(key)));
            }
        }
        return children;
    }

    /**
     * A new instance of the class whose fields (of it and its superclasses) take the children
     * of the same name; other children are skipped. Null for a missing node.
     */
    public <T> T getValue(Class<T> valueType) {
        if (mValue == null) {
            return null;
        }
        if (!(mValue instanceof JSONObject)) {
            return valueType.cast(mValue);
        }
        JSONObject node = (JSONObject) mValue;
        try {
            T value = valueType.getDeclaredConstructor().newInstance();
            for (Class<?> c = valueType; c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Object child = node.opt(field.getName());
                    if (child != null && child != JSONObject.NULL) {
                        field.setAccessible(true);
                        field.set(value, field.getType() == String.class ? String.valueOf(child) : child);
                    }
                }
            }
            return value;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new DatabaseException("Can't convert " + mRef + " to " + valueType.getName(), e);
        }
    }
}
