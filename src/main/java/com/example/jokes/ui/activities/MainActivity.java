/*
 * Builds the only screen, a tabbed pager whose pages follow BuildConfig.node_names in order. The
 * fragment type for each page is chosen from the node name alone, and the node name is then passed
 * on to that fragment.
 */
package com.example.jokes.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.example.jokes.BuildConfig;
import com.example.jokes.R;
import com.example.jokes.ui.fragments.AppsFragment;
import com.example.jokes.ui.fragments.ImagesFragment;
import com.example.jokes.ui.fragments.JokesFragment;

/**
 * One tab per database node, titled from BuildConfig.tab_names.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.viewPager);
        // FragmentPagerAdapter keeps each fragment it makes in the fragment manager under a tag
        // built from the pager id and the position; getItem runs only when no fragment holds that
        // tag.
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
    }

    /**
     * The first page must be the text page: the pager makes it visible before it is attached, and
     * only the text page does not load on becoming visible.
     */
    private static class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // tab_names needs at least as many entries as node_names, in the same order, because
            // getCount reads only node_names.
            String nodeName = BuildConfig.node_names[position];
            // Only the two exact names get their own page types; any other name, such as sad or
            // shayari, falls through to ImagesFragment.
            switch (nodeName) {
                case "app_list":
                    return AppsFragment.newInstance(nodeName);
                case "love":
                    return JokesFragment.newInstance(nodeName);
                default:
                    return ImagesFragment.newInstance(nodeName);
            }
        }

        @Override
        public int getCount() {
            return BuildConfig.node_names.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return BuildConfig.tab_names[position];
        }
    }
}
