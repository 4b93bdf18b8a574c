/*
 * Shows one AppInfo record in a list row: name, subtitle and call-to-action text, plus a banner
 * image and a logo loaded through the shared ImageLoader. bindToAppInfo stores the record, so a
 * tap acts on whatever record the row shows now. Tapping any of the five views opens that record's
 * market URL through Utils.openMarketUrl, using the row's context.
 */
package com.example.jokes.ui.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jokes.R;
import com.example.jokes.models.AppInfo;
import com.example.jokes.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public  class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView appNameTextView;
    public TextView appDescTextView;
    public TextView appCTATextView;
    public ImageView appImageView;
    public ImageView appLogoImageView;
    public int position;
    private AppInfo mAppInfo;
    private Context mContext;
    /**
     * Takes only the row view, the form in which FirebaseRecyclerAdapter builds holders from the
     * class it is given.
     */
    public AppViewHolder(View itemView) {
        super(itemView);

        appNameTextView = itemView.findViewById(R.id.appNameTextView);
        appDescTextView = itemView.findViewById(R.id.appDescTextView);
        appImageView = itemView.findViewById(R.id.appImageImageView);
        appLogoImageView = itemView.findViewById(R.id.appIconImageView);
        appCTATextView = itemView.findViewById(R.id.appCTAButton);
    }


    public void bindToAppInfo(AppInfo appInfo, int position) {

        appNameTextView.setText(appInfo.getApp_name());
        appDescTextView.setText(appInfo.getApp_sub_title());
        // String.valueOf turns a missing cta_text into the text "null", not an empty button label.
        appCTATextView.setText(String.valueOf(appInfo.getCta_text()));

        this.position = position;
        this.mAppInfo = appInfo;

        ImageLoader imageLoader = ImageLoader.getInstance();

        // Cleared before loading so a recycled row never shows the previous app's images while the
        // new ones load.
        appImageView.setImageDrawable(null);
        appLogoImageView.setImageDrawable(null);

        imageLoader.displayImage(appInfo.getApp_image(), appImageView);
        imageLoader.displayImage(appInfo.getApp_logo()  , appLogoImageView);

        // Set again on every bind; the same holder is the listener each time, so repeats change
        // nothing.
        appImageView.setOnClickListener(this);
        appDescTextView.setOnClickListener(this);
        appLogoImageView.setOnClickListener(this);
        appNameTextView.setOnClickListener(this);
        appCTATextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All five views lead to the same market link; a view id outside these cases does nothing.
        switch (v.getId()) {
            case R.id.appImageImageView: Utils.openMarketUrl(appImageView.getContext(), mAppInfo.getMarket_url()); break;
            case R.id.appIconImageView: Utils.openMarketUrl(appImageView.getContext(), mAppInfo.getMarket_url()); break;
            case R.id.appNameTextView: Utils.openMarketUrl(appImageView.getContext(), mAppInfo.getMarket_url()); break;
            case R.id.appDescTextView: Utils.openMarketUrl(appImageView.getContext(), mAppInfo.getMarket_url()); break;
            case R.id.appCTAButton: Utils.openMarketUrl(appImageView.getContext(), mAppInfo.getMarket_url()); break;
        }
    }
}
