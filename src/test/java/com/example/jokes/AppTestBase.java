/*
 * Shared base for the app's Robolectric tests. Each test writes a JSON database to a temporary
 * file and points the firebase.database property at it, then starts MainActivity. The pager is
 * moved one page at a time, with the paused main looper run after each step so that database
 * answers and view updates land. Fragments are found by the tag FragmentPagerAdapter gives them,
 * and lists by view id inside a page's view.
 */
package com.example.jokes;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.example.jokes.ui.activities.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, on a database file that the test writes, and drives the pager
 * one page at a time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Every file is made in a fresh folder that is removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected MainActivity activity;
    protected ViewPager pager;

    /**
     * Each test gets a new application, which initialises the image loader afresh.
     */
    @After
    public void destroyImageLoader() {
        ImageLoader.getInstance().destroy();
    }

    protected void writeDatabase(String json) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // A system property, so it stays set in the JVM until the next test writes its own file.
        System.setProperty("firebase.database", file.getPath());
    }

    /**
     * The tree {"hindiStatus": {"<nodeName>": {"k01": {"<field>": <valueFormat of 1>}, …}}}.
     */
    protected static String appNode(String nodeName, String field, String valueFormat, int count) {
        StringBuilder children = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            children.append(String.format("%s\"k%02d\": {\"%s\": \"%s\"}", i > 1 ? "," : "", i, field,
                    String.format(valueFormat, i)));
        }
        // Puts the node only under hindiStatus; a node kept elsewhere, such as app_list under
        // englishDps in these tests, needs hand-written JSON.
        return "{\"hindiStatus\": {\"" + nodeName + "\": {" + children + "}}}";
    }

    protected void start() {
        // setup runs create, start, resume and visible, so the pager has its adapter and its first
        // fragments.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = activity.findViewById(R.id.viewPager);
        settle();
    }

    /**
     * Runs the callbacks that are due within the next second.
     */
    protected void settle() {
        for (int i = 0; i < 10; i++) {
            // Moves the paused main looper's clock forward in 100 ms steps and runs each posted
            // task as it comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    protected void showPage(int page) {
        while (pager.getCurrentItem() != page) {
            // One step at a time with a settle between, so each page on the way becomes current in
            // turn, as it would when a user swipes.
            pager.setCurrentItem(pager.getCurrentItem() + (pager.getCurrentItem() < page ? 1 : -1));
            settle();
        }
    }

    protected Fragment fragment(int page) {
        // This is FragmentPagerAdapter's tag; the result is null for a page that was never created
        // or has been removed.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page);
    }

    protected RecyclerView list(int page, int id) {
        return (RecyclerView) fragment(page).getView().findViewById(id);
    }

    protected void scrollToEnd(RecyclerView recyclerView) {
        // Tests use this to reach the list's last row, which is what asks the page for its next
        // load.
        recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        settle();
    }
}
