/*
 * Walks the running app tab by tab and reports what it finds instead of asserting. For each pager
 * position it selects the page and lets other threads and the main looper run for about a second.
 * It then prints the visible text and images of that page's view tree and writes a PNG of the
 * whole window. Native graphics mode makes drawing produce real pixels.
 */
package com.example.jokes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jokes.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, on stubs/database.json (or the file that
 * -Dfirebase.database names), steps through the tabs one page at a time and prints what each
 * shows, with a screenshot per tab under target/. Run it with the README's Start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            // Sleeping gives work on other threads time to finish, while idleFor runs what has
            // been posted to the main looper; 20 rounds of 50 ms give about one second of each.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            String tab = String.valueOf(pager.getAdapter().getPageTitle(page));
            System.out.println("== Tab " + tab);
            // Looked up by FragmentPagerAdapter's tag; the page just made current has been created
            // by then.
            print(activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).getView());

            View screen = activity.getWindow().getDecorView();
            // Sized to the whole window, so the tab strip and the page end up in one image.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            // Spaces become underscores, so the tab "Cool Apps" writes target/start-Cool_Apps.png;
            // the target folder must already exist.
            try (FileOutputStream out = new FileOutputStream("target/start-" + tab.replace(' ', '_') + ".png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all of its children, so only what a
        // user could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too; they print their text and are not descended into.
        if (view instanceof TextView) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println("  image shown");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
