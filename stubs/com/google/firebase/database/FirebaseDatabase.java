/*
 * Stand-in for the Firebase Realtime Database client and server, which are not served: the tree
 * is read from the JSON file named by the system property "firebase.database" (default
 * stubs/database.json), afresh for each listener. See Query for what it answers.
 */
package com.google.firebase.database;

import java.util.Collections;

public class FirebaseDatabase {

    private static final FirebaseDatabase sInstance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
