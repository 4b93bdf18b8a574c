/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase). Children are always
 * ordered by key (keys that are 32-bit integers first, by value, then the others as text), which
 * is what orderByKey asks for and what the database gives data with no priorities. Each listener
 * reads the file once when it is added, and its callbacks come later on the main looper, as the
 * real client's do; the data never changes afterwards, so only the first events are sent.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class Query {

    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer intA = asInt(a), intB = asInt(b);
            if (intA != null && intB != null) return intA.compareTo(intB);
            if (intA != null) return -1;
            if (intB != null) return 1;
            return a.compareTo(b);
        }
    };

    /**
     * Listeners added and not removed; a removed listener gets no pending callback.
     */
    private static final Set<Object> sListeners = Collections.synchronizedSet(new HashSet<>());

    final List<String> mPath;
    private final String mEndAt;
    private final int mLimit;

    Query(List<String> path, String endAt, int limit) {
        mPath = path;
        mEndAt = endAt;
        mLimit = limit;
    }

    public Query orderByKey() {
        return new Query(mPath, mEndAt, mLimit);
    }

    /**
     * Keeps the children whose key is at most this one.
     */
    public Query endAt(String key) {
        return new Query(mPath, key, mLimit);
    }

    /**
     * Keeps the last children, in order, up to this many.
     */
    public Query limitToLast(int limit) {
        return new Query(mPath, mEndAt, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        deliver(listener, false, listener::onDataChange, listener::onCancelled);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        deliver(listener, true, listener::onDataChange, listener::onCancelled);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        deliver(listener, true, snapshot -> {
            String previousKey = null;
            for (DataSnapshot child : snapshot.getChildren()) {
                listener.onChildAdded(child, previousKey);
                previousKey = child.getKey();
            }
        }, listener::onCancelled);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        sListeners.remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        sListeners.remove(listener);
    }

    /**
     * Reads now and posts the outcome; a kept listener gets it only while it is not removed.
     */
    private void deliver(Object listener, boolean kept, Consumer<DataSnapshot> onData,
                         Consumer<DatabaseError> onError) {
        if (kept) {
            sListeners.add(listener);
        }
        Runnable callback;
        try {
            DataSnapshot snapshot = read();
            callback = () -> onData.accept(snapshot);
        } catch (Exception e) {
            DatabaseError error = new DatabaseError(e.toString());
            callback = () -> onError.accept(error);
        }
        Runnable outcome = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!kept || sListeners.contains(listener)) {
                outcome.run();
            }
        });
    }

    /**
     * Reads the file and returns this query's snapshot: the node at the path, its children
     * filtered by endAt and limitToLast.
     */
    private DataSnapshot read() throws Exception {
        String file = System.getProperty("firebase.database", "stubs/database.json");
        String json = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
        Object node = new JSONTokener(json).nextValue();
        for (String segment : mPath) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(segment) : null;
        }
        DatabaseReference ref = new DatabaseReference(mPath);
        if (!(node instanceof JSONObject)) {
            return new DataSnapshot(ref, node);
        }
        JSONObject all = (JSONObject) node;
        List<String> keys = sortedKeys(all);
        if (mEndAt != null) {
            keys.removeIf(key -> KEY_ORDER.compare(key, mEndAt) > 0);
        }
        JSONObject kept = new JSONObject();
        for (String key : keys.subList(Math.max(0, keys.size() - mLimit), keys.size())) {
            kept.put(key, all.get(key));
        }
        return new DataSnapshot(ref, kept);
    }

    /**
     * The node's keys in key order.
     */
    static List<String> sortedKeys(JSONObject node) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = node.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        keys.sort(KEY_ORDER);
        return keys;
    }

        private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
