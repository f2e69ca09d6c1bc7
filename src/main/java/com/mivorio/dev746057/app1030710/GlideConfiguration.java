/*
 * Configures Glide as a module: applyOptions asks it to prefer ARGB_8888 decoding, four bytes per
 * pixel with alpha, while registerComponents leaves the component registry unchanged.
 */
package com.mivorio.dev746057.app1030710;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // Prefer the ARGB_8888 decode format...
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
