/*
 * Initialises the one ImageLoader for the process before any activity runs, so every later image
 * request shares a memory and disk cache whose file names come from ImageFileNameGenerator.
 */
package com.example.jokes;

import android.app.Application;

import com.example.jokes.configs.ImageFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class JokesApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Images are kept on disk too, since saving one to the gallery reads the disk cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // These defaults apply to any display call that passes no options of its own.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCacheFileNameGenerator(new ImageFileNameGenerator())
                .defaultDisplayImageOptions(options)
                .build();

        // Must run before any ImageLoader use; the tests destroy the loader after each run so the
        // next application can init it again.
        ImageLoader.getInstance().init(config);
    }
}
