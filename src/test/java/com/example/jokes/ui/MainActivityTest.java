/*
 * Checks the pager's page set and how pages load. The tests confirm that pages keep what they
 * loaded across view rebuilds, and that a page made visible before it is added still loads once
 * its view exists. Small item counts show that each page read its own node exactly once.
 */
package com.example.jokes.ui;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.jokes.AppTestBase;
import com.example.jokes.R;
import com.example.jokes.ui.fragments.AppsFragment;
import com.example.jokes.ui.fragments.ImagesFragment;
import com.example.jokes.ui.fragments.JokesFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    /**
     * Two statuses, one image and one app: a count of 2, 1 and 1 shows each page read its own node
     * once and never appended a second read.
     */
    private static final String ONE_OF_EACH = "{\"hindiStatus\": {"
            + "\"love\": {\"k01\": {\"joke_text\": \"a\"}, \"k02\": {\"joke_text\": \"b\"}},"
            + " \"sad\": {\"k01\": {\"image_url\": \"file://img/01.png\"}}},"
            + " \"englishDps\": {\"app_list\": {\"a1\": {\"app_name\": \"Notes\"}}}}";

    private static RecyclerView list(Fragment page, int id) {
        return (RecyclerView) page.getView().findViewById(id);
    }

    @Test
    public void opensWithFourTabsTitledFromTabNamesAndOnePagePerNode() throws Exception {
        // An empty database still yields all four pages, since titles and page types come from the
        // build config and not from data.
        writeDatabase("{}");
        start();
        // Stepping to the last page creates every fragment on the way, so all four can be looked
        // up.
        showPage(3);

        String[] titles = {"Love", "Sad", "Shayari", "Cool Apps"};
        Class<?>[] pages = {JokesFragment.class, ImagesFragment.class, ImagesFragment.class, AppsFragment.class};
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 0; page < 4; page++) {
            assertEquals(titles[page], pager.getAdapter().getPageTitle(page));
            // Types follow the node names: love is text, sad and shayari fall through to images,
            // and app_list is apps.
            assertTrue(pages[page].isInstance(fragment(page)));
        }
    }

    @Test
    public void aPageWhoseViewIsRebuiltShowsWhatItHadLoadedOnce() throws Exception {
        writeDatabase(ONE_OF_EACH);
        start();
        showPage(3);
        // Going to page 3 and back puts pages 0 and 1 beyond the pager's default of one page kept
        // on each side, so their views are destroyed and then rebuilt.
        showPage(0);

        // Two and not four: the rebuilt view reattached the kept adapter instead of appending a
        // second read.
        assertEquals(2, list(0, R.id.jokesRecyclerView).getAdapter().getItemCount());
        RecyclerView images = list(1, R.id.imagesRecyclerView);
        assertEquals(1, images.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, images.getVisibility());

        showPage(3);
        assertEquals(1, list(3, R.id.appsRecyclerView).getAdapter().getItemCount());
        // A hidden container means the apps page is showing its list and not its loading state.
        assertEquals(View.GONE, fragment(3).getView().findViewById(R.id.connectionContainer).getVisibility());
    }

    @Test
    public void aPageMadeVisibleBeforeItIsAddedLoadsOnceItsViewIsCreated() throws Exception {
        writeDatabase(ONE_OF_EACH);
        start();
        // Made directly, outside the pager, to copy the pager's order of making a page visible
        // before attaching it.
        Fragment[] pages = {ImagesFragment.newInstance("sad"), AppsFragment.newInstance("app_list")};
        for (Fragment page : pages) {
            // As the pager does with its first page
            page.setUserVisibleHint(true);
            // commitNow creates the view at once, after the visibility change, so the load has to
            // start from view creation.
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        }
        settle();

        assertEquals(1, list(pages[0], R.id.imagesRecyclerView).getAdapter().getItemCount());
        assertEquals(1, list(pages[1], R.id.appsRecyclerView).getAdapter().getItemCount());
    }
}
