package com.example.jokes.ui;

import com.example.jokes.AppTestBase;
import com.example.jokes.ui.fragments.AppsFragment;
import com.example.jokes.ui.fragments.ImagesFragment;
import com.example.jokes.ui.fragments.JokesFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void opensWithFourTabsTitledFromTabNamesAndOnePagePerNode() throws Exception {
        writeDatabase("{}");
        start();
        showPage(3);

        String[] titles = {"Love", "Sad", "Shayari", "Cool Apps"};
        Class<?>[] pages = {JokesFragment.class, ImagesFragment.class, ImagesFragment.class, AppsFragment.class};
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 0; page < 4; page++) {
            assertEquals(titles[page], pager.getAdapter().getPageTitle(page));
            assertTrue(pages[page].isInstance(fragment(page)));
        }
    }
}
