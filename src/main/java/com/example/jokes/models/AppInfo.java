/*
 * Holds one promoted app's record as read from Firebase Realtime Database: its name, subtitle,
 * image and logo URLs, call-to-action text and store link. Each snake_case field name matches the
 * record key that fills it, through either the public field or its getter and setter pair.
 */
package com.example.jokes.models;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Keys in a database record that match no field here are skipped rather than failing the mapping.
 */
@IgnoreExtraProperties
public class AppInfo {

    public String app_name;
    public String app_image;
    public String app_sub_title;
    public String app_logo;
    public String cta_text;
    public String market_url;

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_image() {
        return app_image;
    }

    public void setApp_image(String app_image) {
        this.app_image = app_image;
    }

    public String getApp_sub_title() {
        return app_sub_title;
    }

    public void setApp_sub_title(String app_sub_title) {
        this.app_sub_title = app_sub_title;
    }

    public String getApp_logo() {
        return app_logo;
    }

    public void setApp_logo(String app_logo) {
        this.app_logo = app_logo;
    }

    public String getCta_text() {
        return cta_text;
    }

    public void setCta_text(String cta_text) {
        this.cta_text = cta_text;
    }

    public String getMarket_url() {
        return market_url;
    }

    public void setMarket_url(String market_url) {
        this.market_url = market_url;
    }
}
