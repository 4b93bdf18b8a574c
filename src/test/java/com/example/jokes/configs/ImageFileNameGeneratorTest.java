package com.example.jokes.configs;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ImageFileNameGeneratorTest {

    @Test
    public void namesTheFileByTheUriHashAndKeepsItsExtension() {
        String uri = "https://example.com/dp/sad.v2.png";
        assertEquals(uri.hashCode() + ".png", new ImageFileNameGenerator().generate(uri));
    }
}
