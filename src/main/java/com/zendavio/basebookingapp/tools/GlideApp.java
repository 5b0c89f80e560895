package com.zendavio.basebookingapp.tools;

import android.app.Activity;

import com.bumptech.glide.Glide;

/**
 * Entry point of the app's Glide API (GlideRequests and GlideRequest), as Glide's annotation processor would
 * generate it.
 */
public final class GlideApp {

    private GlideApp() {
    }

    public static GlideRequests with(Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
