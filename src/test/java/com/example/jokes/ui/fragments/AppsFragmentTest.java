/*
 * Checks the apps page. A two-app node is listed in full, with each field bound to the row.
 * Clicking any of a row's five views opens a VIEW intent for that row's market_url. The second row
 * is used, so the check would catch a click that opened another row's address.
 */
package com.example.jokes.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.jokes.AppTestBase;
import com.example.jokes.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AppsFragmentTest extends AppTestBase {

    @Test
    public void listsTheAppsAndEachOfARowsViewsOpensItsStorePage() throws Exception {
        writeDatabase("{\"englishDps\": {\"app_list\": {"
                + "\"a1\": {\"app_name\": \"Notes\", \"app_sub_title\": \"Keep notes\", \"cta_text\": \"Install\","
                + " \"app_image\": \"file://img/a1.png\", \"app_logo\": \"file://img/a1-logo.png\", \"market_url\": \"market://details?id=notes\"},"
                + "\"a2\": {\"app_name\": \"Quotes\", \"app_sub_title\": \"A quote a day\", \"cta_text\": \"Get\","
                + " \"app_image\": \"file://img/a2.png\", \"app_logo\": \"file://img/a2-logo.png\", \"market_url\": \"market://details?id=quotes\"}}}}");
        start();
        showPage(3);
        // Each row needs all six fields; the test gives different values per app so every bound
        // text can be told apart.
        RecyclerView list = list(3, R.id.appsRecyclerView);

        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 holds a2, so this list is in ascending key order.
        AppViewHolder row = (AppViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("Quotes", row.appNameTextView.getText().toString());
        assertEquals("A quote a day", row.appDescTextView.getText().toString());
        assertEquals("Get", row.appCTATextView.getText().toString());
        for (View view : new View[] {row.appImageView, row.appLogoImageView, row.appNameTextView,
                row.appDescTextView, row.appCTATextView}) {
            view.performClick();
            // getNextStartedActivity takes the intent out of the queue, so each click is checked
            // against its own intent.
            Intent market = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals(Uri.parse("market://details?id=quotes"), market.getData());
        }
    }
}
