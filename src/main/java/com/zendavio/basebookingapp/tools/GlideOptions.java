package com.zendavio.basebookingapp.tools;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type of the app's Glide API, as Glide's annotation processor would generate it for an app without
 * option extensions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
