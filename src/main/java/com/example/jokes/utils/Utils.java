package com.example.jokes.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Utils {

    /**
     * Opens the app's store page in whatever handles the URL.
     */
    public static void openMarketUrl(Context context, String marketUrl) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
    }
}
