/*
 * Feeds a RecyclerView from a list of Joke objects, showing each text in a row and adding a
 * progress footer while more jokes may follow. A first list shorter than 20 turns paging off at
 * once. Otherwise binding any row within ten of the end calls loadMoreJokes with the current row
 * count. The listener sits in a static field, so every JokesAdapter and JokeViewHolder reports to
 * whichever listener the latest constructor stored. Taps and long presses pass the row's last
 * bound position.
 */
package com.example.jokes.ui.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.example.jokes.R;
import com.example.jokes.models.Joke;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import java.util.List;

/**
 * This is Adapter class for feature Jokes recycler view
 */
public class JokesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Static, so constructing another JokesAdapter replaces the listener for holders of earlier
     * adapters as well.
     */
    private static JokesListener sJokesListener;
    private boolean mMoreJokes = true;

    private List<Joke> mJokes;

    public JokesAdapter(JokesListener statusClickListener, List<Joke> jokes){
        sJokesListener = statusClickListener;
        this.mJokes = jokes;

        // Example: a first batch of 15 jokes gets no footer and never asks for more, while 20 or
        // more keeps paging on.
        if(this.mJokes.size() < 20) {
            mMoreJokes = false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case VIEW_TYPES.Normal:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_joke, viewGroup, false);
                viewHolder = new JokeViewHolder(view);
                break;

            case VIEW_TYPES.Footer:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_progress, viewGroup, false);
                viewHolder = new ProgressViewHolder(view);
                break;
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if(viewHolder instanceof JokeViewHolder){
            JokeViewHolder jokeViewHolder = (JokeViewHolder)viewHolder;
            jokeViewHolder.jokeTextView.setText(mJokes.get(position).getJoke_text());
            // Clears any long-press highlight left on a recycled row.
            jokeViewHolder.linearLayout.setBackgroundColor(Color.TRANSPARENT);
            jokeViewHolder.position = position;

        }

        // Ask for the next page when the list nears its end
        if(mMoreJokes) {
            // Example: 40 jokes with more to come gives 41 rows, so positions 31 to 40 each call
            // loadMoreJokes(41). The count passed includes the footer, so it is one more than the
            // jokes held.
            int threshold = 10;
            int rowCount = getItemCount();
            if(position >=  rowCount - threshold){
                sJokesListener.loadMoreJokes(getItemCount());
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Position mJokes.size() is the footer; every lower position is a joke.
        return position < mJokes.size() ? VIEW_TYPES.Normal : VIEW_TYPES.Footer;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the progress footer while paging is on.
        return mMoreJokes ? mJokes.size()+1 : mJokes.size();
    }

    private class VIEW_TYPES
    {
        public  static  final int Normal = 1;
        public  static  final int Footer = 2;
    }


    public static class JokeViewHolder extends
            RecyclerView.ViewHolder implements
            RippleView.OnRippleCompleteListener,
            View.OnClickListener,
            View.OnLongClickListener {


        public LinearLayout linearLayout;
        public TextView jokeTextView;
        /**
         * Set on each bind and passed to the listener on tap or long press.
         */
        public int position;

        public JokeViewHolder(View view) {
            super(view);

            jokeTextView = view.findViewById(R.id.jokeTextView);
            linearLayout = view.findViewById(R.id.linearLayout);

            linearLayout.setOnClickListener(this);
            linearLayout.setOnLongClickListener(this);


        }

        @Override
        public void onComplete(RippleView rippleView) {
            // Reports the holder's current layout position from getPosition, not the stored
            // position field.
            sJokesListener.onJokeClicked(rippleView, getPosition());
        }

        @Override
        public void onClick(View v) {
            if (sJokesListener != null) {
                sJokesListener.onJokeClicked(v, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {

            // Highlights the row, and it stays tinted until the row is bound again.
            if (sJokesListener != null) {
                linearLayout.setBackgroundColor(Color.parseColor("#40108e7f"));
                sJokesListener.onJokeLongClicked(v, position);
            }
            // True only with a listener present, which consumes the long press so no click
            // follows.
            return sJokesListener != null;
        }
    }


    public static class ProgressViewHolder extends
            RecyclerView.ViewHolder {

        private CircleProgressBar circleProgressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            circleProgressBar = itemView.findViewById(R.id.circleProgressBar);
        }
    }


    /**
     * loadMoreJokes gets getItemCount() at the moment of the request, footer row included.
     */
    public interface JokesListener {
        void loadMoreJokes(int totalItemsCount);
        void onJokeClicked(View view, int position);
        void onJokeLongClicked(View view, int position);
    }

    /**
     * Only flips the flag; the footer leaves getItemCount from its next call, and no notification
     * is sent here.
     */
    public void onNoMoreJokes() {
        mMoreJokes = false;
    }

}
