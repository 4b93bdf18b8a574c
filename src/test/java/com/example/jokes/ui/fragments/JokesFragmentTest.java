/*
 * Checks the jokes list against a database seeded with numbered statuses: newest first in pages of
 * twenty with a footer row while more may follow, no footer when the first batch is under twenty,
 * and that a tap shares a status while a long press copies it instead.
 */
package com.example.jokes.ui.fragments;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.example.jokes.AppTestBase;
import com.example.jokes.R;
import com.example.jokes.ui.adapters.JokesAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class JokesFragmentTest extends AppTestBase {

    /**
     * Scrolls first and settles so the row at that position is laid out, since
     * findViewHolderForAdapterPosition gives null for rows that are not bound.
     */
    private String textAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        return ((JokesAdapter.JokeViewHolder) list.findViewHolderForAdapterPosition(position)).jokeTextView.getText().toString();
    }

    @Test
    public void showsNewestFirstTwentyAPageUntilNoneAreLeft() throws Exception {
        writeDatabase(appNode("love", "joke_text", "status %02d", 45));
        start();
        RecyclerView list = list(0, R.id.jokesRecyclerView);

        // 20 and the footer that asks for more
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals("status 45", textAt(list, 0));

        // Each scroll to the end asks for one more page: 20 + 20 + 5 = 45 rows, and the footer is
        // gone because the last batch held fewer than twenty.
        scrollToEnd(list);
        scrollToEnd(list);
        assertEquals(45, list.getAdapter().getItemCount());
        // Position p holds status 45 − p, so positions 19 and 20 straddle the first page boundary
        // with no gap or repeat.
        assertEquals("status 26", textAt(list, 19));
        assertEquals("status 25", textAt(list, 20));
        assertEquals("status 05", textAt(list, 40));
        assertEquals("status 01", textAt(list, 44));
    }

    @Test
    public void aFirstBatchUnderTwentyHasNoFooter() throws Exception {
        writeDatabase(appNode("love", "joke_text", "status %02d", 19));
        start();

        assertEquals(19, list(0, R.id.jokesRecyclerView).getAdapter().getItemCount());
    }

    @Test
    public void aTapSharesTheStatusAndALongPressOnlyCopiesIt() throws Exception {
        writeDatabase(appNode("love", "joke_text", "status %02d", 3));
        start();
        RecyclerView list = list(0, R.id.jokesRecyclerView);
        // With three statuses shown newest first, position 1 holds status 02.
        View row = ((JokesAdapter.JokeViewHolder) list.findViewHolderForAdapterPosition(1)).linearLayout;

        row.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("status 02", share.getStringExtra(Intent.EXTRA_TEXT));

        // Press and hold, then release: the release must not share too.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idles past the tap timeout plus the long-press timeout, with a margin, so the long press
        // fires before the up event arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        settle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("status 02", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(Color.parseColor("#40108e7f"), ((ColorDrawable) row.getBackground()).getColor());
        assertEquals("Status copied", ShadowToast.getTextOfLatestToast());
        // The chooser from the tap was already taken at the first check, so null here means the
        // long press started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
