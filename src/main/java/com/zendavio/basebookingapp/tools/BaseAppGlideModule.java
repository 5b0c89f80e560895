package com.zendavio.basebookingapp.tools;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module; GeneratedAppGlideModuleImpl hands Glide its request manager factory.
 */
@GlideModule
public final class BaseAppGlideModule extends AppGlideModule {
}
