/*
 * Plugs the app's Glide setup into Glide: option and component calls go straight to one
 * BaseAppGlideModule, no manifest-declared modules are excluded, and every request manager that
 * Glide builds is a GlideRequests. Glide asks this class for options and components while it
 * initializes, and the factory it returns is used later whenever a screen or context needs a
 * request manager.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.module.AppGlideModule;
import com.zendavio.basebookingapp.tools.BaseAppGlideModule;
import com.zendavio.basebookingapp.tools.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor would generate for BaseAppGlideModule: Glide finds this class by name and
 * builds its request managers as GlideRequests.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    /**
     * The app's own module; all three configuration callbacks below forward to this one instance
     * unchanged.
     */
    private final BaseAppGlideModule appGlideModule;

    /**
     * The context argument is not used; the wrapped module is built without it.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new BaseAppGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Whatever the wrapped module answers decides whether Glide also reads modules declared in
        // the manifest.
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set: no module class is excluded, so none is skipped on account of this class.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Each RequestManager Glide creates through this factory is a GlideRequests, so code that
        // treats Glide's request managers as GlideRequests gets the app's typed request methods.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
