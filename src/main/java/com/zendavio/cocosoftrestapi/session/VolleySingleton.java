/*
 * Holds one shared Volley request queue, created lazily by the first addRequestToQueue call with
 * an OkHttpStack transport. Each request is tagged with the Context or Fragment that queued it, so
 * cancelRequests with that same object cancels its pending requests. clearCache and cancelRequests
 * do nothing until a request has been queued.
 */
package com.zendavio.cocosoftrestapi.session;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zendavio.cocosoftrestapi.tools.OkHttpStack;

public class VolleySingleton {

    private static VolleySingleton mInstance = null;
    private final LruCache<String,Bitmap> mCache = new LruCache<String,Bitmap>(10);

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleySingleton(){/* intentionally empty */}

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static VolleySingleton getInstance(){
        if(mInstance == null){
            mInstance = new VolleySingleton();
        }
        return mInstance;
    }

    public void clearCache(){
        if(mRequestQueue != null) {
            mRequestQueue.getCache().clear();
        }
    }

    public void addRequestToQueue(Request<?> request, Context context){

        if(mRequestQueue == null){
            // The queue outlives any one caller, so it is built from the application context
            // rather than the passed one.
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new OkHttpStack());
            mRequestQueue.start();
        }

        // cancelRequests(Context) matches this tag by identity.
        request.setTag(context);
        mRequestQueue.add(request);
    }

    public void addRequestToQueue(Request<?> request, Fragment fragment){

        if(mRequestQueue == null){
            // The fragment must be attached here, or getActivity() returns null.
            mRequestQueue = Volley.newRequestQueue(fragment.getActivity().getApplicationContext(), new OkHttpStack());
            mRequestQueue.start();
        }

        request.setTag(fragment);
        mRequestQueue.add(request);
    }

    public void cancelRequests(Context context){

        if(mRequestQueue == null){
            return;
        }

        mRequestQueue.cancelAll(context);
    }

    public void cancelRequests(Fragment fragment){

        if(mRequestQueue == null){
            return;
        }

        mRequestQueue.cancelAll(fragment);
    }


}
