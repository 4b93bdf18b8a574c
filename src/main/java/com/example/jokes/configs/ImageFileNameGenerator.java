package com.example.jokes.configs;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class ImageFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        // The extension of the last path segment, without a query; none if it has no dot. A hash
        // of 42 with ".png" yields "42.png".
        String fileName = imageUri.replaceFirst("[?#].*", "");
        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
        return imageUri.hashCode() + extension;
    }
}
