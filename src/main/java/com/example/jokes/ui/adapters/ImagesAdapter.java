/*
 * Feeds a RecyclerView from a list of Image objects, loading each URL into its row through the
 * shared ImageLoader, and appends one progress footer row while more pages may follow. Binding any
 * row near the end calls getMoreImages on the listener. The caller adds the next page to the same
 * list it passed in and calls onNoMoreImages when none are left, which removes the footer and
 * stops further requests. Taps and long presses on a row go to the listener with the position that
 * row was last bound to.
 */
package com.example.jokes.ui.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.andexert.library.RippleView;
import com.example.jokes.R;
import com.example.jokes.models.Image;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * This is Adapter class for feature images recycler view
 */
public class ImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String tag = ImagesAdapter.class.getSimpleName();

    private ImageListener mImageListener;

    /**
     * The list is kept by reference, so the caller's later additions show here once the adapter is
     * notified.
     */
    private List<Image> mImages;
    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * While true, getItemCount adds the footer row and binding near the end asks for more images.
     */
    private boolean mMoreImages = true;

    public ImagesAdapter(ImageListener imageListener, List<Image> images){
        this.mImageListener = imageListener;
        this.mImages = images;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Stays null for any view type other than the two declared below.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case VIEW_TYPES.Normal:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_image, viewGroup, false);
                viewHolder = new ImageViewHolder(view, mImageListener);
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

        if(viewHolder instanceof ImageViewHolder){
            ImageViewHolder imageViewHolder = (ImageViewHolder)viewHolder;
            // Footer rows skip this block; their position equals mImages.size(), one past the last
            // image.
            String imageUrl = mImages.get(position).getImage_url();
            // Clearing first keeps a recycled row from showing its previous image until the new
            // load finishes.
            imageViewHolder.imageView.setImageDrawable(null);
            // Removes any long-press highlight that the recycled row still carries.
            imageViewHolder.linearLayout.setBackgroundColor(Color.TRANSPARENT);
            // Stored so the click handlers report the row this holder currently shows.
            imageViewHolder.position = position;

            mImageLoader.displayImage(imageUrl, imageViewHolder.imageView);

        }

        // Ask for the next page when the list nears its end
        if(mMoreImages) {
            // Example: 30 images with more to come gives 31 rows, so binding positions 26 to 30,
            // footer included, each call getMoreImages. The listener can therefore get several
            // calls for one page.
            int threshold = 5;
            int rowNum = getItemCount();
            if(position >=  rowNum - threshold){
                mImageListener.getMoreImages();
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // With 30 images, positions 0 to 29 are images and position 30 is the footer.
        return position < mImages.size() ? VIEW_TYPES.Normal : VIEW_TYPES.Footer;
    }

    @Override
    public int getItemCount() {
        // The extra row is the progress footer, present only while more images may come.
        return mMoreImages ? mImages.size()+1 : mImages.size();
    }

    private class VIEW_TYPES
    {
        public  static  final int Normal = 1;
        public  static  final int Footer = 2;
    }


    public static class ImageViewHolder extends
            RecyclerView.ViewHolder implements
            RippleView.OnRippleCompleteListener,
            View.OnClickListener,
            View.OnLongClickListener {

        /**
         * Set from the adapter's listener at creation; when it is null, taps do nothing and long
         * presses go unconsumed.
         */
        public ImageListener mImageListener;

        public ImageView imageView;
        public LinearLayout linearLayout;
        public int position;
        public RippleView rippleView;

        public ImageViewHolder(View view, ImageListener imageListener) {

            super(view);
            this.mImageListener = imageListener;

            imageView = view.findViewById(R.id.imageView);
            linearLayout = view.findViewById(R.id.linearLayout);

            linearLayout.setOnClickListener(this);
            linearLayout.setOnLongClickListener(this);

        }

        /**
         * The ripple callback does nothing; clicks arrive through the LinearLayout's listeners
         * instead.
         */
        @Override
        public void onComplete(RippleView rippleView) {
        }

        @Override
        public void onClick(View v) {
            if(mImageListener!=null) {
                mImageListener.onImageClicked(v, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {

            // Returning true consumes the long press, so no ordinary click follows it.
            boolean handled = false;

            if(mImageListener!=null) {
                // Highlight stays until the row is bound again, which resets it to transparent.
                linearLayout.setBackgroundColor(Color.parseColor("#40108e7f"));
                mImageListener.onImageLongClicked(v, position);
                handled = true;
            }

            return handled;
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
     * Implemented by the screen that owns the list; getMoreImages is its cue to fetch and append
     * the next page.
     */
    public interface ImageListener {
        void onImageClicked(View view, int position);
        void onImageLongClicked(View view, int position);
        void getMoreImages();
    }

    /**
     * Only flips the flag: getItemCount drops the footer from its next call on, and no change
     * notification is sent here.
     */
    public void onNoMoreImages() {
        mMoreImages = false;
    }

}
