/*
 * Plain holder for one image row: its URL field from the database and the child key it was read
 * under, which the reader sets separately.
 */
package com.example.jokes.models;

/**
 * Row model for ImagesAdapter, which shows only image_url.
 */
public class Image {
    private String image_url;
    private String nodeKey;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String imageUrl) {
        this.image_url = imageUrl;
    }

    public String getNodeKey() {
        return nodeKey;
    }

    public void setNodeKey(String nodeKey) {
        this.nodeKey = nodeKey;
    }
}
