package com.example.jokes.configs;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class ImageFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        // Needs a dot in the URI, else lastIndexOf gives -1 and substring throws; a hash of 42
        // with ".png" yields "42.png".
        String extension = imageUri.substring(imageUri.lastIndexOf("."));
        return String.valueOf(imageUri.hashCode() + extension);
    }
}
