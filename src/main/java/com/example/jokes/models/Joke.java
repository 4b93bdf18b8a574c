/*
 * Plain holder for one joke's text plus a nodeKey string kept beside it; both start null and carry
 * no logic.
 */
package com.example.jokes.models;

public class Joke {
    private String joke_text;
    private String nodeKey;

    public String getJoke_text() {
        return joke_text;
    }

    public void setJoke_text(String text) {
        this.joke_text = text;
    }

    public String getNodeKey() {
        return nodeKey;
    }

    public void setNodeKey(String nodeKey) {
        this.nodeKey = nodeKey;
    }
}
