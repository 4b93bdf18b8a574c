/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a path in the tree.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, null, Integer.MAX_VALUE);
    }

    public DatabaseReference child(String pathString) {
        List<String> path = new ArrayList<>(mPath);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                path.add(segment);
            }
        }
        return new DatabaseReference(path);
    }

    /**
     * The last segment of the path; null for the root.
     */
    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", mPath);
    }
}
